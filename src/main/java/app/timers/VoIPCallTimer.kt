/*
 * Measures call duration and pushes it, formatted, to observers on the main thread: first a start
 * notification, then one tick per second. start records the start time, cancels any earlier job
 * and launches the loop. stop zeroes the start time, which ends the loop, then cancels the job,
 * notifies observers and unregisters all of them. Neither method is synchronized.
 */
package app.timers

import android.util.Pair
import app.media.DateUtil
import com.dormeren.smartms.lib.core.api.call.VoIPTimerObserver
import com.dormeren.smartms.lib.logger.Logger
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class VoIPCallTimer {
    val observers = CopyOnWriteArraySet<VoIPTimerObserver>()
    private var startMillis = 0L
    private var job: Job? = null

    /** The running timer job, read-only (STWLiveStreamCall starts the timer only when none is active). */
    val callTimer: Job?
        get() = job
    private val scope = CoroutineScope(Dispatchers.Default)
    /**
     * Used only in the log messages here.
     */
    var sessionId: String? = null


    fun stop() {
        startMillis = 0L
        job?.cancel()
        Logger.d(Pair.create("VoIPCallTimerKt", "stop"), "VOIP-PTT",
            "stop timer for session with ID : $sessionId ")
        job = null
        observers.forEach { it.onCallTimeStop() }
        // Observers must register again before the next start to receive its events; the
        // copy-on-write set lets this clear run while another thread iterates.
        observers.clear()
    }

    fun start() {

        startMillis = System.currentTimeMillis()
        Logger.d(Pair.create("VoIPCallTimerKt", "start"), "VOIP-PTT",
            "start timer for session with ID : $sessionId - with  startMillis = $startMillis")
        job?.cancel()
        val delay = TimeUnit.SECONDS.toMillis(1)

        job = scope.launch {
            withContext(Dispatchers.Main) { observers.forEach { observer -> observer.onCallTimeStart() } }
            while (startMillis > 0) {
                val duration = System.currentTimeMillis() - startMillis
                withContext(Dispatchers.Main) { observers.forEach { observer -> observer.onTick(DateUtil.formatDuration(duration)) } }
                delay(delay)
            }
        }

    }
}
