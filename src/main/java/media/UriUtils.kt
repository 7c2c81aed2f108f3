package media

import android.content.ContentResolver
import android.net.Uri
import java.io.File

/**
 * Tells a local file path from a URI string, and a content URI from other URIs.
 */
object UriUtils {

    /** An absolute path on the device, as opposed to a URI string such as "content://...". */
    @JvmStatic
    fun isFilePath(path: String?): Boolean = path != null && path.startsWith(File.separator)

    /** A "content" scheme URI, read through the content resolver. */
    @JvmStatic
    fun isContentUri(uri: Uri): Boolean = ContentResolver.SCHEME_CONTENT == uri.scheme
}
