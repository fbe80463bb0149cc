// Stand-in for Play services' sign-in client: the intent of the sign-in screen.
package com.google.android.gms.auth.api.signin

import android.content.Intent

class GoogleSignInClient(private val options: GoogleSignInOptions) {
    val signInIntent: Intent
        get() = Intent("com.google.android.gms.auth.SIGN_IN")
            .putExtra("server_client_id", options.serverClientId)
            .putExtra("request_email", options.requestsEmail)
}
