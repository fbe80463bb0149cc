/*
 * Logs a throwable with its stack trace to logcat at error level.
 */
package instrument

import android.util.Log

object ExceptionLogger {
    private const val TAG = "ExceptionLogger"

    fun log(e: Throwable?) {
        Log.e(TAG, "Exception recorded", e)
    }
}
