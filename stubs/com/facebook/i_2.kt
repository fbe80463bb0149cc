// Stand-in for the Facebook SDK's switch that tells whether crash data may be sent: here it may.
package com.facebook

object i_2 {
    @JvmStatic
    fun p(): Boolean = true
}
