/*
 * Robolectric tests of requests that open another screen for a result: Facebook login and share,
 * Google sign-in, and the share chooser. answer plays the user. It takes the screen that native
 * code last started for a result and feeds a result code and Intent back into the activity, which
 * passes them to AppActivity.onActivityResult. It then returns the request code that screen used,
 * so each test can check both that code and the reply the script receives on its cb.
 */
package app.bridge

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.facebook.login.LoginManager
import com.facebook.share.widget.ShareDialog
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SignInAndShareTest : ScriptSide() {
    @Before
    fun start() {
        startApp()
    }

    /** Answers the screen that native code started last, as the user would, and returns its request code. */
    private fun answer(resultCode: Int, data: Intent?): Int {
        // Taking the started screen removes it from the queue, so a later answer only sees screens
        // started after this one.
        val started = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(started.intent, resultCode, data)
        return started.requestCode
    }

    @Test
    fun facebookLoginLogoutAndTheirResults() {
        // 31 is the cb on which the login result is expected, separate from the call's own reply
        // cb.
        call(901, 31)
        assertEquals(LoginManager.REQUEST_CODE, answer(Activity.RESULT_OK, Intent().putExtra("access_token", "fb-token")))
        assertEquals("[true,\"fb-token\"]", reply(31).toString())
        // A second login while still signed in opens no screen and replies at once with the same
        // token.
        call(901, 31)
        assertNull(shadowOf(activity).nextStartedActivityForResult)
        assertEquals("[true,\"fb-token\"]", reply(31).toString())

        // After logout, a cancel replies [false] and an error extra replies [false, error].
        call(902)
        call(901, 31)
        answer(Activity.RESULT_CANCELED, null)
        assertEquals("[false]", reply(31).toString())
        call(901, 31)
        answer(Activity.RESULT_OK, Intent().putExtra("error", "denied"))
        assertEquals("[false,\"denied\"]", reply(31).toString())
    }

    @Test
    fun facebookShareRepliesFromTheShareScreen() {
        // Shares the URL; 33 is the cb that receives [true] on RESULT_OK and [false] on a cancel.
        call(903, "https://game.example/", 33)
        assertEquals(ShareDialog.REQUEST_CODE, answer(Activity.RESULT_OK, Intent()))
        assertEquals("[true]", reply(33).toString())
        call(903, "https://game.example/", 33)
        answer(Activity.RESULT_CANCELED, null)
        assertEquals("[false]", reply(33).toString())
    }

    @Test
    fun googleSignInRepliesToTheCallersCode() {
        call(1100, 34)
        // peek leaves the screen in the queue, so answer can still take it afterwards.
        val screen = shadowOf(activity).peekNextStartedActivityForResult()
        assertEquals("sample-client-id.apps.example", screen.intent.getStringExtra("server_client_id"))
        // The sign-in screen is expected under request code 123432. Its result sends ok to cb
        // 324321 as well as [true, token] to cb 34.
        assertEquals(123432, answer(Activity.RESULT_OK, Intent().putExtra("id", "7").putExtra("id_token", "g-token")))
        assertEquals("ok", reply(324321).getString(0))
        assertEquals("[true,\"g-token\"]", reply(34).toString())

        call(1100, 34)
        // A failure comes back as a single string: the status code, a colon, then the status
        // message, here "12501: cancelled".
        answer(Activity.RESULT_CANCELED, Intent().putExtra("status_code", 12501).putExtra("status_message", "cancelled"))
        assertEquals("[false,\"12501: cancelled\"]", reply(34).toString())
    }

    @Test
    fun googleSignInWithoutAClientIdOpensNothing() {
        // A client id made only of a space counts as missing: id 1100 replies null and starts no
        // screen.
        settings().putString("google_OAuth_id", " ")
        assertTrue(call(1100, 35).isNull(0))
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }

    @Test
    fun shareTextAndImageThroughTheChooser() {
        call(60, "Join me")
        // The chooser wraps the send intent as EXTRA_INTENT, so the test unwraps it to check the
        // action, type and text.
        var send = shadowOf(activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        assertEquals("Join me", send.getStringExtra(Intent.EXTRA_TEXT))

        call(61, "float_button.png")
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        // The image is sent as a content Uri, not as a file path.
        val image = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("content", image.scheme)
        // Reads the shared Uri back through the content resolver and expects exactly the asset's
        // bytes.
        val served = activity.contentResolver.openInputStream(image)!!.use { it.readBytes() }
        assertArrayEquals(activity.assets.open("float_button.png").use { it.readBytes() }, served)
    }
}
