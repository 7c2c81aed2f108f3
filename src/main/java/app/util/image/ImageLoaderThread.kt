/*
 * Decodes an image file off the main thread, scales it down toward the screen size, turns it
 * upright from its EXIF orientation, and posts the bitmap to an ImageView on the main thread. run
 * reads the display size, decodes bounds only to pick a power-of-two sample size, decodes with
 * RGB_565, and applies a rotate or mirror Matrix when needed. Every outcome ends by posting a
 * bitmap, possibly null, to the view, including a missing window manager or an out-of-memory
 * transform.
 */
package app.util.image

import logging.AppLogger
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Insets
import android.graphics.Matrix
import android.graphics.Point
import android.media.ExifInterface.ORIENTATION_FLIP_HORIZONTAL
import android.media.ExifInterface.ORIENTATION_FLIP_VERTICAL
import android.media.ExifInterface.ORIENTATION_NORMAL
import android.media.ExifInterface.ORIENTATION_ROTATE_180
import android.media.ExifInterface.ORIENTATION_ROTATE_270
import android.media.ExifInterface.ORIENTATION_ROTATE_90
import android.media.ExifInterface.ORIENTATION_TRANSPOSE
import android.media.ExifInterface.ORIENTATION_TRANSVERSE
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.ImageView
import android.media.ExifInterface
import java.io.IOException

/**
 * Thread used to load image in background
 */
class ImageLoaderThread(
    private val contextHolder: Context,
    val imageView: ImageView,
    private val filePath: String
) :
    Thread() {
    /**
     * The main thread handler used to display the image
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    override fun run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
        val windowManager =
            contextHolder
                .getSystemService(Context.WINDOW_SERVICE) as WindowManager?

        // Could not retrieve the window manager
        if (windowManager == null) {
            // Posting null clears the view so it does not keep showing an earlier image.
            mainHandler.post { imageView.setImageBitmap(null) }
            return
        }

        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        var height: Int = size.y
        val width = size.x

        // On API 35 and later the system-bar insets are taken off the height, so the target is the
        // area between the bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            val windowMetrics = windowManager.currentWindowMetrics
            val insets: Insets = windowMetrics.windowInsets
                .getInsets(WindowInsets.Type.systemBars())
            height =
                height - insets.top - insets.bottom
        }

        val bitmapOptions = BitmapFactory.Options()
        var sampleSize = 1
        bitmapOptions.inJustDecodeBounds = true
        BitmapFactory.decodeFile(filePath, bitmapOptions)
        val borderHeight = bitmapOptions.outHeight
        val borderWidth = bitmapOptions.outWidth

        if (borderHeight > height || borderWidth > width) {
            // Doubles the sample size while both dimensions still exceed the target. For example,
            // a 4000x3000 image on a 1080x2000 target gives 2, since 3000/2 = 1500 is no longer
            // above 2000.
            while (borderHeight / sampleSize > height && borderWidth / sampleSize > width) {
                sampleSize *= 2
            }
        }
        bitmapOptions.inSampleSize = sampleSize
        bitmapOptions.inJustDecodeBounds = false
        // RGB_565 uses two bytes per pixel and has no alpha channel.
        bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565

        var imageBitmap: Bitmap? = null
        imageBitmap = BitmapFactory.decodeFile(filePath, bitmapOptions)
        var orientation = 0
        try {
            val exifReader = ExifInterface(filePath)
            // The default 0 matches no case below, so a file without the tag, or one that fails to
            // read, is left as decoded.
            orientation = exifReader.getAttributeInt("Orientation", 0)
        } catch (ioException: IOException) {
            AppLogger.log(
                "ImageLoader",
                "getExifOrientation\",\"ImageLoaderThread IOException$ioException"
            )
        }

        val matrix = Matrix()
        when (orientation) {
            ORIENTATION_NORMAL -> {}
            ORIENTATION_FLIP_HORIZONTAL -> matrix.setScale(-1f, 1f)
            ORIENTATION_ROTATE_180 -> matrix.setRotate(180f)

            ORIENTATION_FLIP_VERTICAL -> {
                matrix.setRotate(180f)
                matrix.postScale(-1f, 1f)
            }

            ORIENTATION_TRANSPOSE -> {
                matrix.setRotate(90f)
                matrix.postScale(-1f, 1f)
            }

            ORIENTATION_ROTATE_90 -> matrix.setRotate(90f)

            ORIENTATION_TRANSVERSE -> {
                matrix.setRotate(-90f)
                matrix.postScale(-1f, 1f)
            }

            ORIENTATION_ROTATE_270 ->
                matrix.setRotate(-90f)

            else -> {}
        }

        // Recreate the bitmap only when the orientation needs a transform
        if (matrix.isIdentity == false && imageBitmap != null) {
            try {
                val oldBitmap = imageBitmap
                imageBitmap = Bitmap.createBitmap(
                    oldBitmap, 0, 0, oldBitmap.width, oldBitmap.height, matrix, true
                )
                // The untransformed source is recycled at once to free its pixels, since only the
                // new bitmap is kept.
                oldBitmap.recycle()
            } catch (out: OutOfMemoryError) {
                // If the rotated copy cannot be allocated, the view ends up with no image rather
                // than the unrotated one.
                imageBitmap = null
            }
        }

        val finalBitmap = imageBitmap
        // View calls must run on the main thread, hence the post.
        mainHandler.post { imageView.setImageBitmap(finalBitmap) }
    }

}
