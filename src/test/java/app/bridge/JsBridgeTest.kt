/*
 * Robolectric tests of requests that the script bridge answers directly: device facts, the
 * clipboard, screen orientation and a message box. Each call goes through ScriptSide.call, which
 * sends {id, cb, data} and returns the data of the last message to that cb. An answer with no
 * value therefore arrives as an array whose first element is JSON null.
 */
package app.bridge

import android.app.AlertDialog
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Looper
import android.provider.Settings
import java.util.Locale
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class JsBridgeTest : ScriptSide() {
    @Before
    fun start() {
        startApp()
    }

    @Test
    fun packageNameRepliesToTheRequestsCb() {
        // Under Robolectric the package name is app.bridge, the same name the tests use for
        // package lookups.
        assertEquals("app.bridge", call(4).getString(0))
    }

    @Test
    fun unknownCodeMissingArgumentAndWrongTypeReplyNull() {
        // Each of three failures still replies, with null: an unknown id, id 7 sent without its
        // text, and id 8 given an object where a name string is expected.
        assertTrue(call(12345).isNull(0))
        assertTrue(call(7).isNull(0))
        assertTrue(call(8, JSONObject()).isNull(0))
    }

    @Test
    fun deviceInfo() {
        assertEquals(Build.MODEL, call(0).getString(0))
        assertEquals(Build.BRAND, call(1).getString(0))
        assertEquals(Build.VERSION.RELEASE, call(2).getString(0))
        val installed = activity.packageManager.getPackageInfo("app.bridge", 0).firstInstallTime
        assertEquals(installed.toString(), call(3).getString(0))
        // With the default locale set to France, id 5 is expected to reply fra.
        Locale.setDefault(Locale.FRANCE)
        assertEquals("fra", call(5).getString(0))
        // ANDROID_ID is the random value that ScriptSide.startApp wrote into the secure settings.
        val androidId = Settings.Secure.getString(activity.contentResolver, Settings.Secure.ANDROID_ID)
        assertEquals(androidId, call(50).getString(0))
    }

    @Test
    fun clipboardReadsEmptyThenWhatWasWritten() {
        // The clipboard starts empty, and id 6 then replies with an empty string rather than null.
        assertEquals("", call(6).getString(0))
        call(7, "copied")
        assertEquals("copied", call(6).getString(0))
    }

    @Test
    fun orientationNamesSetItAndOtherStringsLeaveIt() {
        call(8, "landscape")
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
        // An unknown name leaves the previous orientation, landscape, in place.
        call(8, "sideways")
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
        call(8, "portrait")
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        call(8, "all")
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.requestedOrientation)
    }

    @Test
    fun messageBoxButtonsReplyToItsCb() {
        val box = JSONObject("""{"cb":77,"title":"Quit?","msg":"Progress is saved","ok":"Yes","cancel":"No"}""")
        call(51, box)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Quit?", shadowOf(dialog).title)
        assertEquals("Progress is saved", shadowOf(dialog).message)
        // The neutral button carries the ok label and replies ok, while the positive button
        // replies cancel.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).apply { assertEquals("Yes", text) }.performClick()
        // Draining the main looper lets any work queued by the click run before the reply is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("ok", reply(77).getString(0))
        call(51, box)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("cancel", reply(77).getString(0))

        // With msg removed, the request opens no dialog and sends nothing at all to cb 77.
        // Resetting the dialogs and clearing the messages first keeps the two earlier boxes from
        // counting.
        ShadowAlertDialog.reset()
        messages.clear()
        box.remove("msg")
        call(51, box)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertTrue(messages.none { it.getInt("cb") == 77 })
    }
}
