/*
 * Reports progress through a granted floor period as a percentage, 1 to 100, to observers on the
 * main thread. start resets the count and launches a coroutine that ticks 100 times over the
 * granted duration, then stops itself. stop cancels the job and resets the count. Both lock the
 * instance, and a new start cancels any earlier run.
 */
package app.timers

import android.util.Pair
import com.dormeren.smartms.lib.core.api.call.FloorGrantedPercentProgressObserver
import com.dormeren.smartms.lib.logger.Logger
import java.util.HashSet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class PocFloorGrantedPercentProgress {
    val observers = HashSet<FloorGrantedPercentProgressObserver>()

    // last value to be calculated
    var percent = 0
    private var job: Job? = null
    private val scope = CoroutineScope(Dispatchers.Default)
    private var sessionId: String? = null

    @Synchronized
    fun stop() {
        job?.cancel()
        Logger.d(Pair.create("PocFloorGrantedPercentProgressTimerKt", "stop"), "VOIP-PTT",
            "stop timer for session with ID : $sessionId ")
        percent = 0
        job = null

    }

    @Synchronized
    fun start(grantedDuration: Int, sessionId: String) {
        Logger.d(Pair.create("PocFloorGrantedPercentProgressTimerKt", "start"), "VOIP-PTT",
            "start timer for session with ID : $sessionId - with  grantedDuration = $grantedDuration")
        job?.cancel()

        percent = 0
        this.sessionId = sessionId

        job = scope.launch {
            var continueLoop = true
            // Milliseconds per tick: 30000 gives 300, so the 100 ticks span about 30 s; any
            // duration under 100 gives 0.
            val step = grantedDuration.toLong() / 100
            while (continueLoop) {
                percent++
                withContext(Dispatchers.Main) {
                    observers.forEach { it.onTick(percent) }
                }
                if (percent >= 100) {
                    continueLoop = false
                    synchronized(this@PocFloorGrantedPercentProgress) {
                        // Only the current job stops itself, so a run already replaced by a newer
                        // start cannot cancel that newer one.
                        if (job === coroutineContext[Job]) stop()
                    }
                }
                delay(step)
            }
        }

    }

}
