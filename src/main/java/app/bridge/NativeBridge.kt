/*
 * Gives script code access to device info, the clipboard, screen orientation and a native dialog.
 * registerBridgeFunctions maps numeric event codes through JsBridge to these helpers and to the
 * other bridge objects, so it must run before script invokes any code. Each helper fetches the
 * current activity or context from GlobalObject at call time instead of holding one.
 * showMessageBox answers asynchronously by calling JsBridge.sendToScript with the callback id the
 * script passed in.
 */
package app.bridge

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Build
import android.provider.Settings
import com.cocos.lib.GlobalObject
import java.util.Locale
import org.json.JSONObject

object NativeBridge {
    fun clipboardGet(): String = readClipboardText()

    fun clipboardSet(value: String) {
        writeClipboardText(value)
    }

    /**
     * Milliseconds since the epoch of the first install, returned as a decimal string.
     */
    fun getInstallTime(): String {
        val activity = GlobalObject.getActivity()
        val packageManager = activity.packageManager
        return packageManager.getPackageInfo(activity.packageName, 0).firstInstallTime.toString()
    }

    fun getPackageName(): String = GlobalObject.getActivity().packageName

    /**
     * Three-letter ISO 639-2 code, e.g. "eng" for an English default locale rather than the
     * two-letter "en".
     */
    fun getSystemLanguage(): String = Locale.getDefault().getISO3Language()

    fun getUUID(): String = Settings.Secure.getString(
        GlobalObject.getActivity().contentResolver,
        Settings.Secure.ANDROID_ID
    )

    fun enableSdkLogging() {
        WebViewConfigurator.applyWebViewSettings(true)
    }

    // Registers the native functions the script side calls by event code
    fun registerBridgeFunctions() {
        // Codes 0 to 2 pass lambdas, so each Build field is read when the lambda runs. The other
        // codes pass function references, and the register call matches the helper's parameter
        // count: none, one (clipboardSet, showMessageBox) or two.
        JsBridge.registerNoArgCallback(0) { Build.MODEL }
        JsBridge.registerNoArgCallback(1) { Build.BRAND }
        JsBridge.registerNoArgCallback(2) { Build.VERSION.RELEASE }

        JsBridge.registerNoArgFunction(3, NativeBridge::getInstallTime)
        JsBridge.registerNoArgFunction(
            4,
            NativeBridge::getPackageName
        )
        JsBridge.registerNoArgFunction(
            5,
            NativeBridge::getSystemLanguage
        )
        JsBridge.registerNoArgFunction(6, NativeBridge::clipboardGet)
        JsBridge.registerUnaryFunction(7, NativeBridge::clipboardSet)
        JsBridge.registerUnaryFunction(
            8,
            NativeBridge::setSupportedOrientation
        )

        JsBridge.registerUnaryFunction(
            9,
            OverlayImageManager::showOverlay
        )

        JsBridge.registerNoArgFunction(
            10,
            OverlayImageManager::hideOverlay
        )

        // Codes are grouped in ranges: 0 to 10 for device, clipboard and overlay, 50s and 60s for
        // ID, dialog and sharing, 500s AppsFlyer, 700s Firebase, 900s Facebook, and 1000 and up
        // for Adjust, GAID and sign-in. Script must use these exact numbers.
        JsBridge.registerNoArgFunction(50, NativeBridge::getUUID)
        JsBridge.registerUnaryFunction(51, NativeBridge::showMessageBox)
        JsBridge.registerBinaryFunction(
            501,
            AppsFlyerTracker::logEvent
        )
        JsBridge.registerUnaryFunction(
            502,
            AppsFlyerTracker::setCustomerUserId
        )
        JsBridge.registerNoArgFunction(503, AppsFlyerTracker::getAppsFlyerUid)
        JsBridge.registerNoArgFunction(
            701,
            FirebaseBridge::getDynamicLinkUrl
        )
        JsBridge.registerNoArgFunction(
            702,
            FirebaseBridge::getFcmToken
        )
        JsBridge.registerUnaryFunction(901, FacebookBridge::checkLoginStatus)
        JsBridge.registerNoArgFunction(902, FacebookBridge::logOutFacebook)
        JsBridge.registerBinaryFunction(
            903,
            FacebookBridge::shareLink
        )
        JsBridge.registerBinaryFunction(
            1000,
            AdjustTracker::trackEvent
        )
        // Reads the GAID cache only, so it returns null unless GaidFetcher.requestGaidWithCallback
        // has run and its fetch has finished.
        JsBridge.registerNoArgFunction(1009, GaidFetcher::returnGAID)
        JsBridge.registerUnaryFunction(1100, ::startSignIn)
        JsBridge.registerUnaryFunction(60, ShareBridge::shareText)
        JsBridge.registerUnaryFunction(61, ShareBridge::shareImage)
    }

    /**
     * Returns the first clip item's text, or "" when there is no clip, the clip has no items, or
     * the item has no text, for example a clip holding only a URI.
     */
    private fun readClipboardText(): String {
        val context = GlobalObject.getContext()
        val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = clipboard.primaryClip
        return if (clip == null || clip.itemCount <= 0) "" else clip.getItemAt(0).text?.toString() ?: ""
    }

    private fun writeClipboardText(text: String) {
        val context = GlobalObject.getContext()
        val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Replaces the whole primary clip with a single plain-text item that has no label.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text))
    }

    /**
     * Any other value, including a different case such as "Landscape", leaves the requested
     * orientation unchanged. "all" lets the sensor pick any orientation.
     */
    fun setSupportedOrientation(type: String) {
        val activity = GlobalObject.getActivity()
        when (type) {
            "landscape" -> activity.requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

            "portrait" -> activity.requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

            "all" -> activity.requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_SENSOR
        }
    }

    /**
     * Expects the keys cb (int), title, msg, ok and cancel. If a key is missing, the org.json
     * getter throws before the dialog is shown.
     */
    fun showMessageBox(arg: JSONObject) {
        val cb = arg.getInt("cb")
        AlertDialog.Builder(GlobalObject.getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).apply {
            setTitle(arg.getString("title"))
            setMessage(arg.getString("msg"))
            // The ok label goes on the neutral button and the cancel label on the positive one.
            // Each click sends its fixed word to script under the cb id, while dismissing the
            // dialog with back or an outside tap sends nothing.
            setNeutralButton(arg.getString("ok")) { _, _ ->
                JsBridge.sendToScript(
                    cb,
                    "ok"
                )
            }
            setPositiveButton(arg.getString("cancel")) { _, _ ->
                JsBridge.sendToScript(
                    cb,
                    "cancel"
                )
            }
        }.show()
    }
}
