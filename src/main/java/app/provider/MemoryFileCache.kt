package app.provider

import java.io.FileInputStream
import android.content.Context
import android.os.Handler
import android.os.MemoryFile
import android.os.SystemClock
import android.os.storage.StorageManager
import android.util.Pair
import com.dormeren.smartms.lib.logger.Logger
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * Keeps shared-memory copies of file contents, with a reference count per copy so one copy can be
 * handed out more than once.
 */
class MemoryFileCache(context: Context) {

    private val mainHandler = Handler(context.mainLooper)
    val storageManager = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager

    /** Where the delayed release of a new memory file is posted. */
    val handler: Handler?
        get() = mainHandler

    /** Gives a memory file back to the shared cache (see the companion's releaseMemoryFile). */
    fun releaseMemoryFile(cacheId: String, file: MemoryFile) = Companion.releaseMemoryFile(cacheId, file)

    companion object {
        /**
         * Held in the companion object, so every instance shares the same cache and counts.
         */
        private val memoryFilesByCacheId = ConcurrentHashMap<String, MemoryFile>()
        private val refCountsByFile = ConcurrentHashMap<MemoryFile, AtomicInteger>()

        /** The memory files by cache id, and their reference counts, as CommonUtil reads them. */
        val cache: MutableMap<String, MemoryFile>
            get() = memoryFilesByCacheId
        val refCounts: MutableMap<MemoryFile, AtomicInteger>
            get() = refCountsByFile

        /**
         * Copies the whole (decrypting) source stream into a new memory file; the stream is read to
         * its end and closed. The mode is the descriptor mode the copy is opened with.
         */
        @Throws(IOException::class)
        fun decryptToMemoryFile(source: InputStream, mode: Int): MemoryFile {
            val bytes = source.use { it.readBytes() }
            val memory = MemoryFile(null, bytes.size)
            memory.writeBytes(bytes, 0, 0, bytes.size)
            Logger.d(Pair.create("ModernFileDescriptor", "copyToMemoryFile"), "FILE_DESCRIPTOR",
                "Loaded ${bytes.size / 1024} kb to memory file (mode $mode)")
            return memory
        }

        /** The delayed release of the reference a new memory file starts with. */
        fun cacheFile(cacheId: String, file: MemoryFile) {
            releaseMemoryFile(cacheId, file)
        }

        @Throws(IOException::class)
        fun createMemoryFile(file: FileInputStream, length: Int): MemoryFile {
            val startTime = SystemClock.elapsedRealtime()

            // Passing null as the name creates an unnamed region; its size is fixed at length
            // bytes.
            val memory = MemoryFile(null, length)

            val stream = memory.outputStream

            val buffer = ByteArray(4096)

            var bytesWritten = 0

            while (true) {
                // Reads the decrypted bytes of the file.
                val bytesRead = file.read(buffer)

                // Stops at the first read returning zero or less, including end of stream (-1).
                if (bytesRead > 0) {
                    stream.write(buffer, 0, bytesRead)
                    bytesWritten += bytesRead
                } else break
            }

            Logger.d(
                Pair.create(
                    "ModernFileDescriptor",
                    "copyToMemoryFile"
                ), "FILE_DESCRIPTOR", "Loaded ${bytesWritten / 1024} kb to memory file in ${SystemClock.elapsedRealtime() - startTime}"
            )

            // A mismatch is only logged, never thrown: a shorter source leaves the rest of the
            // region unwritten, a longer one fails on write.
            if (length != bytesWritten) {
                Logger.d(
                    Pair.create(
                        "ModernFileDescriptor", "copyToMemoryFile"
                    ), "FILE_DESCRIPTOR", "Length written to file didn't match expected ($length vs $bytesWritten)"
                )
            }

            return memory
        }

        fun releaseMemoryFile(cacheId: String, file: MemoryFile) {
            // Locks on the map itself so that decrement, close and removal happen as one step
            // against other releases.
            synchronized(memoryFilesByCacheId) {
                // Yields null when the file has no count entry, which falls to the keep branch and
                // leaves the file open.
                val left = refCountsByFile[file]?.decrementAndGet()

                if (left == 0) {
                    Logger.d(
                        Pair.create(
                            "ModernFileDescriptor", "releaseRefCountedMemoryFile"
                        ), "FILE_DESCRIPTOR", "Clearing memory file for $cacheId"
                    )

                    file.close()

                    // Removes the entry only if cacheId still maps to this same file, so a newer
                    // file under that id stays.
                    memoryFilesByCacheId.remove(cacheId, file)

                    refCountsByFile.remove(file)
                } else {
                    Logger.d(
                        Pair.create("ModernFileDescriptor", "releaseRefCountedMemoryFile"),
                        "FILE_DESCRIPTOR",
                        "Keeping memory file for $cacheId ($left refs left)"
                    )
                }
            }
        }
    }
}
