package app.bridge

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JsBridgeTest : ScriptSide() {
    @Before
    fun start() {
        startApp()
    }

    @Test
    fun packageNameRepliesToTheRequestsCb() {
        assertEquals("app.bridge", call(4).getString(0))
    }
}
