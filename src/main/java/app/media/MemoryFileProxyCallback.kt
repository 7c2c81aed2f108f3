package app.media

import android.os.Handler
import android.os.MemoryFile
import android.os.ProxyFileDescriptorCallback
import app.provider.MemoryFileCache

/**
 * Serves a proxy file descriptor (CommonUtil.openProxyFileDescriptor) from a shared memory copy of
 * the file. On release the descriptor's reference on the copy is given back to the cache and the
 * handler thread started for this descriptor ends.
 */
class MemoryFileProxyCallback(
    private val mode: Int,
    private val memoryFile: MemoryFile,
    private val fileCache: MemoryFileCache,
    private val cacheId: String,
    private val handler: Handler
) : ProxyFileDescriptorCallback() {

    override fun onGetSize(): Long = memoryFile.length().toLong()

    override fun onRead(offset: Long, size: Int, data: ByteArray): Int {
        val left = memoryFile.length() - offset
        return if (left <= 0) 0 else memoryFile.readBytes(data, offset.toInt(), 0, minOf(size.toLong(), left).toInt())
    }

    override fun onRelease() {
        fileCache.releaseMemoryFile(cacheId, memoryFile)
        handler.looper.quitSafely()
    }
}
