/*
 * Records exceptions that are caught on behalf of objects, marking each such object as shielded
 * and sending a crash report when i_2.p() is true. Nothing is recorded until enable has been
 * called. After recording, the exception is handed to postCrashToMainThread.
 */
package fensatix

import instrument.CrashReport
import instrument.ExceptionLogger
import android.os.Handler
import android.os.Looper
import com.facebook.i_2
import java.util.Collections
import java.util.WeakHashMap

object FensaTix {
    // Rethrowing shielded exceptions on the main thread is switched off.
    @JvmStatic
    val isShieldEnabled: Boolean
        get() = false
    private var sEnabled = false
    /**
     * The set is backed by a WeakHashMap, so marking an object does not keep it alive, and
     * collected objects drop out of isShielded.
     */
    private val shieldedObjects = Collections.newSetFromMap(WeakHashMap<Any, Boolean>())

    @JvmStatic
    fun enable() {
        sEnabled = true
    }

    @JvmStatic
    fun isShielded(obj: Any): Boolean = shieldedObjects.contains(obj)

    @JvmStatic
    fun recordShieldedException(e: Throwable?, obj: Any) {
        if (!sEnabled) {
            return
        }
        shieldedObjects.add(obj)
        if (i_2.p()) {
            ExceptionLogger.log(e)
            CrashReport.Factory.create(e, CrashReport.Type.FensaTix)
                .send()
        }
        postCrashToMainThread(e)
    }

    @JvmStatic
    fun postCrashToMainThread(e: Throwable?) {
        if (isShieldEnabled) {
            Handler(Looper.getMainLooper())
                .post { throw RuntimeException(e) }
        }
    }
}
