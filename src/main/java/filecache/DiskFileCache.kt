package filecache

import android.content.Context
import android.os.ParcelFileDescriptor
import java.io.File
import java.io.IOException
import java.io.InputStream

/**
 * Before Android 11 (or for a file of unknown size) the file provider hands out a descriptor on a
 * decrypted copy written under the cache directory. The copy is unlinked as soon as the descriptor
 * is open, so the plain content does not stay on disk once the reader closes it.
 */
class DiskFileCache(context: Context) {

    private val directory = File(context.cacheDir, "provider_files")

    @Throws(IOException::class)
    fun createParcelFileDescriptor(fileName: String, source: InputStream): ParcelFileDescriptor? {
        if (!directory.exists() && !directory.mkdirs()) throw IOException("Cannot create $directory")
        val copy = File(directory, fileName)
        try {
            copy.outputStream().use { output -> source.copyTo(output) }
            return ParcelFileDescriptor.open(copy, ParcelFileDescriptor.MODE_READ_ONLY)
        } finally {
            copy.delete()
        }
    }
}
