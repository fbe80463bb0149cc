/*
 * Starts the game's native side from onCreate in one fixed order: the activity is registered with
 * the engine first, then crash capture, FensaTix, the script bridge, the tracking and sign-in
 * SDKs, and the advertising-id fetch. Results from screens it started go to Facebook first and
 * then to handleActivityResult.
 */
package app.bridge

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.cocos.lib.GlobalObject
import crashreport.CrashHandler
import fensatix.FensaTix

/** The game's activity: hands itself to the engine and sets every native part going. */
class AppActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        GlobalObject.setActivity(this)
        CrashHandler.enable()
        FensaTix.enable()
        JsBridge.init()
        AdjustTracker.initAdjust()
        AppsFlyerTracker.initAppsFlyer()
        FacebookBridge.initFacebookLogin()
        FirebaseBridge.initFirebase()
        GaidFetcher.requestGaidWithCallback()
        initialize(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When the result carries no Intent, as on a cancel, FacebookBridge is given an empty
        // Intent instead of null.
        FacebookBridge.onActivityResult(requestCode, resultCode, data ?: Intent())
        handleActivityResult(requestCode, resultCode, data)
    }
}
