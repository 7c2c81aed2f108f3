/*
 * Maps the floor and session events of the current probe call onto the manager's state and event
 * flow. ProbeCallManager.triggerCall registers two instances, kind 0 for floor events and kind 1
 * for session events. Each sits behind a CallEventFilter that passes only events whose session id
 * matches the manager's pttCall. A floor grant emits releaseFloorEvent, a release emits
 * takeFloorEvent or successEvent, and a taken, denied or revoked floor emits failEvent. Session
 * events update CallState or emit failEvent or abortEvent.
 */
package app.probe

import android.util.Pair

import app.state.StateSingletons

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.events.SessionStoppedEvent
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.api_ktx.events.STWEventListener

// kind 0 handles floor events, any other kind handles session state events
internal class ProbeEventListener(
    private val manager: ProbeCallManager,
    private val kind: Int
) : STWEventListener<STWEvent> {

    // region STWEventListener implementation
    override fun onEvent(event: STWEvent) {
        if (kind == 0) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("ProbeCallManager", "pocEventListener"),
                "PROBE",
                "pocEvent = ${event.type}"
            )
            // Types not listed here are ignored and emit nothing.
            when (event.type) {
                "voip.ptt.floor.release_ok" -> {
                    // The first release after a call starts reports takeFloorEvent, and
                    // clearing the flag makes every later release report successEvent.
                    if (manager.probeActive) {
                        manager.probeActive = false
                        manager.events.tryEmit(StateSingletons.takeFloorEvent)
                    } else {
                        manager.events.tryEmit(StateSingletons.successEvent)
                    }
                }
                "voip.ptt.floor.granted" -> {
                    // Only an event is emitted here; probeActive and state are left untouched.
                    manager.events.tryEmit(StateSingletons.releaseFloorEvent)
                }
                "voip.ptt.floor.taken", "voip.ptt.floor.denied", "voip.ptt.floor.revoked" -> {
                    // The floor going to someone else, being refused or being withdrawn are all
                    // reported the same way.
                    manager.events.tryEmit(StateSingletons.failEvent)
                }
            }
        } else {
            STWLoggerHelper.LOGGER.d(
                Pair.create("ProbeCallManager", "sessionEventListener"),
                "PROBE",
                "sessionEvent = ${event.type}"
            )
            // state_stopped does not reset state; only stopCall sets CALL_ENDED.
            when (event.type) {
                "voip.session.state_calling" -> {
                    manager.state = CallState.CALL_ONGOING
                }
                "voip.session.state_incall" -> {
                    manager.state = CallState.IN_CALL
                }
                "voip.session.state_onhold", "voip.session.state_reconnecting" -> {
                    // A held or reconnecting session counts as a failure but leaves state
                    // unchanged.
                    manager.events.tryEmit(StateSingletons.failEvent)
                }
                "voip.session.state_stopped" -> {
                    // This relies on state_stopped events being SessionStoppedEvent; any other
                    // type makes the cast throw.
                    val stoppedEvent = event as SessionStoppedEvent
                    // a stop with reason 9 does not end the probe call
                    val rttTransfer = stoppedEvent.reason == 9
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("ProbeCallManager", "sessionEventListener"),
                        "PROBE",
                        "SESSION_STOPPED: reason = ${stoppedEvent.reason}"
                    )
                    // Any stop reason other than 9 emits abortEvent (call ended).
                    if (!rttTransfer) manager.events.tryEmit(StateSingletons.abortEvent)
                }
            }
        }
    }
    // endregion

}
