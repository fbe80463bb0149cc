// Stand-in for the AppsFlyer SDK: keeps its dev key, whether it was started, the events it was
// handed and the customer user id (under AppsFlyerProperties "AppUserId"). Its uid is made once per
// install and kept in the app's preferences. It sends nothing.
package com.appsflyer

import android.content.Context
import java.util.UUID

class AppsFlyerLib private constructor() {
    var devKey: String? = null
        private set
    var isStarted = false
        private set
    val events = ArrayList<Pair<String, Map<String, Any>>>()

    fun init(devKey: String, conversionListener: Any?, context: Context): AppsFlyerLib {
        this.devKey = devKey
        return this
    }

    fun start(context: Context) {
        isStarted = true
    }

    fun logEvent(context: Context, eventName: String, eventValues: Map<String, Any>) {
        events.add(eventName to eventValues)
    }

    fun setCustomerUserId(id: String) {
        AppsFlyerProperties.getInstance().set("AppUserId", id)
    }

    fun getAppsFlyerUID(context: Context): String? {
        val prefs = context.getSharedPreferences("appsflyer", Context.MODE_PRIVATE)
        return prefs.getString("uid", null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString("uid", it).apply() }
    }

    companion object {
        private val instance = AppsFlyerLib()

        @JvmStatic
        fun getInstance() = instance
    }
}
