// Stand-in for Firebase Cloud Messaging: the registration token is made once per install and kept
// in the preferences of the app that the engine runs.
package com.google.firebase.messaging

import android.content.Context
import com.cocos.lib.GlobalObject
import com.google.android.gms.tasks.Task
import java.util.UUID

class FirebaseMessaging private constructor() {
    val token: Task<String>
        get() {
            val prefs = GlobalObject.getContext().getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE)
            val token = prefs.getString("token", null)
                ?: UUID.randomUUID().toString().also { prefs.edit().putString("token", it).apply() }
            return Task.forResult(token)
        }

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance() = instance
    }
}
