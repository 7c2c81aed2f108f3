/*
 * Serves a MemoryFile through a proxy file descriptor of fixed size, answering only size and read
 * requests. Read errors become EIO. On release, the memory goes back to the cache under its key
 * and the looper behind the callback handler quits.
 */
package app.media

import android.os.Handler
import android.os.MemoryFile
import android.os.ProxyFileDescriptorCallback
import android.system.ErrnoException
import android.system.OsConstants
import app.provider.MemoryFileCache
import java.io.IOException

class MemoryFileDescriptorCallback(
    val size: Int,
    val memory: MemoryFile,
    val cache: MemoryFileCache,
    val key: String,
    val handler: Handler
) : ProxyFileDescriptorCallback() {

    override fun onGetSize(): Long = size.toLong()

    @Throws(ErrnoException::class)
    override fun onRead(offset: Long, size: Int, data: ByteArray): Int {
        val fileSize = this.size
        val offsetInt = offset.toInt()

        // avoid reading too many bytes
        val bytesToRead = if (offset + size >= fileSize) {
            // Clamps a read that crosses the end: with size 1000, offset 900 and a 4096-byte
            // request, only 100 bytes are copied.
            fileSize - offsetInt
        } else {
            size
        }

        return try {
            memory.readBytes(data, offsetInt, 0, bytesToRead)
        } catch (e: IOException) {
            throw ErrnoException("onRead", OsConstants.EIO)
        }
    }

    override fun onRelease() {
        cache.releaseMemoryFile(key, memory)
        handler.looper.quitSafely()
    }
}
