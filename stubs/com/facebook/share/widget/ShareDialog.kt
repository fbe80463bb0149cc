// Stand-in for the Facebook SDK's share dialog: showing it starts the share screen for a result,
// which reaches the registered callback. No Facebook app is installed here, so NATIVE can't show.
package com.facebook.share.widget

import android.app.Activity
import android.content.Intent
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.share.Sharer
import com.facebook.share.model.ShareLinkContent

class ShareDialog(private val activity: Activity) {
    enum class Mode { AUTOMATIC, NATIVE }

    fun registerCallback(callbackManager: CallbackManager, callback: FacebookCallback<Sharer.Result>) {
        callbackManager.registerCallback(REQUEST_CODE, callback) { data -> Sharer.Result(data.getStringExtra("post_id")) }
    }

    fun canShow(content: ShareLinkContent, mode: Mode) = mode != Mode.NATIVE

    fun show(content: ShareLinkContent, mode: Mode) {
        val intent = Intent("com.facebook.SHARE").putExtra("url", content.contentUrl.toString())
        activity.startActivityForResult(intent, REQUEST_CODE)
    }

    companion object {
        const val REQUEST_CODE = 7002
    }
}
