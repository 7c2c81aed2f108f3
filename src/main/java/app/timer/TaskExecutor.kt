package app.timer

import android.os.Handler
import android.os.Looper

/**
 * Runs work off the caller's thread: execute hands each task to the shared background pool, so a
 * slow task does not hold up the others; post queues it on the main thread.
 */
object TaskExecutor {

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    fun execute(task: Runnable) {
        ExecutorHolder.executor.execute(task)
    }

    @JvmStatic
    fun post(task: Runnable) {
        mainHandler.post(task)
    }
}
