/*
 * Installs a process-wide uncaught exception handler that records crashes before passing them on,
 * and uploads stored crash reports when enable runs. enable is synchronized and only its first
 * call installs the handler. The upload step runs on every call where i_2.p() is true, even after
 * the handler is installed. uncaughtException sends a report for throwables that
 * CrashStorage.shouldReport accepts, then hands off to the previously installed handler, if there
 * was one.
 */
package crashreport

import common.FeatureFlags
import instrument.CrashReport
import instrument.CrashStorage
import instrument.ExceptionLogger
import android.util.Log
import com.facebook.i_2
import com.facebook.m_2
import org.json.JSONArray
import org.json.JSONException

class CrashHandler private constructor(private val defaultHandler: Thread.UncaughtExceptionHandler?) :
    Thread.UncaughtExceptionHandler {
    companion object {
        private val TAG = CrashHandler::class.java.canonicalName

        /**
         * The installed handler; a non-null value means enable has already installed it.
         */
        private var instance: CrashHandler? = null
        @Synchronized
        fun enable() {
            if (i_2.p()) {
                uploadCrashReports()
            }
            if (instance != null) {
                Log.w(TAG, "Already enabled!")
                return
            }
            // The previous handler is captured before being replaced, so uncaughtException can
            // chain to it.
            val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
            instance = CrashHandler(defaultHandler)

            Thread.setDefaultUncaughtExceptionHandler(instance)
        }

        // Sends up to five valid reports; on success every valid report is deleted.
        private fun uploadCrashReports() {
            if (FeatureFlags.isDisabled()) {
                return
            }

            val files = CrashStorage.listCrashFiles()
            val allReports = files.map { CrashReport.Factory.fromFile(it) }
            // Reports that fail isValid are neither uploaded nor deleted.
            val validReports = allReports.filter { it.isValid() }
            val sortedReports = validReports.sortedWith { a, b -> compareReports(a, b) }
            val array = JSONArray()

            // The order comes from compareWith, and only the first five are sent; with 8 valid
            // reports, indexes 0 through 4 are uploaded.
            for (i in 0 until minOf(sortedReports.size, 5)) {
                array.put(sortedReports[i])
            }

            CrashStorage.upload("crash_reports", array) { response ->
                handleUploadResponse(sortedReports, response)
            }
        }

        private fun compareReports(
            a: CrashReport,
            b: CrashReport
        ): Int {
            return a.compareWith(b)
        }

        private fun handleUploadResponse(
            sortedReports: List<CrashReport>,
            response: m_2
        ) {
            try {
                // Deletion happens only when response.b() is null and the body from d() has
                // success true; a missing success key throws JSONException, which is swallowed, so
                // the files remain for a later enable.
                if (response.b() == null) {
                    val responseJson = response.d()
                    if (responseJson != null && responseJson.getBoolean("success")) {
                        for (report in sortedReports) {
                            report.delete()
                        }
                    }
                }
            } catch (_: JSONException) {}
        }
    }

    override fun uncaughtException(
        t: Thread,
        e: Throwable
    ) {
        if (CrashStorage.shouldReport(e)) {
            ExceptionLogger.log(e)
            CrashReport.Factory.create(e, CrashReport.Type.CrashReport)
                .send()
        }
        // Delegating last keeps the earlier handler's behaviour after the report is sent; with no
        // earlier handler, the method simply returns.
        defaultHandler?.uncaughtException(t, e)
    }
}
