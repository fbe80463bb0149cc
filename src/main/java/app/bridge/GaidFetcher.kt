/*
 * Fetches the Google advertising ID on a background thread and caches it for synchronous reads.
 * requestGaidWithCallback launches fetchGaid, which stores the ID in gaidRef. returnGAID only
 * reads that cache, so it yields null until a fetch has succeeded.
 */
package app.bridge

import android.content.Context
import android.util.Log
import com.cocos.lib.GlobalObject
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object GaidFetcher {
    /**
     * Atomic, so the write from the IO coroutine is visible to returnGAID on whatever thread calls
     * it.
     */
    val gaidRef = AtomicReference<String?>(null)

    // 获取 GAID 的协程方法
    suspend fun fetchGaid(context: Context): String? {
        // getAdvertisingIdInfo blocks, so it runs on the IO dispatcher. Any exception is logged
        // and gives null, leaving the previously cached value in place.
        return withContext(Dispatchers.IO) {
            try {
                Log.d("GAID", "withContextTry")
                val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
                Log.d("GAID", "获取到的 GAID: " + adInfo.id)
                gaidRef.set(adInfo.id.toString())
                return@withContext adInfo.id.toString()
            } catch (e: Exception) {
                Log.e("GAIDe", "获取 GAID 失败", e)
                return@withContext null
            }
        }
    }

    fun requestGaidWithCallback() {
        Log.d("GAID", "getGAIDWithCallbackIn")
        val app = GlobalObject.getActivity()?.application
        Log.d("GAID", "application=$app")

        // Fire-and-forget: the new scope is never cancelled, and the fetched ID reaches script
        // only later through returnGAID.
        if (app != null) {
            // 发起协程任务
            CoroutineScope(Dispatchers.IO).launch {
                val gaid = fetchGaid(app)
                Log.d("GAID", "getGAIDWithCallback: $gaid")
            }
        } else {
            Log.e("GAIDe", "Application context is null")
        }
    }

    fun returnGAID(): String? {
        return gaidRef.get()
    }
}
