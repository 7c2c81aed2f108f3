package scheduler

/** The one TaskScheduler the sync tasks share, created by the first that needs it. */
object TaskSchedulerHolder {
    @JvmField
    var instance: TaskScheduler? = null
}
