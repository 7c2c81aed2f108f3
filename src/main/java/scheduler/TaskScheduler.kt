package scheduler

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * The shared scheduler of the named background jobs (the sync tasks): a job runs once after its
 * delay, or again every period when one is given, on the scheduler's own threads, with the given
 * thread priority. Scheduling a name again replaces the job of that name. [isActive] is true
 * while a job runs.
 */
class TaskScheduler {
    private val executor = ScheduledThreadPoolExecutor(2)
    private val jobs = ConcurrentHashMap<String, ScheduledFuture<*>>()

    @Volatile
    var isActive = false
        private set

    fun setActive(active: Boolean) {
        isActive = active
    }

    fun schedule(priority: Int, delayMs: Long, periodMs: Long, task: Runnable, name: String) {
        val job = Runnable {
            Thread.currentThread().priority = priority.coerceIn(Thread.MIN_PRIORITY, Thread.MAX_PRIORITY)
            isActive = true
            try {
                task.run()
            } finally {
                isActive = false
            }
        }
        jobs.remove(name)?.cancel(false)
        jobs[name] = if (periodMs > 0) {
            executor.scheduleWithFixedDelay(job, delayMs, periodMs, TimeUnit.MILLISECONDS)
        } else {
            executor.schedule(job, delayMs, TimeUnit.MILLISECONDS)
        }
    }
}
