/*
 * Turns an image into a floating button that follows the finger inside its parent, slides to the
 * nearer side when released after a drag, and reports a tap when released at a side. onTouchEvent
 * sends each down, move and up event to a handler. The down handler clears the dragging flag and
 * caches the parent's size, which the move handler clamps against and the snap aims at.
 */
package app.bridge

import android.animation.ObjectAnimator
import android.content.Context
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import kotlin.math.sqrt

class DraggableImageView(context: Context) : ImageView(context) {
    private var lastTouchRawX = 0
    private var lastTouchRawY = 0
    private var parentWidth = 0
    private var parentHeight = 0
    private var parentView: ViewGroup? = null
    private var dragging = false

    private fun isAtEdge(): Boolean {
        // A drag in progress or just finished never counts as being at an edge, so releasing after
        // a move snaps instead of sending the click action.
        if (dragging) return false
        return (getX() == 0.0f) || (getX() == (parentWidth - getWidth()).toFloat())
    }

    private fun snapToEdge(rawX: Int) {
        // rawX is a screen coordinate: with a parent 1080 wide, a release at 540 or more goes
        // right. xBy moves by the remaining gap, so a view 200 wide at x 500 moves 380 to x 880.
        if (rawX >= parentWidth / 2) animate().setInterpolator(DecelerateInterpolator())
            .setDuration(500).xBy(parentWidth - getWidth() - getX()).start()
        else {
            val anim = ObjectAnimator.ofFloat(
                this@DraggableImageView,
                "x",
                getX(),
                0f
            )
            anim.interpolator = DecelerateInterpolator()
            anim.setDuration(500)
            anim.start()
        }
    }

    private fun onDragStart(event: MotionEvent) {
        val rawX = event.getRawX().toInt()
        val rawY = event.getRawY().toInt()

        setPressed(true)
        dragging = false
        // Keeps the parent from intercepting the moves of this gesture.
        getParent().requestDisallowInterceptTouchEvent(true)
        lastTouchRawX = rawX
        lastTouchRawY = rawY

        if (getParent() != null) {
            parentView = getParent() as ViewGroup
            parentHeight = parentView!!.getHeight()
            parentWidth = parentView!!.getWidth()
        }
    }

    private fun onDragMove(event: MotionEvent) {
        val rawX = event.getRawX().toInt()
        val rawY = event.getRawY().toInt()

        val deltaX: Int = rawX - lastTouchRawX
        val deltaY: Int = rawY - lastTouchRawY
        // The deltas are whole pixels, so any one-pixel change passes this test.
        if ((Math.abs(deltaX) > 0.2) || (Math.abs(deltaY) > 0.2)) {
            dragging = true
        } else {
            return
        }


        val distance = sqrt((deltaX * deltaX + deltaY * deltaY).toDouble()).toInt()
        if (distance == 0) return

        var newX = (getX() + deltaX).toInt()
        var newY = (getY() + deltaY).toInt()

        // 좌우 제한
        if (newX < 0) newX = 0
        else if (newX > parentWidth - getWidth()) newX = parentWidth - getWidth()

        // 상하 제한
        if (newY < 0) newY = 0
        else if (newY > parentHeight - getHeight()) newY = parentHeight - getHeight()

        // With parent width 1080 and view width 200, x 870 moved by 30 is clamped to 880.
        setX(newX.toFloat())
        setY(newY.toFloat())

        lastTouchRawX = rawX
        lastTouchRawY = rawY
    }

    private fun onDragEnd(event: MotionEvent) {
        if (!isAtEdge()) {
            setPressed(false)
            snapToEdge(event.rawX.toInt())
        } else {
            JsBridge.sendToScript(OverlayImageManager.clickAction)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> onDragStart(event)

            MotionEvent.ACTION_MOVE -> onDragMove(event)

            MotionEvent.ACTION_UP -> onDragEnd(event)
        }

        // Away from an edge the event is consumed without the base handler. At an edge, the base
        // ImageView handling also runs.
        return !isAtEdge() || super.onTouchEvent(event)
    }
}
