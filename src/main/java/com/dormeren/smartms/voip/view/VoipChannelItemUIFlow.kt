/*
 * Bundles, for one voice channel, the streams and callbacks a list item needs to show
 * push-to-talk, call, participant, emergency and dispatcher state. Most values are StateFlows, so
 * a view can read the current value and collect later changes. Many fields are nullable, so
 * consumers must handle their absence.
 */
package com.dormeren.smartms.voip.view

import app.callstate.ParticipantEvent
import app.callstate.Signal
import app.ptt3.PttUiData
import app.callstate.CallState
import com.dormeren.smartms.voip.model.ChannelPttButtonState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import viewholders.UiParticipant

/**
 * Default arguments are evaluated on each construction, so every instance built without them gets
 * its own MutableStateFlow. Equality compares lambdas and flows by reference.
 * channelTailTimeDuration has no default and follows defaulted parameters, so callers that skip
 * those defaults must pass it by name.
 */
data class VoipChannelItemUIFlow(
    val channelID: String,
    val iAmDispatcher: StateFlow<Boolean>,
    val isMultipleChannel : StateFlow<Boolean>,
    val lastActivationEndDateFormatted : suspend () -> String?,
    val pttUiData: StateFlow<PttUiData>?,
    val pttUiEvents: StateFlow<Signal?>?,
    val sessionUiEvents: StateFlow<CallState?>?,
    val participantUIState: StateFlow<ParticipantEvent>?,
    val onTouch: ((Any?) -> Unit)?,
    val onClickInstantReplay: (() -> Unit)?,
    val isTheActiveCall: StateFlow<Boolean>?,
    val iAmChannelEmergencyInitiator: (suspend () -> Boolean)?,
    val participant: StateFlow<List<UiParticipant>>? = null,
    val isLargeGroup: StateFlow<Boolean>? = MutableStateFlow(false),
    val isEmergency: StateFlow<Boolean>? = MutableStateFlow(false),
    val amOnlyActiveUser: StateFlow<Boolean>? = MutableStateFlow(true),
    val isDenyToTransmit: StateFlow<Boolean>? = MutableStateFlow(false),
    var isDirectModeActive: StateFlow<Boolean>? = MutableStateFlow(false),
    val pttButtonsStateFlow: StateFlow<ChannelPttButtonState>? = MutableStateFlow(ChannelPttButtonState()),
    val channelTailTimeDuration: Flow<*>?
)
