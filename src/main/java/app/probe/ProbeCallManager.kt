package app.probe

import android.content.Context
import android.util.Pair

import app.state.StateSingletons

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle
import com.dormeren.smartms.lib.core.api_ktx.events.Disposable
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

internal class ProbeCallManager(private val context: Context) {

    internal var state: CallState = CallState.CALL_ENDED
    internal var probeActive: Boolean = true

    private val description = "Probe Test"

    internal var pttCall: STWPTTCall? = null

    /**
     * With replay 1 and 2 extra buffer slots, tryEmit never suspends, and while slow collectors
     * fill the buffer the newest events are dropped.
     */
    val events = MutableSharedFlow<StateSingletons>(1, 2, BufferOverflow.DROP_LATEST)

    val eventsFlow: SharedFlow<StateSingletons> = events.asSharedFlow()

    /**
     * Resets the first-release flag before starting, so the first floor release of this call is
     * reported separately.
     */
    internal suspend fun triggerCall(msisdn: String, domain: String) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("ProbeCallManager", "triggerCall"),
            "PROBE",
            "Starting call: msisdn = $msisdn@$domain"
        )
        probeActive = true
        val list = listOf(STWRecipientSingle(msisdn, domain))
        // The floor is asked with the invite, so the first floor release of the call comes before
        // the scenario requests the floor itself.
        val result = STWCallApi.startPTTCall(
            context, list, description, floorRequestOnInvite = true
        )

        when (result) {
            is ApiResult.Success<*> -> {
                // The state and pttCall are set before subscribing, so the filters can match
                // events against this call's session id from the start.
                state = CallState.CALL_ONGOING
                pttCall = result.data as STWPTTCall?
                STWLoggerHelper.LOGGER.d(
                    Pair.create("ProbeCallManager", "triggerCall"),
                    "PROBE",
                    "Success starting call: pttCall = $pttCall"
                )

                // This session listener uses kind 1 and is paired with filter kind 0, and both
                // select session state events.
                val sessionListener = ProbeEventListener(this, 1)
                val sessionDisposable: Disposable = STWCallApi.subscribeFor(
                    arrayOf(
                        "voip.session.state_calling",
                        "voip.session.state_incall",
                        "voip.session.state_reconnecting",
                        "voip.session.state_onhold",
                        "voip.session.state_stopped"
                    ),
                    CallEventFilter(this, 0),
                    sessionListener
                )

                // This floor listener uses kind 0 and is paired with filter kind 1, and both
                // select floor events.
                val floorListener = ProbeEventListener(this, 0)
                val floorDisposable: Disposable = STWCallApi.subscribeFor(
                    arrayOf(
                        "voip.ptt.floor.granted",
                        "voip.ptt.floor.denied",
                        "voip.ptt.floor.taken",
                        "voip.ptt.floor.revoked",
                        "voip.ptt.floor.release_ok"
                    ),
                    CallEventFilter(this, 1),
                    floorListener
                )

                // Subscriptions are kept so they can be disposed later, and each successful call
                // adds two more.
                disposables.addAll(arrayOf(sessionDisposable, floorDisposable))
                // The call started event (scheduleHangupEvent) is emitted only after both subscriptions exist.
                events.tryEmit(StateSingletons.scheduleHangupEvent)
            }
            is ApiResult.Error<*> -> {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("ProbeCallManager", "triggerCall"),
                    "PROBE",
                    "Error triggering call: ${result.error}"
                )
                // A failed start emits the call ended event (abortEvent). The state keeps its previous value and pttCall
                // is not cleared.
                events.tryEmit(StateSingletons.abortEvent)
            }
        }
    }

    /**
     * This is declared after triggerCall, but it is initialised during construction, so it is
     * ready before any call.
     */
    val disposables = mutableListOf<Disposable>()

    /**
     * Ends the probe call: the event subscriptions are disposed and cleared, the PTT call is
     * stopped when one is set, and the state goes back to CALL_ENDED.
     */
    internal fun stopCall() {
        disposables.forEach { it.dispose() }
        disposables.clear()
        pttCall?.let { STWCallApi.stopCall(context, it) }
        state = CallState.CALL_ENDED
        pttCall = null
    }
}
