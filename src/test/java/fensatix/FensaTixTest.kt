package fensatix

import org.junit.Assert.assertFalse
import org.junit.Test

/** Runs outside Robolectric, in a class loader where nothing has called FensaTix.enable(). */
class FensaTixTest {
    @Test
    fun nothingIsRecordedBeforeEnable() {
        val shielded = Any()
        FensaTix.recordShieldedException(IllegalStateException("shielded"), shielded)
        assertFalse(FensaTix.isShielded(shielded))
    }
}
