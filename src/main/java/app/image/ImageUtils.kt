/*
 * Image-loading helpers that each work alone: Bitmap configs and empty headers fixed once at class
 * load, quiet closing, MIME lookup by file extension, cache directory setup, asset URI detection
 * and Dimension-to-pixel conversion.
 */
package app.image

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.view.View
import android.webkit.MimeTypeMap
import coil.size.Dimension
import coil.size.Scale
import java.io.Closeable
import java.io.File
import kotlin.NoWhenBranchMatchedException
import okhttp3.Headers
import app.util.StringUtils

internal object ImageUtils {
    val emptyHeaders: Headers = Headers.Builder().build()

    /**
     * HARDWARE and RGBA_F16 exist only from API 26, so older devices get ARGB_8888 alone.
     */
    val allowedConfigs: Array<Bitmap.Config> =
        if (Build.VERSION.SDK_INT >= 26) {
            arrayOf(
                Bitmap.Config.ARGB_8888,
                Bitmap.Config.RGBA_F16,
            )
        } else {
            arrayOf(Bitmap.Config.ARGB_8888)
        }

    val defaultConfig: Bitmap.Config =
        if (Build.VERSION.SDK_INT >= 26) {
            Bitmap.Config.HARDWARE
        } else {
            Bitmap.Config.ARGB_8888
        }

    /**
     * Only checked exceptions are swallowed; a RuntimeException thrown by close is rethrown.
     */
    fun closeQuietly(closeable: Closeable) {
        try {
            closeable.close()
        } catch (e: RuntimeException) {
            throw e
        } catch (e: Exception) {
            /* ignore */
        }
    }

    fun getMimeType(map: MimeTypeMap, str: String?): String? {
        if (str == null || StringUtils.isBlank(str)) {
            return null
        }
        val path = StringUtils.substringBefore(StringUtils.substringBefore(str, '#'), '?')
        // For "a/b.tar.gz" this yields "gz"; with no '/' the whole path is searched, and with no
        // '.' the extension is empty.
        val extension = path.substringAfterLast('/', path).substringAfterLast('.', "")
        return map.getMimeTypeFromExtension(extension)
    }

    fun getCacheDirectory(context: Context): File {
        val cacheDir = context.cacheDir ?: throw IllegalStateException("cacheDir == null".toString())
        cacheDir.mkdirs()
        return cacheDir
    }

    fun isAssetUri(uri: Uri): Boolean {
        return uri.scheme == "file" && uri.pathSegments.firstOrNull() == "android_asset"
    }

    fun getPixelSize(size: Dimension, scale: Scale): Int {
        return when (size) {
            is Dimension.Pixels -> size.px
            else -> {
                // A size that is not Pixels maps to Int.MIN_VALUE for the first Scale constant and
                // to Int.MAX_VALUE for the second; any other ordinal throws.
                when (scale.ordinal) {
                    0 -> Int.MIN_VALUE
                    1 -> Int.MAX_VALUE
                    else -> throw NoWhenBranchMatchedException()
                }
            }
        }
    }
}
