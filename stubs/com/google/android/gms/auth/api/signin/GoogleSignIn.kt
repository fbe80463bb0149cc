// Stand-in for Play services' sign-in: the sign-in screen's result carries the account ("id",
// "email", "id_token") or a failure ("status_code", "status_message").
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task

object GoogleSignIn {
    @JvmStatic
    fun getClient(activity: Activity, options: GoogleSignInOptions) = GoogleSignInClient(options)

    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        if (data == null || data.hasExtra("status_code")) {
            val status = data?.getIntExtra("status_code", 0) ?: 0
            return Task.forException(ApiException(status, data?.getStringExtra("status_message")))
        }
        return Task.forResult(
            GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("email"), data.getStringExtra("id_token"))
        )
    }
}
