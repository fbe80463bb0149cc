// Stand-in for the game engine's GlobalObject: holds the activity that the engine runs in.
package com.cocos.lib

import android.app.Activity
import android.content.Context

object GlobalObject {
    private lateinit var activity: Activity

    @JvmStatic
    fun setActivity(activity: Activity) {
        this.activity = activity
    }

    @JvmStatic
    fun getActivity(): Activity = activity

    @JvmStatic
    fun getContext(): Context = activity
}
