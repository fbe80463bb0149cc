// Stand-in for the Adjust SDK: keeps the config it was created with, the events it was handed and
// whether the app is in the foreground. It sends nothing.
package com.adjust.sdk

object Adjust {
    var config: AdjustConfig? = null
        private set
    val events = ArrayList<AdjustEvent>()
    var isResumed = false
        private set

    @JvmStatic
    fun onCreate(config: AdjustConfig) {
        this.config = config
    }

    @JvmStatic
    fun trackEvent(event: AdjustEvent) {
        events.add(event)
    }

    @JvmStatic
    fun onResume() {
        isResumed = true
    }

    @JvmStatic
    fun onPause() {
        isResumed = false
    }
}
