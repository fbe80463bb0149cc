// Stand-in for the Facebook SDK's access token: the current one is kept until log-out.
package com.facebook

class AccessToken(val token: String, private val expiresAt: Long = System.currentTimeMillis() + LIFETIME) {
    val isExpired: Boolean
        get() = System.currentTimeMillis() >= expiresAt

    companion object {
        private const val LIFETIME = 60L * 24 * 60 * 60 * 1000
        private var current: AccessToken? = null

        @JvmStatic
        fun getCurrentAccessToken() = current

        @JvmStatic
        fun setCurrentAccessToken(token: AccessToken?) {
            current = token
        }
    }
}
