/*
 * Counts down one channel's tail time. It publishes the remaining milliseconds on the main
 * dispatcher, waits them out, then clears the state.
 */
package app.ptt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

internal class TailTimeDelayJob(private val duration: Long, private val sessionId: String) {
    private val dispatcher = Dispatchers.Main.immediate
    suspend fun run() {
        // duration is the tail time end timestamp; compute the time left until it
        val timeLeftToExpire = if (System.currentTimeMillis() < duration) {
            duration - System.currentTimeMillis()
        } else
            0L
        withContext(dispatcher) { ChannelTailTimeManager.sessionState.update { TailTimeModel(sessionId, timeLeftToExpire) } }
        // Cancelling during this delay skips the clear below.
        delay(timeLeftToExpire)
        withContext(dispatcher) { ChannelTailTimeManager.clearChannelTailTime() }
    }
}
