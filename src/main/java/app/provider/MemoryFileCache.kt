package app.provider

import filesource.ModernFileSource
import android.content.Context
import android.os.Handler
import android.os.MemoryFile
import android.os.SystemClock
import android.os.storage.StorageManager
import android.util.Pair
import com.dormeren.smartms.lib.logger.Logger
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * Keeps shared-memory copies of file contents, with a reference count per copy so one copy can be
 * handed out more than once.
 */
class MemoryFileCache(context: Context) {

    private val mainHandler = Handler(context.mainLooper)
    private val storageManager = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager

    companion object {
        /**
         * Held in the companion object, so every instance shares the same cache and counts.
         */
        private val memoryFilesByCacheId = ConcurrentHashMap<String, MemoryFile>()
        private val refCountsByFile = ConcurrentHashMap<MemoryFile, AtomicInteger>()

        @Throws(IOException::class)
        fun createMemoryFile(file: ModernFileSource, length: Int): MemoryFile {
            val startTime = SystemClock.elapsedRealtime()

            // Passing null as the name creates an unnamed region; its size is fixed at length
            // bytes.
            val memory = MemoryFile(null, length)

            val stream = memory.outputStream

            val buffer = ByteArray(4096)

            var bytesWritten = 0

            while (true) {
                // Reads from file.inputStream on each pass, so the loop depends on that property
                // returning the same stream every time.
                val bytesRead = file.inputStream.read(buffer)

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
