/*
 * Reports the outcome of requesting a media burst: a success is only logged, and floor events come
 * from the floor listener instead, while an error emits failEvent on the manager's flow.
 */
package app.probe

import app.state.StateSingletons

import android.util.Pair

import com.dormeren.smartms.lib.core.api.call.CallError
import com.dormeren.smartms.lib.core.api.call.CompletionCallback
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.network.voip.STWVCall

internal class MediaBurstRequestCallback(private val manager: ProbeCallManager) : CompletionCallback {

    /**
     * No event here; a grant arrives separately as voip.ptt.floor.granted, which
     * ProbeEventListener maps to releaseFloorEvent.
     */
    override fun onCompletion(vCall: STWVCall) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("ProbeCallManager", "requestMediaBurst"),
            "PROBE",
            "Success requesting Media Burst"
        )
    }

    override fun onError(error: CallError) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("ProbeCallManager", "requestMediaBurst"),
            "PROBE",
            "Error requesting Media Burst: error = $error"
        )
        // A failed request emits failEvent (floor unavailable), so collectors learn that the floor was not
        // obtained.
        manager.events.tryEmit(StateSingletons.failEvent)
    }
}
