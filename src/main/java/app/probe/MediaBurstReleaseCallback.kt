/*
 * Turns the result of releasing a media burst into probe events on the manager's flow. On success
 * it emits takeFloorEvent for the first release since triggerCall set probeActive, and
 * successEvent after that; an error emits failEvent.
 */
package app.probe

import app.state.StateSingletons

import android.util.Pair

import com.dormeren.smartms.lib.core.api.call.CallError
import com.dormeren.smartms.lib.core.api.call.CompletionCallback
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.network.voip.STWVCall

internal class MediaBurstReleaseCallback(private val manager: ProbeCallManager) : CompletionCallback {

    override fun onCompletion(vCall: STWVCall) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("ProbeCallManager", "releaseMediaBurst"),
            "PROBE",
            "Success Releasing Media Burst"
        )
        with(manager) {
            // probeActive is shared with ProbeEventListener, so whichever of the two sees a
            // release first consumes the flag.
            if (probeActive) {
                probeActive = false
                events.tryEmit(StateSingletons.takeFloorEvent)
            } else {
                events.tryEmit(StateSingletons.successEvent)
            }
        }
    }

    override fun onError(error: CallError) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("ProbeCallManager", "releaseMediaBurst"),
            "PROBE",
            "Error Releasing Media Burst: error = $error"
        )
        // tryEmit never suspends; with DROP_LATEST, a full buffer drops this event.
        manager.events.tryEmit(StateSingletons.failEvent)
    }
}
