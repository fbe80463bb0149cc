// Stand-in for Firebase Dynamic Links: the link is the data Uri of the intent that started the app.
package com.google.firebase.dynamiclinks

import android.content.Intent
import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.firebase.Firebase

class PendingDynamicLinkData(val link: Uri?)

class FirebaseDynamicLinks {
    fun getDynamicLink(intent: Intent?): Task<PendingDynamicLinkData?> =
        Task.forResult(intent?.data?.let { PendingDynamicLinkData(it) })
}

val Firebase.dynamicLinks: FirebaseDynamicLinks
    get() = FirebaseDynamicLinks()
