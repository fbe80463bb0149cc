/*
 * Reads an Adjust app token and two revenue event types from the app's manifest meta-data, starts
 * the Adjust SDK in the production environment, and reports events to it. initAdjust stores the
 * two event types that trackEvent compares against, so revenue is only attached once initAdjust
 * has run. trackEvent builds each event from a JSON payload, adding SHA-256 hashes of the phone
 * and email along with the IP as partner parameters.
 */
package app.bridge

import android.content.pm.PackageManager
import android.util.Log
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.adjust.sdk.LogLevel
import com.cocos.lib.GlobalObject
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import org.json.JSONObject

object AdjustTracker {
    /**
     * Event tokens that carry revenue; these are empty strings until initAdjust runs, and null if
     * the manifest lacks the key.
     */
    private var adType1: String? = ""
    private var adType2: String? = ""

    fun initAdjust() {
        val packageName = GlobalObject.getActivity().packageName
        val packageManager = GlobalObject.getActivity().packageManager
        // GET_META_DATA is what fills app.metaData; without it, or without any meta-data in the
        // manifest, bundle is null and the next lines throw.
        val app = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)

        val bundle = app.metaData
        adType1 = bundle.getString("ad_type1")
        adType2 = bundle.getString("ad_type2")
        val adApptoken = bundle.getString("ad_apptoken")

        val application = GlobalObject.getActivity().application
        Log.d("ADjust", "onCreate: ADjust: $adApptoken, $adType1, $adType2")
        // AdjustConfig.ENVIRONMENT_SANDBOX 为测试环境，这里使用生产环境
        val config = AdjustConfig(application, adApptoken, "production")
        config.setLogLevel(LogLevel.WARN)
        Adjust.onCreate(config)

        application.registerActivityLifecycleCallbacks(AdjustLifecycleCallbacks())
    }

    fun trackEvent(event: String, json: JSONObject) {
        // The Adjust event token is taken from the payload's Type field.
        val type = json.optString("Type","")
        val rawPhone = json.optString("Phone","default_phone")
        // Phone and email are sent as SHA-256 hex digests, so a missing field hashes its default
        // placeholder and still yields a 64-character value.
        val phone = sha256Hex(rawPhone)
        val rawEmail = json.optString("Email","default_email")
        val email = sha256Hex(rawEmail)
        val ip = json.optString("IP","default_ip")
        Log.d("ADjust", "JAVA 收到 $type")
        val adjustEvent = AdjustEvent(type)
        if (type == adType1 || type == adType2) {
            val amount = json.get("Amount").toString().toDouble()
            val unit = json.get("Unit") as String
            Log.d("ADjust", "类型是充值金额 $amount $unit")
            adjustEvent.setRevenue(amount, unit)
        }

        adjustEvent.addPartnerParameter("ph",phone)
        adjustEvent.addPartnerParameter("em",email)
        adjustEvent.addPartnerParameter("client_ip_address",ip)

        Adjust.trackEvent(adjustEvent)
    }

    @Throws(NoSuchAlgorithmException::class)
    private fun sha256Hex(value:String):String
    {
        val sha256 = MessageDigest.getInstance("SHA-256")
        val hash = sha256.digest(value.toByteArray())
        // Each byte formats as two lowercase hex digits, negative bytes included (-1 becomes ff),
        // so 32 digest bytes give 64 characters.
        return hash.joinToString("") { "%02x".format(it) }
    }
}
