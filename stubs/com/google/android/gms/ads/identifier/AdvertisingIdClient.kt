// Stand-in for Play services' advertising id: made once per install, kept in the app's preferences.
package com.google.android.gms.ads.identifier

import android.content.Context
import java.util.UUID

object AdvertisingIdClient {
    class Info(val id: String?)

    @JvmStatic
    @Synchronized
    fun getAdvertisingIdInfo(context: Context): Info {
        val prefs = context.getSharedPreferences("ads_identifier", Context.MODE_PRIVATE)
        val id = prefs.getString("id", null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString("id", it).commit() }
        return Info(id)
    }
}
