// Stand-in for the AppsFlyer SDK's properties: named string values.
package com.appsflyer

class AppsFlyerProperties private constructor() {
    private val values = HashMap<String, String>()

    fun set(key: String, value: String) {
        values[key] = value
    }

    fun getString(key: String): String? = values[key]

    companion object {
        private val instance = AppsFlyerProperties()

        @JvmStatic
        fun getInstance() = instance
    }
}
