/*
 * Decodes an image from a URI through the view's content resolver, then shows it in the ImageView,
 * or shows the placeholder when nothing could be decoded. The decode runs on the calling
 * coroutine's dispatcher, and both view updates switch to Dispatchers.Main. launchLoad starts this
 * on Dispatchers.IO in a new scope and returns the Job.
 */
package app.media

import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.util.Pair
import android.widget.ImageView
import com.dormeren.smartms.lib.logger.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ImageLoaderExtension(
    private val imageView: ImageView,
    private val uri: Uri?,
    private val placeholder: BitmapDrawable,
) {

    /**
     * Open and decode errors are caught and logged only, so a null URI, a missing stream, a failed
     * decode or an exception all end with the placeholder.
     */
    suspend fun load() {

        val contentResolver = imageView.context.contentResolver

        var bitmap: Bitmap? = null

        if (uri != null) {
            try {
                // A null stream from openInputStream skips decoding and leaves bitmap null.
                contentResolver.openInputStream(uri)?.use { inputStream ->
                    bitmap = BitmapFactory.decodeStream(inputStream, null, BitmapFactory.Options())
                }

                if (bitmap != null) {
                    Logger.d(
                        Pair.create(TAG, "loadFromUri"),
                        "APPLICATION",
                        "Bitmap loaded: bitmap = $bitmap"
                    )
                } else {
                    Logger.d(
                        Pair.create(TAG, "loadFromUri"),
                        "APPLICATION",
                        "Failed to decode image from URI: $uri"
                    )
                }
            } catch (e: Exception) {
                Logger.d(
                    Pair.create(TAG, "loadFromUri"),
                    "APPLICATION",
                    "Error loading image: ${e.message}"
                )
            }
        }

        // Views may only be touched on the main thread, hence the switch to Dispatchers.Main
        // before either set call.
        if (bitmap != null) {
            withContext(Dispatchers.Main) {
                imageView.setImageBitmap(bitmap)
            }
        } else {
            withContext(Dispatchers.Main) {
                imageView.setImageDrawable(placeholder)
            }
        }
    }


    companion object {
        private const val TAG = "ImageLoaderExtension"

        /** Loads the image on the IO dispatcher (Java callers cannot call the suspend load). */
        @JvmStatic
        fun launchLoad(imageView: ImageView, uri: Uri?, placeholder: BitmapDrawable) =
            CoroutineScope(Dispatchers.IO).launch { ImageLoaderExtension(imageView, uri, placeholder).load() }
    }
}
