// Stand-in for the Facebook SDK's reply to an upload: b() is the failure, d() the reply's JSON.
package com.facebook

import org.json.JSONObject

class m_2(private val error: Exception?, private val json: JSONObject?) {
    fun b() = error

    fun d() = json
}
