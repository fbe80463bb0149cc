/*
 * Starts AppsFlyer with a dev key read from manifest meta-data, then passes game events and a
 * customer user ID to it. initAppsFlyer sets up the shared AppsFlyerLib instance that the other
 * methods use. logEvent turns a JSON payload into a flat map of event values before logging it.
 */
package app.bridge

import android.content.pm.PackageManager
import android.util.Log
import com.appsflyer.AppsFlyerLib
import com.appsflyer.AppsFlyerProperties
import com.cocos.lib.GlobalObject
import java.util.HashMap
import org.json.JSONObject

object AppsFlyerTracker {

    fun getAppsFlyerUid () : String? {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(GlobalObject.getContext())
    }

    fun initAppsFlyer() {
        val packageName = GlobalObject.getActivity().packageName
        val packageManager = GlobalObject.getActivity().packageManager
        val app = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
        // A missing af_apptoken key gives an empty token rather than null, but metaData itself
        // must exist or this line throws.
        val token = app.metaData.getString("af_apptoken") ?: ""

        println("AF_Token: $token")

        // The null second argument means no conversion-data listener is attached.
        AppsFlyerLib.getInstance().init(
            token,
            null,
            GlobalObject.getActivity().applicationContext
        )

        AppsFlyerLib.getInstance().start(GlobalObject.getContext())
    }

    fun logEvent(event: String, values: JSONObject) {
        // The event argument becomes the event name, and every top-level key of values becomes an
        // event value.
        val map = toMap(values)
        val context = GlobalObject.getActivity().applicationContext

        AppsFlyerLib.getInstance().logEvent(context, event, map)
    }

    fun setCustomerUserId(userid: String) {
        // 使用 AppsFlyerProperties 来 检查用户是否具有关联的 用户 ID
        // 如果 未检测到用户 ID，则会调用 setCustomerUserId 为用户关联一个注册 ID
        val appUserId = AppsFlyerProperties.getInstance().getString("AppUserId")

        if (appUserId == null)
        {
            // 如果该值返回 null，则用户没有关联的注册 ID，因此我们将调用 setCustomerUserId
            Log.d("setCustomerUserId:", userid)
            AppsFlyerLib.getInstance().setCustomerUserId(userid)
        }
        else
        {
            // 如果 appUserId 变量包含一个值，则我们知道该值先前已设置
            Log.d("setCustomerUserId:", appUserId)
        }
    }

    private fun toMap(json: JSONObject):Map<String, Any> {
        val map = HashMap<String, Any>()

        val iterator = json.keys()
        while (iterator.hasNext()) {
            val key = iterator.next()
            // Values are stored exactly as JSONObject.get returns them, so nested objects stay
            // JSONObject or JSONArray and a JSON null stays JSONObject.NULL.
            map[key] = json.get(key)
        }

        return map
    }
}
