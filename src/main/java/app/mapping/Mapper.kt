/*
 * Converts one input value into another form for image loading, with the constructor's kind fixed
 * per instance and choosing the conversion in map. Each branch casts data to the single type it
 * expects, so passing another type throws ClassCastException. Branches 1, 3 and 4 return null when
 * the input does not fit their rules, and only branches 3 and 4 read the Android context from
 * options.
 */
package app.mapping

import app.util.StringUtils
import logging.LogHelper
import android.content.Context
import android.content.res.Resources
import android.net.Uri
import app.image.ImageUtils
import app.imagerequest.ConvertContext
import java.io.File
import java.nio.ByteBuffer
import okhttp3.HttpUrl

class Mapper(@JvmField val kind: Int) {

    fun map(data: Any, options: ConvertContext): Any? = when (kind) {
        // The buffer is backed by the given array, so later writes to either one are visible
        // through the other.
        0 -> ByteBuffer.wrap(data as ByteArray)
        1 -> {
            val uri = data as Uri
            var file: File? = null
            // Yields a File only for non-excluded URIs with no scheme or the file scheme whose
            // path starts with '/' and has at least one segment; any other URI yields null.
            if (!ImageUtils.isExcluded(uri)) {
                val scheme = uri.scheme
                if (scheme == null || scheme == "file") {
                    val path = uri.path
                    if (StringUtils.startsWith(path ?: "", '/')
                        && uri.pathSegments.firstOrNull() != null
                    ) {
                        if (uri.scheme == "file") {
                            val filePath = uri.path
                            if (filePath != null) {
                                file = File(filePath)
                            }
                        } else {
                            file = File(uri.toString())
                        }
                    }
                }
            }
            file
        }
        2 -> (data as HttpUrl).toString()
        3 -> {
            val context: Context = options.context
            val resId = (data as Number).toInt()
            // Unknown resource ids map to null
            val entryName = try {
                context.resources.getResourceEntryName(resId)
            } catch (e: Resources.NotFoundException) {
                null
            }
            if (entryName == null) {
                null
            } else {
                Uri.parse("android.resource://" + context.packageName + "/" + resId)
            }
        }
        4 -> {
            val uri = data as Uri
            var result: Uri? = null
            if (uri.scheme == "android.resource") {
                val authority = uri.authority
                if (authority != null && !StringUtils.isBlank(authority) && uri.pathSegments.size == 2) {
                    val packageName = uri.authority ?: ""
                    val resources = options.context.packageManager.getResourcesForApplication(packageName)
                    val pathSegments = uri.pathSegments
                    val resourceType = pathSegments[0]
                    val identifier = resources.getIdentifier(pathSegments[1], resourceType, packageName)
                    // getIdentifier returns 0 when no resource has that type and name.
                    if (identifier == 0) {
                        throw IllegalStateException(LogHelper.withPrefix(uri, "Invalid android.resource URI: "))
                    }
                    result = Uri.parse("android.resource://" + packageName + "/" + identifier)
                }
            }
            result
        }
        else -> Uri.parse(data as String)
    }
}
