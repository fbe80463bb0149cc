package instrument

import java.io.File
import java.util.UUID
import org.json.JSONObject

/** One stored report: a JSON file in CrashStorage's directory. toString() gives its JSON. */
class CrashReport private constructor(private val file: File, private val json: JSONObject?) {
    enum class Type(val prefix: String) {
        CrashReport("crash_"),
        FensaTix("shield_")
    }

    object Factory {
        fun create(e: Throwable?, type: Type): CrashReport {
            val json = JSONObject()
                .put("type", type.name)
                .put("timestamp", System.currentTimeMillis())
                .put("reason", e?.toString())
                .put("callstack", e?.stackTraceToString())
            return CrashReport(File(CrashStorage.directory(), type.prefix + UUID.randomUUID()), json)
        }

        // A file that is not JSON gives an invalid report.
        fun fromFile(file: File): CrashReport =
            CrashReport(file, try { JSONObject(file.readText()) } catch (e: Exception) { null })
    }

    fun isValid(): Boolean =
        json != null && json.has("type") && json.has("timestamp") && json.has("callstack")

    // Newest first.
    fun compareWith(other: CrashReport): Int = other.timestamp().compareTo(timestamp())

    private fun timestamp(): Long = json?.optLong("timestamp") ?: 0L

    fun delete() {
        file.delete()
    }

    // Stores the report; CrashHandler uploads the stored ones at the next start.
    fun send() {
        if (isValid()) file.writeText(json.toString())
    }

    override fun toString(): String = json.toString()
}
