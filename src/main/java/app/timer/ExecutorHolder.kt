package app.timer

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** Holds the shared background executor that the managers hand their tasks to. */
object ExecutorHolder {

    @JvmField
    val executor: ExecutorService = Executors.newCachedThreadPool()

    @JvmField
    val EXECUTOR: ExecutorService = executor

    @JvmField
    val instance: ExecutorService = executor
}
