/*
 * Shares text or an image through the system chooser. Text goes straight into an ACTION_SEND
 * intent. An image is first copied into the cache's share folder and then offered as a content Uri
 * under the authority packageName plus ".share". ShareProvider answers that Uri by opening the
 * file of the same name in that folder, read-only. sharedDir is the one place both sides get the
 * folder from, so the writer and the reader always agree on it.
 */
package app.bridge

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import com.cocos.lib.GlobalObject
import java.io.File

object ShareBridge {
    fun shareText(text: String) {
        val intent = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, text)
        share(intent)
    }

    /** Copies the image (a file path or an asset) to the shared folder and sends its content Uri. */
    fun shareImage(path: String) {
        val activity = GlobalObject.getActivity()
        // If OpenImage returns no stream, the share ends silently: nothing is copied and no
        // chooser is started.
        val input = OverlayImageManager.openImage(path) ?: return
        // Only the last segment of the path names the copy, so "a/b/icon.png" and "icon.png" both
        // write share/icon.png, and the later one overwrites the earlier.
        val image = File(sharedDir(activity).apply { mkdirs() }, File(path).name)
        input.use { source -> image.outputStream().use { source.copyTo(it) } }
        val uri = Uri.parse("content://${activity.packageName}.share/${image.name}")
        val intent = Intent(Intent.ACTION_SEND)
            .setType("image/*")
            .putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        share(intent)
    }

    private fun share(intent: Intent) {
        GlobalObject.getActivity().startActivity(Intent.createChooser(intent, null))
    }

    fun sharedDir(context: Context) = File(context.cacheDir, "share")
}

/** Serves the images that ShareBridge copied to its shared folder, read-only. */
class ShareProvider : ContentProvider() {
    /**
     * Returning true reports the provider as loaded; it has no state to set up.
     */
    override fun onCreate() = true

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val file = File(ShareBridge.sharedDir(context!!), uri.lastPathSegment ?: "")
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
    }

    override fun getType(uri: Uri) = "image/*"

    /**
     * Only reading by file is supported: queries return no cursor, and insert, delete and update
     * change nothing.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?,
                       selectionArgs: Array<String>?, sortOrder: String?): Cursor? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?,
                        selectionArgs: Array<String>?) = 0
}
