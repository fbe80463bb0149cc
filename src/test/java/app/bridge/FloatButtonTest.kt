/*
 * Robolectric tests of the floating button: request 9 shows it and request 10 hides it. Each test
 * shows one button and finds it by walking the decor view's tree. It then feeds raw touch events
 * to the button and checks three things: whether the script receives a click, where the button
 * ends up, and whether it stays inside its parent.
 */
package app.bridge

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import java.io.File
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FloatButtonTest : ScriptSide() {
    @Before
    fun start() {
        startApp()
    }

    private fun show(fileName: String, x: Int): DraggableImageView? {
        // Every button is 48 by 48 at y 40. Only the file name and x change between tests, and 77
        // is the cb that a tap is expected to send back.
        call(9, JSONObject().put("fileName", fileName).put("x", x).put("y", 40).put("w", 48).put("h", 48).put("click", 77))
        settle()
        return findButton(activity.window.decorView)
    }

    private fun findButton(view: View): DraggableImageView? = when (view) {
        is DraggableImageView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findButton(view.getChildAt(it)) }
        else -> null
    }

    /**
     * Advances the main looper's clock by one second, so that posted or delayed work, such as the
     * snap after a release, has run.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun touch(view: View, action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
    }

    /**
     * Counts the messages sent to cb 77. The replies to call use cbs counting up from 9000, so
     * they never match.
     */
    private fun clicks() = messages.count { it.getInt("cb") == 77 }

    @Test
    fun tapAtTheEdgeSendsTheClickIdAndHideRemovesIt() {
        val button = show("float_button.png", 0)!!
        touch(button, MotionEvent.ACTION_DOWN, 10f, 50f)
        // A press and a release at the same point, with the button already at x 0, count as
        // exactly one click.
        touch(button, MotionEvent.ACTION_UP, 10f, 50f)
        assertEquals(1, clicks())
        call(10)
        assertNull(button.parent)
    }

    @Test
    fun imageFromAFilePathShowsAndAMissingOneShowsNothing() {
        // A name that is neither an asset nor a readable file leaves no button in the tree.
        assertNull(show("no_such_image.png", 0))
        val file = File(activity.cacheDir, "button.png")
        // Copies the asset out to a real file, so the same image is shown again, this time by file
        // path instead of asset name.
        activity.assets.open("float_button.png").use { input -> file.outputStream().use { input.copyTo(it) } }
        assertNotNull(show(file.path, 0))
    }

    @Test
    fun releaseAwayFromTheEdgeSnapsInsteadOfClicking() {
        // At x 50 the button is away from the left edge. Releasing it moves it back to x 0 and
        // sends no click.
        val button = show("float_button.png", 50)!!
        touch(button, MotionEvent.ACTION_DOWN, 60f, 50f)
        touch(button, MotionEvent.ACTION_UP, 60f, 50f)
        settle()
        assertEquals(0, clicks())
        assertEquals(0f, button.x)
    }

    @Test
    fun dragStaysInsideTheParentAndItsReleaseAtTheEdgeIsNoClick() {
        val button = show("float_button.png", 0)!!
        val parent = button.parent as View
        touch(button, MotionEvent.ACTION_DOWN, 10f, 50f)
        // A move far past the bottom right is clamped, so the button's right and bottom edges meet
        // the parent's.
        touch(button, MotionEvent.ACTION_MOVE, 5000f, 5000f)
        assertEquals((parent.width - button.width).toFloat(), button.x)
        assertEquals((parent.height - button.height).toFloat(), button.y)
        touch(button, MotionEvent.ACTION_MOVE, -5000f, -5000f)
        assertEquals(0f, button.x)
        assertEquals(0f, button.y)
        // Moves again to the same point and releases there. Because of the drag before it, this
        // release is not a click, even though the button now sits at x 0.
        touch(button, MotionEvent.ACTION_MOVE, -5000f, -5000f)
        touch(button, MotionEvent.ACTION_UP, -5000f, -5000f)
        assertEquals(0, clicks())
        assertTrue(button.width > 0)
    }
}
