package app.bridge

import android.content.Intent
import android.os.Looper
import android.provider.Settings
import com.cocos.lib.JsbBridgeWrapper
import java.util.Random
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Plays the game script's part: starts AppActivity, sends requests, keeps what native sends back. */
open class ScriptSide {
    val messages = ArrayList<JSONObject>()
    lateinit var activity: AppActivity
    private var nextCb = 9000

    fun startApp(intent: Intent? = null): AppActivity {
        // A device has an ANDROID_ID; Robolectric's has none until one is set.
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "%016x".format(Random().nextLong()))
        JsbBridgeWrapper.getInstance().scriptListener = { _, data -> messages.add(JSONObject(data)) }
        activity = Robolectric.buildActivity(AppActivity::class.java, intent).setup().get()
        return activity
    }

    fun send(request: String) {
        JsbBridgeWrapper.getInstance().dispatchEventToNative("C", request)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Sends {id, cb, data} as the script does and returns the data of the reply to that cb. */
    fun call(id: Int, vararg args: Any?): JSONArray {
        val cb = nextCb++
        send(JSONObject().put("id", id).put("cb", cb).put("data", JSONArray(args)).toString())
        return reply(cb)
    }

    /** The manifest meta-data that the app reads, to change a setting in a test. */
    fun settings() =
        shadowOf(activity.packageManager).getInternalMutablePackageInfo("app.bridge").applicationInfo!!.metaData

    fun reply(cb: Int): JSONArray = messages.last { it.getInt("cb") == cb }.getJSONArray("data")
}
