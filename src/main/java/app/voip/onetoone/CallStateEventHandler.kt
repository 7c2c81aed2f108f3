/*
 * Turns one VoIP session event into a new call UI state on the repository. handle() is the single
 * entry point. Started and incall events first recompute whether this user is the only active one.
 * Then, only while the repository has a current call, the event type picks a CallState. That state
 * is written to sessionUiState before the repository is notified and the missed count is updated
 * from the same value. Without a current call, the UI state is left unchanged.
 */
package app.voip.onetoone

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.events.SessionStoppedEvent
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import app.callstate.CallState
import app.callstate.Calling
import app.callstate.InCall
import app.callstate.Paused
import app.callstate.Ringing2
import app.callstate.Stopped

// Maps one VoIP session event onto the repository's call UI state.
internal class CallStateEventHandler(
    private val event: STWEvent,
    private val repository: CallStateRepository,
    private val context: Context
) {

    fun handle() {
        STWLoggerHelper.LOGGER.i(Pair.create("CallStateRepositoryImp", "subscribeToSessionEvents"), "VOIP", "eventType: ${event.type}")
        when(event.type) {
            "voip.session.state_started", "voip.session.state_incall" -> repository.computeAmTheOnlyActiveUser()
        }
        // Stays null for event types not listed below, so such events set sessionUiState to null.
        var sessionEvent: CallState? = null
        repository.currentCall?.also { session ->
            when(event.type) {
                "voip.session.state_connected", "voip.session.state_reconnecting" -> sessionEvent = CallStateRepository.toSessionState(repository)
                "voip.session.state_calling", "voip.session.state_started" -> sessionEvent = Calling(
                    session.participantNames,
                    session.callTransferor != null,
                    session.isReconnecting)
                "voip.session.state_onhold" -> {
                    // The hold flag is written before toSessionState is given the repository.
                    repository.onHold = true
                    sessionEvent = CallStateRepository.toSessionState(repository)
                }
                "voip.session.state_resumed" -> {
                    // Reads the hold state back from the session instead of assuming false, so a
                    // resume that leaves the session on hold keeps onHold true.
                    repository.onHold = repository.currentCall?.isSessionOnHold == true
                    sessionEvent = CallStateRepository.toSessionState(repository)
                }
                "voip.session.state_incall" ->
                    sessionEvent = InCall(
                        session.isReconnecting,
                        session.isSessionOnHold)
                "voip.session.state_ringing" -> {
                    val transferInformation = session.callTransferorParticipant?.displayName
                    session
                        .callerParticipant.run {
                            // A caller with no display name is shown by its identifier.
                            val userName = displayName ?: identifier
                            sessionEvent = Ringing2(transferInformation, session.isReconnecting,
                                callerName = userName,
                                isCallIn = session.isCallIn
                            )
                        }
                }
                "voip.session.state_answered_from_other_device" -> sessionEvent = Paused.INSTANCE
                "voip.session.state_stopped" -> {
                    STWLoggerHelper.LOGGER.i(Pair.create("CallStateRepositoryImp", "onSessionEvent"), "VOIP", "canNotifyStoppedEvent = ${repository.isSessionSupported()}")
                    // When sessions are not supported, sessionEvent stays null and the UI state is
                    // cleared.
                    if (repository.isSessionSupported()) {
                        // Assumes every event with this type is a SessionStoppedEvent; any other
                        // STWEvent throws ClassCastException here.
                        val sessionStoppedEvent = event as SessionStoppedEvent
                        sessionEvent = Stopped(sessionStoppedEvent.reason)
                    }
                }
            }
            // The state is stored first, so updateMissedCount reads this event's state and not the
            // previous one.
            repository.sessionUiState.value = sessionEvent
            repository.onSessionEvent(context, event.type)
            repository.updateMissedCount(repository.sessionUiState.value)
        }
    }
}
