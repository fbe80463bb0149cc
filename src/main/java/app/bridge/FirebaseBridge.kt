/*
 * Collects the messaging token and any dynamic link that opened the activity, and stores both for
 * the script side to read later. Both arrive asynchronously after initFirebase, so the getters
 * return the initial values until their callbacks have run.
 */
package app.bridge

import android.util.Log
import com.cocos.lib.GlobalObject
import com.google.android.gms.tasks.Task
import com.google.firebase.Firebase
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import com.google.firebase.dynamiclinks.dynamicLinks
import com.google.firebase.messaging.FirebaseMessaging

object FirebaseBridge {
    private var fcmToken: String = ""
    private var dynamicLinkUrl: String = ""

    fun getFcmToken(): String {
        Log.d("MessageToken:", fcmToken)
        return fcmToken
    }

    fun getDynamicLinkUrl(): String {
        return dynamicLinkUrl
    }

    fun initFirebase() {

        Log.d("Firebase_init", "Firebase_initIN")
        try {
            // 현재 등록 토큰 가져오기
            FirebaseMessaging.getInstance().token
                .addOnCompleteListener(::onTokenComplete)


            Firebase.dynamicLinks
                .getDynamicLink(GlobalObject.getActivity().intent)
                .addOnSuccessListener(GlobalObject.getActivity(), ::onDynamicLink)
                .addOnFailureListener(GlobalObject.getActivity(), ::onDynamicLinkFailure)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onTokenComplete(task: Task<String>) {
        // A failed token fetch leaves the stored token unchanged.
        if (!task.isSuccessful) {
            return
        }

        fcmToken = task.result
        Log.d("firebaseToken:", fcmToken)
    }

    private fun onDynamicLink(data: PendingDynamicLinkData?) {
        val deepLink = data?.link
        // A launch without a link leaves the stored URL unchanged.
        if (deepLink != null) {
            dynamicLinkUrl = deepLink.toString()
        }
    }

    private fun onDynamicLinkFailure(e: Exception) {
        Log.w("Firebase", "getDynamicLink:onFailure", e)
    }

    /**
     * Overwrites whatever token initFirebase stored.
     */
    fun setFcmToken(token:String) {
        fcmToken = token
    }
}
