package com.dormeren.smartms.voip.view

import app.flow.dispatch.BooleanStateFlow
import flow.ContactBottomBarBinding
import flow.stateOf
import com.dormeren.smartms.voip.model.ChannelPttButtonState

/**
 * Fields without defaults must all be supplied, including channelTailTimeDuration, which is
 * declared last. The defaulted flows start as false, except amOnlyActiveUser, which starts true.
 * isDirectModeActive is a var, so it can be reassigned after creation and is left out of
 * copy-based updates unless passed.
 */
data class VoipChannelItemUIFlow(
    val channelID: String,
    val iAmDispatcher: BooleanStateFlow,
    val isMultipleChannel : BooleanStateFlow,
    val lastActivationEndDateFormatted : (Any?) -> Unit,
    val pttUiData: BooleanStateFlow?,
    val pttUiEvents: BooleanStateFlow?,
    val sessionUiEvents: BooleanStateFlow?,
    val participantUIState: ContactBottomBarBinding?,
    val onTouch: ((Any?) -> Unit)?,
    val onClickInstantReplay: (() -> Unit?)?,
    val isTheActiveCall: BooleanStateFlow?,
    val iAmChannelEmergencyInitiator: ((Any?) -> Unit)?,
    val participant: BooleanStateFlow? = null,
    val isLargeGroup: BooleanStateFlow? = stateOf(false),
    val isEmergency: BooleanStateFlow? = stateOf(false),
    val amOnlyActiveUser: BooleanStateFlow? = stateOf(true),
    val isDenyToTransmit: BooleanStateFlow? = stateOf(false),
    var isDirectModeActive: BooleanStateFlow? = stateOf(false),
    val pttButtonsStateFlow: BooleanStateFlow? = stateOf(ChannelPttButtonState()),
    val channelTailTimeDuration: ContactBottomBarBinding?
)
