package instrument

import com.cocos.lib.GlobalObject
import com.facebook.m_2
import common.FeatureFlags
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread
import org.json.JSONArray
import org.json.JSONObject

object CrashStorage {
    // Packages of the project's own code.
    private val OWN_PACKAGES = listOf("app.", "common.", "crashreport.", "fensatix.", "instrument.", "script.")

    fun directory(): File = File(GlobalObject.getContext().filesDir, "crash_reports").apply { mkdirs() }

    fun listCrashFiles(): List<File> = directory().listFiles()?.toList() ?: emptyList()

    /** Only throwables with a frame of the project's own code, in them or their causes, are reported. */
    fun shouldReport(e: Throwable): Boolean = generateSequence(e) { it.cause }.any { t ->
        t.stackTrace.any { frame -> OWN_PACKAGES.any { frame.className.startsWith(it) } }
    }

    /**
     * Posts {key: array} to the manifest's "crash_report_url" on a background thread, then hands
     * the reply to callback: its JSON in d(), or the failure in b().
     */
    fun upload(key: String, array: JSONArray, callback: (m_2) -> Unit) {
        val url = FeatureFlags.metaData()?.getString("crash_report_url")
        thread {
            val response = try {
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(JSONObject().put(key, array).toString().toByteArray()) }
                m_2(null, JSONObject(connection.inputStream.bufferedReader().use { it.readText() }))
            } catch (e: Exception) {
                m_2(e, null)
            }
            callback(response)
        }
    }
}
