/*
 * Connects the script side to Facebook login and link sharing, and reports each outcome through
 * JsBridge.sendToScript with a request id and a success flag. initFacebookLogin must run first. It
 * creates the shared callback manager that onActivityResult feeds and that shareLink requires, and
 * it registers the login callback. checkLoginStatus stores the request id that this callback reads
 * later, so a second check before the first login finishes replaces the id the first result is
 * reported under.
 */
package app.bridge

import android.content.Intent
import android.net.Uri
import android.util.Log
import com.cocos.lib.GlobalObject
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.share.Sharer
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog

object FacebookBridge {
    private var callbackManager : CallbackManager? = null
    private var requestCode : Int = 0

    /**
     * The activity's result handler must call this, so that the login and share callbacks receive
     * their results.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
        callbackManager?.onActivityResult(requestCode,resultCode,data)
    }

    fun initFacebookLogin(){
        callbackManager = CallbackManager.Factory.create()
        LoginManager.getInstance().registerCallback(callbackManager!!, object :
            FacebookCallback<LoginResult>{
            override fun onCancel() {

                JsBridge.sendToScript(
                    requestCode,
                    false
                )
            }

            override fun onError(error: FacebookException) {

                JsBridge.sendToScript(
                    requestCode,
                    false,
                    error.message
                )

            }

            override fun onSuccess(result: LoginResult) {

                // On success, the raw access token string goes to the script under the stored
                // request id.
                val accessToken = result.accessToken.token
                JsBridge.sendToScript(
                    requestCode,
                    true,
                    accessToken
                )
            }

        })
    }

    fun checkLoginStatus(requestCode: Int) {

        this.requestCode = requestCode
        val accessToken = AccessToken.getCurrentAccessToken()

        // A current, unexpired token answers at once without showing the login screen. Otherwise
        // the result arrives later through the callback registered in initFacebookLogin.
        if (accessToken != null && !accessToken.isExpired) {
            Log.i("@@", "isLoggedIn")
            val token = accessToken.token
            JsBridge.sendToScript(
                requestCode,
                true,
                token
            )
        } else {

            LoginManager.getInstance().logInWithReadPermissions(GlobalObject.getActivity(),
                listOf("email", "public_profile"))
        }
    }

    fun logOutFacebook() {
        // Clears the cached token as well, so the next checkLoginStatus starts a new login.
        AccessToken.setCurrentAccessToken(null)
        LoginManager.getInstance().logOut()
    }

    fun shareLink(url: String, callbackId: Int) {
        val content = ShareLinkContent.Builder()
            .setContentUrl(Uri.parse(url))
            .build()
        val shareDialog = ShareDialog(GlobalObject.getActivity())
        // Share results are reported under the caller's callbackId, not the stored login id.
        // Errors send no message.
        shareDialog.registerCallback(callbackManager!!, object : FacebookCallback<Sharer.Result> {
            override fun onSuccess(result: Sharer.Result) {

                JsBridge.sendToScript(callbackId, true)
            }

            override fun onCancel() {

                JsBridge.sendToScript(
                    callbackId,
                    false
                )
            }

            override fun onError(error: FacebookException) {

                JsBridge.sendToScript(
                    callbackId,
                    false
                )
            }
        })
        // The native share app is preferred. AUTOMATIC lets the SDK choose another mode when the
        // native app cannot show the content.
        if (shareDialog.canShow(
                content,
                ShareDialog.Mode.NATIVE
            )
        ) {
            shareDialog.show(content, ShareDialog.Mode.NATIVE)
        } else {
            shareDialog.show(content, ShareDialog.Mode.AUTOMATIC)
        }
    }

    fun getRequestCode() : Int {
        return requestCode
    }
}
