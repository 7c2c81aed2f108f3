/*
 * Runnable that, when run, flushes its sender's queued pingback sessions.
 */
package app.pingback2

class PingbackFlushTask(
    val mSender: PingbackSender,
    val sar: Int
) : Runnable {

    override fun run() {
        mSender.flushSessions()
    }
}
