/*
 * Runs one of three tasks chosen by the switch value and casts the untyped constructor arguments
 * to what that task needs. Case 0 reads a work spec and its tags from the WorkProcessor's
 * database. Case 1 loads a cached image from the staging area or from the stored buffer. Any other
 * value wraps the callable in an ExecutorTask, submits it to the holder's executor and returns
 * what submit returns.
 */
package app.workdb

import androidx.work.impl.WorkDatabase
import app.cache.CacheKey
import app.cache.SimpleCacheKey
import app.timer.ExecutorHolder
import app.executor.ExecutorTask
import app.image.CloseableImage
import app.log.Logger2
import app.ref.BufferRef
import app.media3.ImageCache
import com.dormeren.smartms.lib.core.data.provider.ProviderDelegate
import java.util.concurrent.Callable
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean

// Shared callable; `switch` selects which of the three tasks runs.
class WorkDbCallable(private val receiver: Any, private val argument: Any, private val `switch`: Int, private val extra: Any) :
    Callable<Any?> {
    @Suppress("UNCHECKED_CAST")
    @Throws(InterruptedException::class)
    override fun call(): Any? {
        when(`switch`) {
            0 -> {
                val database: WorkDatabase = (receiver as WorkProcessor).workDatabase
                val id = extra as String
                val tags = database.workTagDao().getTagsForWorkSpecId(id)
                (argument as ArrayList<Any?>).addAll(tags)
                return database.workSpecDao().getWorkSpec(id)
            }
            1 -> {
                val isCancelled = receiver as AtomicBoolean
                val cache = argument as ImageCache
                val key = extra as CacheKey
                // Cancellation is checked before any lookup, so a set flag throws
                // CancellationException without reading the cache.
                if (isCancelled.get()) {
                    throw CancellationException()
                }
                var result: CloseableImage? = cache.stagingArea.get(key as SimpleCacheKey)
                if (result != null) {
                    Logger2.verbose(key.keyString(), ImageCache::class.java, "Found image for %s in staging area")
                } else {
                    Logger2.verbose(key.keyString(), ImageCache::class.java, "Did not find image for %s in staging area")
                    try {
                        // A missing buffer, or any exception while reading or wrapping it, returns
                        // null instead of propagating.
                        val buffer = cache.readBuffer(key as SimpleCacheKey) ?: return null
                        val reference = BufferRef.of(buffer)
                        try {
                            result = CloseableImage(reference)
                        } finally {
                            // The reference is released after CloseableImage is built, whether
                            // construction succeeded or threw.
                            BufferRef.release(reference)
                        }
                    } catch (e: Exception) {
                        return null
                    }
                }
                // Thread.interrupted clears the interrupt flag; when it was set, the loaded image
                // is closed and InterruptedException is thrown.
                if (Thread.interrupted()) {
                    Logger2.backend.isLoggable(2)
                    result!!.close()
                    throw InterruptedException()
                }
                return result
            }
            else -> {
                val holder = receiver as ExecutorHolder
                // Reached for every switch value other than 0 and 1.
                val task = ExecutorTask(0, argument as Callable<*>, extra as ProviderDelegate)
                return holder.executor.submit(task)
            }
        }
    }


}
