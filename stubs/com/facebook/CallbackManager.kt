// Stand-in for the Facebook SDK's callback manager: a screen that the SDK started for a result
// answers here, and the callback registered for its request code hears it. A result whose data
// carries "error" is an error; RESULT_OK with what the screen returns is a success; else cancelled.
package com.facebook

import android.app.Activity
import android.content.Intent

class CallbackManager private constructor() {
    private val handlers = HashMap<Int, (Int, Intent?) -> Unit>()

    fun <T> registerCallback(requestCode: Int, callback: FacebookCallback<T>, read: (Intent) -> T?) {
        handlers[requestCode] = { resultCode, data ->
            val error = data?.getStringExtra("error")
            val result = if (resultCode == Activity.RESULT_OK && data != null) read(data) else null
            when {
                error != null -> callback.onError(FacebookException(error))
                result != null -> callback.onSuccess(result)
                else -> callback.onCancel()
            }
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val handler = handlers[requestCode] ?: return false
        handler(resultCode, data)
        return true
    }

    object Factory {
        @JvmStatic
        fun create() = CallbackManager()
    }
}
