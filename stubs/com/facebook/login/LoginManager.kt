// Stand-in for the Facebook SDK's login: logging in starts the login screen for a result; its
// "access_token" becomes the current token and reaches the registered callback.
package com.facebook.login

import android.app.Activity
import android.content.Intent
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback

class LoginManager private constructor() {
    fun registerCallback(callbackManager: CallbackManager, callback: FacebookCallback<LoginResult>) {
        callbackManager.registerCallback(REQUEST_CODE, callback) { data ->
            data.getStringExtra("access_token")?.let { token ->
                LoginResult(AccessToken(token)).also { AccessToken.setCurrentAccessToken(it.accessToken) }
            }
        }
    }

    fun logInWithReadPermissions(activity: Activity, permissions: Collection<String>) {
        val intent = Intent("com.facebook.LOGIN").putExtra("permissions", permissions.toTypedArray())
        activity.startActivityForResult(intent, REQUEST_CODE)
    }

    fun logOut() {
        AccessToken.setCurrentAccessToken(null)
    }

    companion object {
        const val REQUEST_CODE = 7001
        private val instance = LoginManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
