/*
 * Shows one draggable image overlay above the activity content, set up from a JSON argument, and
 * removes it on request. showOverlay reads the fields on the calling thread and passes the view
 * work to the UI thread. Each new overlay replaces the previous one through currentOverlay. The
 * stored click code is what DraggableImageView sends to the script when the overlay is tapped at a
 * screen edge.
 */
package app.bridge

import android.graphics.drawable.Drawable
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.cocos.lib.GlobalObject
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import org.json.JSONObject

object OverlayImageManager {
    private var currentOverlay: DraggableImageView? = null
    /**
     * Readable from other classes, but only showOverlay sets it.
     */
    var clickAction: Int = 0
        private set

    fun showOverlay(arg: JSONObject) {

        // getString and the other getters throw on a missing key, before anything is posted to the
        // UI thread.
        val fileName = arg.getString("fileName")

        val x = arg.getDouble("x").toFloat()

        val y = arg.getDouble("y").toFloat()


        val w = arg.getDouble("w").toFloat()

        val h = arg.getDouble("h").toFloat()

        clickAction = arg.getInt("click")
        GlobalObject.getActivity().runOnUiThread {

            showOverlayOnUi(fileName, x, y, w, h)
        }
    }

    private fun showOverlayOnUi(
        fileName: String,
        x: Float,
        y: Float,
        w: Float,
        h: Float
    ) {
        addOverlayView(
            fileName,
            x,
            y,
            w,
            h
        )
    }

    private fun addOverlayView(fileName: String, x: Float, y: Float, w: Float, h: Float) {
        removeCurrentOverlay()

        // If the image cannot be loaded, the old overlay has already been removed and nothing
        // replaces it.
        val drawable = loadDrawable(fileName) ?: return

        val activity = GlobalObject.getActivity()

        val rootLayout = RelativeLayout(activity)
        val rootLayoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )

        val imageView = DraggableImageView(activity)
        // w and h are in dp, so 60 at density 3 gives 180 pixels. x and y are applied further down
        // as pixels, without scaling.
        val imageParams = RelativeLayout.LayoutParams(
            (w * (activity.resources.displayMetrics.density)).toInt(),
            (h * (activity.resources.displayMetrics.density)).toInt()
        ).apply {
            topMargin = 0
            leftMargin = 0
        }

        imageView.isClickable = true
        imageView.setImageDrawable(drawable)

        rootLayout.addView(imageView, imageParams)

        // The full-screen wrapper lets the image move anywhere over the content. It is also the
        // parent whose size the drag is clamped to.
        activity.addContentView(rootLayout, rootLayoutParams)

        imageView.x = x
        imageView.y = y

        // 관리
        currentOverlay = imageView
    }

    private fun loadDrawable(path: String): Drawable? {
        // use closes the stream once the drawable is decoded, even if decoding throws.
        return openImage(path)?.use {
            Drawable.createFromStream(it, null)
        }
    }

    /** Opens the image at a file path, or else the asset of that name; null when neither opens. */
    fun openImage(path: String): InputStream? {
        val file = File(path)
        return if (file.exists()) {
            try {
                FileInputStream(file)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } else {
            try {
                GlobalObject.getActivity().assets.open(path)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }

    fun hideOverlay() {
        GlobalObject.getActivity().runOnUiThread { hideOverlayOnUi() }
    }

    private fun hideOverlayOnUi() {
        removeCurrentOverlay()
    }

    private fun removeCurrentOverlay() {
        currentOverlay?.let { imageView ->
            currentOverlay = null
            // The image's parent is its wrapper layout. Removing the wrapper from its own parent
            // clears both views.
            val parent = imageView.parent as ViewGroup
            parent.removeView(imageView)
            (parent.parent as? ViewGroup)?.removeView(parent)
        }
    }
}
