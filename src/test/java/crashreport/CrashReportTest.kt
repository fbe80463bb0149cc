/*
 * Robolectric tests of crash capture and upload against a local HTTP server. A crash in project
 * code is stored as a JSON file in CrashStorage's directory. restart starts the app again, which
 * posts the stored reports as {"crash_reports": [...]} to the manifest's crash_report_url. The
 * server keeps each posted body in uploads, and status and answer set its reply, so the tests can
 * check which replies lead to the files being deleted.
 */
package crashreport

import android.os.Looper
import android.util.SparseArray
import app.bridge.NativeBridge
import app.bridge.ScriptSide
import com.cocos.lib.CocosWebView
import com.cocos.lib.CocosWebViewHelper
import com.sun.net.httpserver.HttpServer
import fensatix.FensaTix
import instrument.CrashReport
import instrument.CrashStorage
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CrashReportTest : ScriptSide() {
    /**
     * Holds the posted bodies for restart to take in order. The server's handler runs on the
     * server's own thread, so a blocking queue is used.
     */
    private val uploads = LinkedBlockingQueue<JSONObject>()
    private var status = 200
    private var answer = """{"success":true}"""

    // The crash-report endpoint, on loopback only; stopped after each test.
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { exchange ->
            uploads.add(JSONObject(exchange.requestBody.bufferedReader().readText()))
            val bytes = answer.toByteArray()
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }

    @Before
    fun start() {
        startApp()
        // The URL uses the port the system chose for this server, so tests never depend on a fixed
        // port.
        settings().putString("crash_report_url", "http://127.0.0.1:${server.address.port}/crash_reports")
    }

    @After
    fun stop() = server.stop(0)

    /**
     * showMessageBox is expected to throw on an empty object. Run on its own thread, the throwable
     * goes uncaught, and join waits until the report has been stored.
     */
    private fun crashInProjectCode() = thread { NativeBridge.showMessageBox(JSONObject()) }.join()

    /**
     * Reads every file in the directory as a report, whether it is valid or not.
     */
    private fun stored() = CrashStorage.listCrashFiles().map { CrashReport.Factory.fromFile(it) }

    /** Starts the app again and returns the reports that it uploaded, or null when it sent none. */
    private fun restart(): List<JSONObject>? {
        startApp()
        // Waits up to 5 seconds for an upload; nothing in that time counts as no upload.
        val upload = uploads.poll(5, TimeUnit.SECONDS) ?: return null
        val reports = upload.getJSONArray("crash_reports")
        // Each array element is a string that holds one report's JSON, so each one is parsed
        // again.
        return (0 until reports.length()).map { JSONObject(reports.getString(it)) }
    }

    private fun waitUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < deadline) Thread.sleep(20)
    }

    @Test
    fun uncaughtCrashIsStoredThenUploadedAndDeletedAtTheNextStart() {
        crashInProjectCode()
        assertEquals(1, stored().count { it.isValid() })
        val sent = restart()!!
        assertEquals("CrashReport", sent.single().getString("type"))
        assertTrue(sent.single().getString("callstack").contains("NativeBridge.showMessageBox"))
        // Deletion follows the reply on the upload thread, so the test waits for it instead of
        // checking right away.
        waitUntil { stored().isEmpty() }
        assertTrue(stored().isEmpty())
    }

    @Test
    fun throwableThatNeverPassedThroughProjectCodeIsNotStored() {
        // Its only frame is in java.lang.Thread, which matches no OWN_PACKAGES prefix, so
        // CrashStorage.shouldReport rejects it and no file is written.
        val foreign = IllegalStateException().apply { stackTrace = arrayOf(StackTraceElement("java.lang.Thread", "run", null, 1)) }
        thread { throw foreign }.join()
        assertTrue(stored().isEmpty())
    }

    @Test
    fun failedOrUnsuccessfulUploadKeepsTheReports() {
        crashInProjectCode()
        // Each pair is a server status and body: a 500, a reply without success, success false,
        // and a body that is not JSON. Every one of them keeps the single report, and it is sent
        // again at each restart.
        for ((code, reply) in listOf(500 to "{}", 200 to "{}", 200 to """{"success":false}""", 200 to "not json")) {
            status = code
            answer = reply
            assertEquals(1, restart()!!.size)
            // No event marks the end of a reply that keeps the files, so the test waits a fixed
            // 200 ms before counting.
            Thread.sleep(200)
            assertEquals(1, stored().size)
        }
    }

    @Test
    fun atMostFiveAreSentAndEveryValidOneIsDeletedButInvalidFilesStay() {
        // Writes seven valid reports straight to storage through send.
        repeat(7) { CrashReport.Factory.create(RuntimeException("crash $it"), CrashReport.Type.CrashReport).send() }
        val invalid = File(CrashStorage.directory(), "crash_garbage").apply { writeText("not a report") }
        // Only five of the seven go into the one upload.
        assertEquals(5, restart()!!.size)
        // All seven valid files are deleted, the two that were never sent included. Only the file
        // that is not JSON stays.
        waitUntil { stored().size == 1 }
        assertEquals(listOf(invalid), CrashStorage.listCrashFiles())
    }

    @Test
    fun featureOffSendsNothing() {
        crashInProjectCode()
        // Turned off after the crash is stored: the upload stops, but the stored report remains.
        settings().putBoolean("crash_report_enabled", false)
        assertNull(restart())
        assertEquals(1, stored().size)
    }

    @Test
    fun shieldedExceptionIsRecordedAsAFensaTixReport() {
        val shielded = Any()
        // Recording ties the exception to the object passed in, so only that object counts as
        // shielded. The report is stored with type FensaTix and leaves no work on the main looper.
        FensaTix.recordShieldedException(IllegalStateException("shielded"), shielded)
        assertTrue(FensaTix.isShielded(shielded))
        assertFalse(FensaTix.isShielded(Any()))
        assertEquals("FensaTix", JSONObject(stored().single().toString()).getString("type"))
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle)
    }

    @Test
    fun webViewZoomIsTurnedOnForWebViewZero() {
        // Called both before and after web view 0 exists. Once the main looper has run, that web
        // view is expected to have zoom, wide viewport and overview mode turned on.
        NativeBridge.enableSdkLogging()
        CocosWebViewHelper.createWebView(0)
        NativeBridge.enableSdkLogging()
        shadowOf(Looper.getMainLooper()).idle()
        // Reads the helper's static webViews field by reflection: a SparseArray keyed by web view
        // id.
        val webViews = CocosWebViewHelper::class.java.getDeclaredField("webViews").apply { isAccessible = true }
        val settings = ((webViews[null] as SparseArray<*>)[0] as CocosWebView).settings
        assertTrue(settings.supportZoom() && settings.useWideViewPort && settings.loadWithOverviewMode)
    }
}
