package app.bridge

import com.cocos.lib.JsbBridgeWrapper
import java.io.File
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The program's start: launches AppActivity under Robolectric, then reads script requests, one JSON
 * object a line, from the file named by the property "script" (else standard input), sends each
 * through the engine as the script does and prints every message that native sends to the script.
 */
@RunWith(RobolectricTestRunner::class)
class ScriptConsole : ScriptSide() {
    @Test
    fun run() {
        startApp()
        JsbBridgeWrapper.getInstance().scriptListener = { _, data -> println(data) }
        val script = System.getProperty("script").orEmpty()
        val input = if (script.isBlank()) System.`in`.bufferedReader() else File(script).bufferedReader()
        input.forEachLine { if (it.isNotBlank()) send(it) }
    }
}

fun main() {
    val result = JUnitCore.runClasses(ScriptConsole::class.java)
    result.failures.forEach { System.err.println(it.trace) }
    // Robolectric leaves a thread running, so the program ends here.
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}
