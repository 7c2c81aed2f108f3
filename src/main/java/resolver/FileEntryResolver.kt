package resolver

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.webkit.MimeTypeMap
import app.media.FileUtilImpl
import java.io.File

/** The file a content Uri of the app's file provider stands for. */
class FileEntry(
    @JvmField val path: String?,
    @JvmField val name: String?,
    /** Size of the (decrypted) content, as FileUtilImpl.getFileSize reports it. */
    @JvmField val size: Long,
    @JvmField val mimeType: String?
)

/**
 * Resolves a Uri built by FileProvider.getUriForFile against res/xml/file_paths.xml
 * ("content://authority/<root name>/<relative path>"): files, cache, external, external_files,
 * external_cache, secure (the app's secure storage, AppStorage's "SecureSmartMS_V2" folder: attachments, processes). Null for an unknown root, a path leaving its root, or a missing context.
 */
fun Context?.resolveFileEntry(uri: Uri): FileEntry? {
    val context = this ?: return null
    val segments = uri.pathSegments
    if (segments.size < 2) return null
    val root: File = when (segments[0]) {
        "files" -> context.filesDir
        "cache" -> context.cacheDir
        @Suppress("DEPRECATION")
        "external" -> Environment.getExternalStorageDirectory()
        "external_files" -> context.getExternalFilesDir(null)
        "external_cache" -> context.externalCacheDir
        "secure" -> context.getDir("SecureSmartMS_V2", Context.MODE_PRIVATE)
        else -> null
    } ?: return null
    val file = File(root, segments.drop(1).joinToString(File.separator))
    val canonicalRoot = root.canonicalPath
    val canonicalPath = file.canonicalPath
    if (canonicalPath != canonicalRoot && !canonicalPath.startsWith(canonicalRoot + File.separator)) return null
    val extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString())
    val mimeType = extension?.lowercase()?.let { MimeTypeMap.getSingleton().getMimeTypeFromExtension(it) }
    return FileEntry(canonicalPath, file.name, FileUtilImpl.getFileSize(canonicalPath), mimeType ?: "application/octet-stream")
}
