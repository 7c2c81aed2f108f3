package app.voipcall

import java.util.concurrent.ExecutorService
import java.util.concurrent.Future

/**
 * A task of the task runner: StartupTaskThread (type 2) waits until nextStart, bounded by the
 * larger of the timing's delays, then submits run() to the shared executor.
 */
abstract class TaskRunnerTask(@JvmField val timing: Timing) : Runnable {

    class Timing(@JvmField val minDelay: Long, @JvmField val maxDelay: Long)

    @JvmField
    var nextStart: Long = 0L

    /** The pending submission; cleared under the task's lock before each submit. */
    @JvmField
    var future: Future<*>? = null

    companion object {
        @JvmField
        var executor: ExecutorService? = null
    }
}
