/*
 * Runs one of three collector steps, chosen by mReceptid. Mode 0 ends the session and reschedules
 * a submit in ten seconds, which runs as mode 2. Mode 1 ends the session, submits, and flushes on
 * the sender's executor. Any other mode only submits.
 */
package app.pingback2

import analytics.PingbackCollector
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class PingbackTimer(
    val mSubject: PingbackCollector,
    val mReceptid: Int
) : Runnable {

    override fun run() {
        when (mReceptid) {
            0 -> {
                mSubject.finishSession()
                // Replaces a pending delayed run with a new one ten seconds from now.
                val pending = mSubject.flushFuture as ScheduledFuture<*>?
                if (pending != null && !pending.isCancelled) {
                    (mSubject.flushFuture as ScheduledFuture<*>?)!!.cancel(false)
                }
                // cancel(false) does not interrupt a run that has already started, so an earlier
                // submit may still finish.
                mSubject.flushFuture = (mSubject.executor as ScheduledExecutorService).schedule(
                    PingbackTimer(mSubject, 2),
                    10000L,
                    TimeUnit.MILLISECONDS
                )
            }

            1 -> {
                mSubject.finishSession()
                mSubject.submit()
                val sender = mSubject.sender as PingbackSender
                (sender.context as ScheduledExecutorService).execute(PingbackFlushTask(sender, 1))
            }

            else -> mSubject.submit()
        }
    }
}
