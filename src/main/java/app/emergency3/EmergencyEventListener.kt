/*
 * Turns STWEvent notifications into updates of the emergency UI state held on EmergencyViewModel.
 * One listener class serves four event streams, picked by the id given at construction. Id 0
 * handles emergency calls, 1 ambient listening, 2 alerts, and any other id handles direct-mode
 * events. Each branch changes the matching mutable state field on the view model, sometimes
 * reading configuration from the repository or the STW APIs. It then publishes a copy of that
 * state to the matching flow, so the published value is a different object from the one later
 * events change in place.
 */
package app.emergency3

import android.util.Pair
import app.coroutine.ops.EmergencyRepository
import app.emergency.state.DefaultEmergencyState
import app.emergency.state.EmergencyAmbientListeningState
import app.emergency.state.EmergencyCustomAlertState
import app.emergency.state.EmergencyState
import app.emergency.state.EmergencyStandardAlertState
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.emergency.STWEmergencyApi
import com.dormeren.smartms.lib.core.api_ktx.emergency.events.EmergencyEvents
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.api_ktx.events.STWEventListener

/**
 * The id is fixed for the life of the instance. Each subscription therefore needs its own listener
 * built with the id for its stream.
 */
class EmergencyEventListener(
    val viewModel: EmergencyViewModel,
    val id: Int
) : STWEventListener<STWEvent> {

    override fun onEvent(event: STWEvent) {
        val viewModel = viewModel
        when (id) {
            0 -> {
                STWLoggerHelper.LOGGER.d(Pair.create("EmergencyViewModel", "subscribeOnEmergencyCall"),
                    "EMERGENCY", "handle event $event ${event.type}")
                // Each use casts the view model's repository to EmergencyRepository. That cast
                // throws if the repository is any other type.
                val emergencyRepository = viewModel.repository

                when (event) {
                    is EmergencyEvents.EmergencyCallEvents -> {
                        STWLoggerHelper.LOGGER.d(Pair.create("EmergencyViewModel", "handleEmergencyCallEvents"),
                            "EMERGENCY", "Handle emergency call events")
                        when (event) {
                            is EmergencyEvents.EmergencyCallEvents.EmergencyStateChanged -> {
                                STWLoggerHelper.LOGGER.d(Pair.create("EmergencyViewModel", "handleEmergencyCallEvents"),
                                    "EMERGENCY", "on emergency call state changed ${event.state}")
                                // Any nonzero call state turns blinking on and only state 0 turns
                                // it off. For example, state 2 gives isBlinking = true.
                                viewModel._emergencyCallState.isBlinking = event.state != 0
                            }
                            is EmergencyEvents.EmergencyCallEvents.EmergencyChannelSessionUpdated -> {
                                STWLoggerHelper.LOGGER.d(Pair.create("EmergencyViewModel", "handleEmergencyCallEvents"),
                                    "EMERGENCY", "on emergency channel session updated ${event.param}")

                                // A channel session update replaces the whole call state object
                                // with fresh configuration from the repository. Flags set earlier
                                // on the old object, such as isBlinking, are not carried over.
                                viewModel._emergencyCallState = (emergencyRepository as EmergencyRepository).getEmergencyCallConfiguration()
                            }
                        }
                        viewModel._emergencyCallState = viewModel._emergencyCallState
                    }

                    else -> {
                        // Events that are not call events are matched by their type string. The
                        // cast below assumes this type string always arrives as an
                        // EmergencyFeaturesChanged event; any other class would make it throw.
                        when (event.type) {
                            "emergency.call.features.changed" -> {
                                val featureEnabled = (event as EmergencyEvents.EmergencyFeaturesChanged).enabled
                                STWLoggerHelper.LOGGER.d(Pair.create("EmergencyViewModel",
                                    "onEmergencyCallFeatureChanged"), "EMERGENCY",
                                    "handle on emergency call feature changed")
                                val isOutgoingCalls =
                                    STWCallManager.getInstance().outgoingEmergencyCalls().isNotEmpty()
                                val isDirectModeActive = STWCallApi.isDirectModeActive()

                                // The call is allowed only when the feature is enabled and direct
                                // mode is off. For example, enabled = true with direct mode active
                                // gives isAllowed = false.
                                viewModel._emergencyCallState.isAllowed = featureEnabled && !isDirectModeActive
                                // Blinking needs both the enabled feature and at least one
                                // outgoing emergency call known to STWCallManager. With no
                                // outgoing calls, blinking stays off even when the feature is
                                // enabled.
                                viewModel._emergencyCallState.isBlinking = isOutgoingCalls && featureEnabled
                                STWLoggerHelper.LOGGER.d(Pair.create("EmergencyViewModel",
                                    "onEmergencyCallFeatureChanged"), "EMERGENCY",
                                    "emergency call feature changed : isAllowed : " + featureEnabled
                                            + ", isBlinking : " + viewModel._emergencyCallState.isBlinking)
                                viewModel._emergencyCallState = viewModel._emergencyCallState
                            }
                        }
                    }
                }
                // This runs for every event in branch 0, including unmatched type strings. For
                // those, the unchanged state is published again as a new copy.
                val callState = viewModel._emergencyCallState.copy()
                viewModel._emergencyCallStateFlow.value = (callState)
            }
            1 -> {
                STWLoggerHelper.LOGGER.d(Pair.create("EmergencyViewModel", "subscribeFor"),
                    "EMERGENCY", "handle event $event")

                when (event) {
                    is EmergencyEvents.EmergencyAmbientListeningEvents -> {
                        STWLoggerHelper.LOGGER.d(Pair.create("EmergencyViewModel", "handleEmergencyAmbientListeningEvents"),
                            "EMERGENCY", "Handle emergency ambient listening events")
                        when (event) {
                            is EmergencyEvents.EmergencyAmbientListeningEvents.EmergencyStateChanged -> {
                                STWLoggerHelper.LOGGER.d(Pair.create("EmergencyViewModel", "handleEmergencyAmbientListeningEvents"),
                                    "EMERGENCY", "on ambient listening state changed state = ${event.state}")
                                // Here the test is reversed from the call branch. Only state 0
                                // makes ambient listening visible, and any other state hides it.
                                viewModel._emergencyAmbientListeningState.isVisible = event.state == 0
                            }
                            is EmergencyEvents.EmergencyAmbientListeningEvents.EmergencyAmbientListeningOffStatus -> {
                                STWLoggerHelper.LOGGER.d(Pair.create("EmergencyViewModel", "handleEmergencyAmbientListeningEvents"),
                                    "EMERGENCY", "handle emergency off status ambient listening")
                                // An off type of 1 always hides the control. Any other off type
                                // makes it visible exactly when the feature is currently allowed.
                                viewModel._emergencyAmbientListeningState.isVisible =
                                    if (event.emergencyOffType == 1) false else viewModel._emergencyAmbientListeningState.isAllowed
                            }
                        }
                        viewModel._emergencyAmbientListeningState = viewModel._emergencyAmbientListeningState
                    }

                    else -> {
                        when (event.type) {
                            "emergency.ambient.features.changed" -> {
                                val featureEnabled = (event as EmergencyEvents.EmergencyFeaturesChanged).enabled
                                STWLoggerHelper.LOGGER.d(Pair.create("EmergencyViewModel",
                                    "onEmergencyAmbientListeningFeatureChanged"), "EMERGENCY",
                                    "Handle emergency ambient listening feature changed")
                                viewModel._emergencyAmbientListeningState.isAllowed = featureEnabled
                                // Visibility needs the enabled feature and an outgoing ambient
                                // listening call in the repository. For example, enabled with no
                                // such call gives allowed = true and visible = false.
                                viewModel._emergencyAmbientListeningState.isVisible = featureEnabled &&
                                        (viewModel.repository as EmergencyRepository).existOutgoingAmbientListeningCall()
                                STWLoggerHelper.LOGGER.d(Pair.create("EmergencyViewModel",
                                    "onEmergencyAmbientListeningFeatureChanged"), "EMERGENCY",
                                    "emergency ambient listening allowed = " + featureEnabled
                                            + " , visible : " + viewModel._emergencyAmbientListeningState.isVisible + " ")
                                // The static copy helper swaps the field for a new instance, so
                                // the object changed above is no longer the one the view model
                                // holds.
                                viewModel._emergencyAmbientListeningState = EmergencyAmbientListeningState.copy(viewModel._emergencyAmbientListeningState)
                            }
                        }
                    }
                }
                STWLoggerHelper.LOGGER.d(Pair.create("EmergencyViewModel", "subscribeOnEmergencyAmbientListeningAsFlow"),
                    "EMERGENCY", "ambient listening state : " + viewModel._emergencyAmbientListeningState)
                // Reset first so the current state is emitted again
                viewModel._emergencyAmbientListeningStateFlow.value = EmergencyAmbientListeningState(false, false, false)
                // This publishes a copy of the accumulated state, so later in-place changes to the
                // view model's field do not alter the published object.
                viewModel._emergencyAmbientListeningStateFlow.value = EmergencyAmbientListeningState.copy(viewModel._emergencyAmbientListeningState)
            }
            2 -> {
                STWLoggerHelper.LOGGER.d(Pair.create("EmergencyViewModel", "subscribeFor"),
                    "EMERGENCY", "handle event $event")

                when (event) {
                    is EmergencyEvents.EmergencyAlertEvents -> {
                        STWLoggerHelper.LOGGER.d(Pair.create("EmergencyViewModel", "handleEmergencyAlertEvents"),
                            "EMERGENCY", "handle emergency alert event")
                        // alertState refers to the view model's current object. The assignments
                        // below change it in place until it is replaced by its copy after the
                        // inner when.
                        val alertState = viewModel._emergencyAlertState
                        when (event) {
                            is EmergencyEvents.EmergencyAlertEvents.EmergencyStateChanged -> {
                                STWLoggerHelper.LOGGER.d(Pair.create("EmergencyViewModel", "handleEmergencyAlertEvents"),
                                    "EMERGENCY", "on emergency configuration state changed ${event.state}")
                                alertState.emergencyState = event.state
                            }
                            is EmergencyEvents.EmergencyAlertEvents.EmergencyAlertOffStatus -> {
                                STWLoggerHelper.LOGGER.d(Pair.create("EmergencyViewModel", "handleEmergencyOffStatus"),
                                    "EMERGENCY", "handle emergency off status (alert)")
                                val threadId = event.threadId
                                // Off-status events count only for the current emergency thread.
                                // For any other threadId, the emergency state is left as it was.
                                if (threadId == STWEmergencyApi.getCurrentEmergencyThread()) {
                                    // An off type of 1 forces state 0. Any other off type reads
                                    // the current message state back from STWEmergencyApi.
                                    alertState.emergencyState = if (event.emergencyOffType != 1)
                                        STWEmergencyApi.getEmergencyMessageState() else 0
                                }
                            }
                            else -> {
                                STWLoggerHelper.LOGGER.d(Pair.create("EmergencyViewModel", "handleEmergencyAlertEvents"),
                                    "EMERGENCY", "unhandled event")
                            }
                        }
                        viewModel._emergencyAlertState = alertState.copy()
                    }

                    else -> {
                        when (event.type) {
                            "emergency.message.features.changed" -> {
                                val featureEnabled = (event as EmergencyEvents.EmergencyFeaturesChanged).enabled
                                STWLoggerHelper.LOGGER.d(Pair.create("EmergencyViewModel",
                                    "onEmergencyAlertFeatureChanged"), "EMERGENCY",
                                    "emergency alert allowed $featureEnabled")
                                val newState: EmergencyState
                                if (featureEnabled) {
                                    val alertMode = STWEmergencyApi.getConfiguredEmergencyMessageType()
                                    STWLoggerHelper.LOGGER.d(Pair.create("EmergencyViewModel",
                                        "onEmergencyAlertFeatureChanged"), "EMERGENCY",
                                        "emergencyAlertMode = $alertMode")
                                    // Alert mode 1 builds a standard alert state from the
                                    // inactivity delay, and mode 2 builds a custom alert state
                                    // from the message delay. Every other mode falls back to the
                                    // shared DefaultEmergencyState.INSTANCE.
                                    newState = when (alertMode) {
                                        1 -> {
                                            val inactivityDelay = STWEmergencyApi.getStartEmergencyMessageInactivityDelay()
                                            STWLoggerHelper.LOGGER.d(Pair.create("EmergencyViewModel",
                                                "onEmergencyAlertFeatureChanged"), "EMERGENCY",
                                                "emergencyStandardInactivityDelay = $inactivityDelay")
                                            EmergencyStandardAlertState(inactivityDelay, 0)
                                        }
                                        2 -> {
                                            val messageDelay = STWEmergencyApi.getCustomEmergencyMessageDelay()
                                            STWLoggerHelper.LOGGER.d(Pair.create("EmergencyViewModel",
                                                "onEmergencyAlertFeatureChanged"), "EMERGENCY",
                                                "emergencyMessageDelay = $messageDelay")
                                            EmergencyCustomAlertState(messageDelay, 0)
                                        }
                                        else -> DefaultEmergencyState.INSTANCE
                                    }
                                } else {
                                    STWLoggerHelper.LOGGER.d(Pair.create("EmergencyViewModel",
                                        "onEmergencyAlertFeatureChanged"), "EMERGENCY",
                                        "EmergencyAlertUIState is OFF")
                                    // When the feature is disabled, the shared default instance is
                                    // used whatever mode is configured. The writes below then land
                                    // on that shared object.
                                    newState = DefaultEmergencyState.INSTANCE
                                }
                                // Carry the previous state over to the new alert mode
                                newState.emergencyState = viewModel._emergencyAlertState.emergencyState
                                // The filter is carried over along with emergencyState, so
                                // switching the alert mode keeps both values from the previous
                                // state object.
                                newState.filter = viewModel._emergencyAlertState.filter
                                viewModel._emergencyAlertState = newState
                            }
                        }
                    }
                }
                STWLoggerHelper.LOGGER.d(Pair.create("EmergencyViewModel", "subscribeFor"),
                    "EMERGENCY", "emergencyAlertUIState changes : " + viewModel._emergencyAlertState)
                // Both the event branches and unmatched type strings end here, so every event in
                // branch 2 republishes a copy of the alert state.
                viewModel._emergencyAlertStateFlow.value = viewModel._emergencyAlertState.copy()
            }
            else -> {
                STWLoggerHelper.LOGGER.d(Pair.create("EmergencyViewModel", "subscriberOnDirectModeActivation"),
                    "EMERGENCY", "handle event ${event.type}")
                // A direct-mode start disallows the emergency call at once, without asking the
                // repository. Every other event type in this branch reloads the full call
                // configuration from the repository instead.
                if (event.type == "direct.mode.service.started") {
                    viewModel._emergencyCallState.isAllowed = false
                } else {
                    viewModel._emergencyCallState = (viewModel.repository as EmergencyRepository).getEmergencyCallConfiguration()
                }
                val callState = viewModel._emergencyCallState.copy()
                viewModel._emergencyCallStateFlow.value = (callState)
            }
        }
    }
}
