/*
 * Counts elapsed time since a floor start and pushes it, formatted, to registered observers once
 * per second on the main thread. start records the start time and launches a background coroutine
 * loop. stop zeroes that start time, which also ends the loop, then cancels the job and notifies
 * observers. Both methods are synchronized on the instance, and a new start cancels any running
 * loop first.
 */
package app.timers

import android.util.Pair
import app.media.DateUtil
import com.dormeren.smartms.lib.core.api.call.FloorGrantedTimerObserver
import com.dormeren.smartms.lib.logger.Logger
import java.util.HashSet
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PocFloorCounter {
    private var startMillis = 0L
    private var job: Job? = null
    private var sessionId: String? = null
    val observers = HashSet<FloorGrantedTimerObserver>()
    private val scope = CoroutineScope(Dispatchers.Default)

    @Synchronized
    fun stop() {
        startMillis = 0L
        job?.cancel()
        Logger.d(Pair.create("PocFloorCounterTimerKt", "stop"), "VOIP-PTT",
            "stop timer for session with ID : $sessionId ")
        job = null
        observers.forEach { it.onPocFloorTimerStopped() }
    }

    @Synchronized
    fun start(sessionId: String) {
        startMillis = System.currentTimeMillis()
        Logger.d(Pair.create("PocFloorCounterTimerKt", "start"), "VOIP-PTT",
            "start timer for session with ID : $sessionId - with  startMillis = $startMillis")
        job?.cancel()
        this.sessionId = sessionId
        val delay = TimeUnit.SECONDS.toMillis(1)

        job = scope.launch {
            while (startMillis > 0) {
                // Elapsed milliseconds since start; e.g. started at 10000 and now at 12500 gives
                // 2500.
                val duration = System.currentTimeMillis() - startMillis
                withContext(Dispatchers.Main) { observers.forEach { it.onTickPocFloorCounter(DateUtil.formatDuration(duration)) } }
                delay(delay)
            }
        }
    }
}
