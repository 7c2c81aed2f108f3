/*
 * Decides what a hardware PTT key event does to the current calls, and whether a floor request in
 * the configured channel may go ahead. handlePttKey reads the live call lists from STWCallApi for
 * event types 1 and 2. It then accepts, rejects, resumes, hangs up or takes the floor, and returns
 * whether the event was consumed. canTakeFloor only reads call state. Neither function keeps state
 * of its own, so each answer reflects the call registries at the moment of the call.
 */
package de

import android.content.Context
import android.util.Pair
import app.call4.StopIncomingAmbientListeningCallUseCase
import logging.LogHelper
import app.main.HardwareButtonModeManager
import app.notify2.CallsMainManager
import app.util.VoipCallUtil
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.network.voip.FloorControlChannel
import com.dormeren.smartms.lib.core.network.voip.STWAmbientListeningCall
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.lib.jitsi.JitsiMeetManager
import com.dormeren.smartms.voip.service.VoipMainManager

object PttKeyHandler {
    /**
     * Returns true when the event was acted on or deliberately consumed, and false when nothing
     * applied, including any event type other than 1 or 2. userConfiguredChannel is a bare name
     * that gets the "group:" prefix for lookup.
     */
    fun handlePttKey(
        hardwareEventType: Int,
        context: Context,
        userConfiguredChannel: String?,
        isConnectedChannelIsPTT: Boolean,
    ): Boolean {
        return when (hardwareEventType) {
            1 -> {
                // Ringing calls (status 1) take priority over ongoing ones; if any exist, this
                // branch returns true whether or not the call was actually accepted.
                val ringingCalls = STWCallApi.getAllCallsWithStatus(1)
                if (ringingCalls.isNotEmpty()) {
                    val existOngoingCellularCall = STWCallApi.existOngoingCellularCall()
                    // When the Jitsi meeting setting is off, the conference check is skipped and
                    // counts as false, so only a cellular call or another VoIP app recording can
                    // block acceptance.
                    val existOngoingConferenceCall = if (!LogHelper.readBoolean(R.string.jitsi_meeting)) {
                        STWLoggerHelper.LOGGER.w(Pair.create("JitsiRepoImpl", "existOngoingConferenceCall"), "VIDEO_CONFERENCING", "Jitsi Meeting config is disabled !")
                        false
                    } else {
                        JitsiMeetManager.getInstance().existOngoingConferenceCall()
                    }
                    val isRecordingVoipCall = VoipMainManager.existOtherVoipCallApplicationsRecording()
                    STWLoggerHelper.LOGGER.d(Pair.create("HardwareUtilKt", "handlePttClickFromXCOMM"), "HARDWARE", "existOngoingCellularCall = $existOngoingCellularCall, existOngoingConferenceCall = $existOngoingConferenceCall")
                    if (existOngoingCellularCall || existOngoingConferenceCall || isRecordingVoipCall) {
                        STWLoggerHelper.LOGGER.w(Pair.create("HardwareUtilKt", "handlePttClickFromXCOMM"), "HARDWARE", "Do not accept incoming call because exist cellular or conference call")
                    } else {
                        STWLoggerHelper.LOGGER.i(Pair.create("HardwareUtilKt", "handlePttClickFromXCOMM"), "HARDWARE", "accept ringing call")
                        // If CallsMainManager already has a current call, DTMF 2 is sent to it
                        // instead of answering; otherwise the first ringing call in the list is
                        // accepted.
                        if (CallsMainManager.hasCurrentCall()) {
                            CallsMainManager.sendDtmf(2)
                        } else {
                            STWCallApi.acceptCall(context, ringingCalls.first())
                        }

                    }
                    true
                } else {
                    // With nothing ringing, the key hangs up instead; this return exits
                    // handlePttKey directly, and an empty VoIP call list gives false.
                    val ongoingCalls = STWCallApi.getAllVoipCalls()
                    return if (ongoingCalls.isEmpty()) {
                        false
                    } else {
                        (   if (ongoingCalls.size == 1) {
                            ongoingCalls.first()
                            } else {
                            ongoingCalls.firstOrNull { !it.iAmOnHold() }
                            }
                        )?.let {
                            // Type 7 calls never reach stopCall: an outgoing one is left running
                            // and the key reports false, while an incoming one goes through the
                            // ambient listening use case. The cast relies on type 7 calls being
                            // STWAmbientListeningCall.
                            if (it.getCurrentCallType() == 7) {
                                if (it.isSessionOutgoing) {
                                    STWLoggerHelper.LOGGER.d(Pair.create("HardwareUtilKt", "handlePttClickFromXCOMM"), "HARDWARE", "DO NOT STOP outgoing ambient listening call !")
                                    return false
                                } else {
                                    StopIncomingAmbientListeningCallUseCase.rejectOrHangUpCall(context, it as STWAmbientListeningCall)
                                    STWLoggerHelper.LOGGER.i(Pair.create("HardwareUtilKt", "handlePttClickFromXCOMM"), "HARDWARE", "hang up on incoming ambient listening call")
                                    return true
                                }
                            }
                            STWCallApi.stopCall(context, it)
                            STWLoggerHelper.LOGGER.i(Pair.create("HardwareUtilKt", "handlePttClickFromXCOMM"), "HARDWARE", "hang up on ongoing call")
                            true
                        } ?: run {
                            STWLoggerHelper.LOGGER.i(Pair.create("HardwareUtilKt", "handlePttClickFromXCOMM"), "HARDWARE", "no active call to hang up")
                            false
                        }
                }
                }
            }

            2 -> {
                val ringingCalls = STWCallApi.getAllCallsWithStatus(1)
                if (ringingCalls.isNotEmpty()) {
                    STWLoggerHelper.LOGGER.i(Pair.create("HardwareUtilKt", "handlePTTDown"), "HARDWARE", "reject ringing call")
                    // Only the first ringing call is handled. If CallsMainManager has a current
                    // call, that call is resumed; a type 7 call goes to the ambient listening use
                    // case; any other call is refused with reason 2, which requires it to be an
                    // STWVCall.
                    if (CallsMainManager.hasCurrentCall()) {
                        CallsMainManager.resumeCurrentCall()
                    } else if (ringingCalls.first().getCurrentCallType() == 7) {
                        StopIncomingAmbientListeningCallUseCase.rejectOrHangUpCall(context, ringingCalls.first() as STWAmbientListeningCall)
                        STWLoggerHelper.LOGGER.i(Pair.create("HardwareUtilKt", "handlePttClickFromXCOMM"), "HARDWARE", "reject incoming ambient listening call")
                    } else {
                        STWCallApi.refuseVoipCall(MainApplication.context, ringingCalls.first() as STWVCall, 2)
                    }
                    true
                } else if (!isConnectedChannelIsPTT) {
                    STWLoggerHelper.LOGGER.w(Pair.create("HardwareUtilKt", "handlePTTDown"), "HARDWARE", "no need to take the floor on ongoing PTT call")
                    true
                } else {
                    // first priority of taking the floor is to get already ongoing ptt call if exist
                    STWCallApi.allPTTCalls().find { (it as? STWPTTCall)?.isChannel != true && !it.iAmOnHold() }?.let {
                        STWLoggerHelper.LOGGER.i(Pair.create("HardwareUtilKt", "handlePTTDown"), "HARDWARE", "take the floor on ongoing PTT call")
                        HardwareButtonModeManager.checkAndPerformPttAction(it.sessionIdentifier, false, true, 0)
                        true
                    } ?: userConfiguredChannel?.let {
                        // Fallback to the configured channel: the result is true when
                        // "group:<name>" has no call or is on hold, and false when the channel is
                        // active; a null channel name makes the whole expression false.
                        val channel = STWCallApi.getCallWithId("group:" + it)
                        (channel == null || channel.isSessionOnHold).also { isOnHold ->
                            if (isOnHold) {
                                STWLoggerHelper.LOGGER.i(Pair.create("HardwareUtilKt", "handlePTTDown"), "HARDWARE", "configured channel is not active or onHold : do nothing !")
                            }
                        }
                    } ?: false
                }
            }

            else -> {
                false
            }
        }
    }

    /**
     * Example: with no unheld PTT call and channel "ops", it looks up "group:ops". A type 4 call
     * with floor permission and isChannelBusy false gives true; a missing call, or a type other
     * than 4 or 12, gives false. A null or empty name also gives false.
     */
    fun canTakeFloor(userConfiguredChannel: String?) : Boolean {

        // Any PTT call not on hold, of whatever kind, allows the request before the configured
        // channel is consulted.
        val connectedCalls = STWCallApi.allPTTCalls().filter { !it.isSessionOnHold }
        val existCallsOtherThanChannels = connectedCalls.isNotEmpty()

        when {
            existCallsOtherThanChannels -> {
                // user has other calls than channels
                STWLoggerHelper.LOGGER.d(Pair.create("HardwareUtilKt",
                    "checkIfCanProceedToTakeTheFloorInConfiguredChannelWithSpecificBleAccessory"), "HARDWARE",
                    "no need to check for configured channel : existCallsOtherThanChannels = $existCallsOtherThanChannels ")
                return true
            }
            userConfiguredChannel.isNullOrEmpty() -> {
                // user has no channel configured
                STWLoggerHelper.LOGGER.d(Pair.create("HardwareUtilKt",
                    "checkIfCanProceedToTakeTheFloorInConfiguredChannelWithSpecificBleAccessory"), "HARDWARE", "channel is not configured : send Floor Rejected event")
                return false
            }
            else -> {
                val pttChannelCall = STWCallApi.getCallWithId("group:" + userConfiguredChannel)

                if (pttChannelCall == null) {
                    STWLoggerHelper.LOGGER.d(Pair.create("HardwareUtilKt",
                        "checkIfCanProceedToTakeTheFloorInConfiguredChannelWithSpecificBleAccessory"), "HARDWARE", "channel is not connected : send Floor Rejected event")
                    return false
                } else {
                    // Permission is read through the type-specific class, so type 4 calls must be
                    // STWPTTCall and type 12 calls must be FloorControlChannel, or the cast
                    // throws.
                    val userHasPermissionToRequestTheFloor = when(pttChannelCall.getCurrentCallType()) {
                        4 -> (pttChannelCall as STWPTTCall).hasPermissionToRequestFloor()
                        12 -> (pttChannelCall as FloorControlChannel).hasPermissionToRequestFloor()
                        else -> false
                    }
                    // isChannelBusy is only asked when permission exists; a true answer rejects
                    // the request just as a missing permission does.
                    val isJustUserInChannel = userHasPermissionToRequestTheFloor && VoipCallUtil.isChannelBusy(pttChannelCall)
                    if (!userHasPermissionToRequestTheFloor || isJustUserInChannel) {
                        // user doesn't has permission to request floor , or user is the only one connected in the channel
                        STWLoggerHelper.LOGGER.d(Pair.create("HardwareUtilKt",
                            "checkIfCanProceedToTakeTheFloorInConfiguredChannelWithSpecificBleAccessory"), "HARDWARE",
                            "user doesn't has permission to request floor , or user is the only one connected : send Floor Rejected event")
                        return false
                    }
                    return true
                }
            }
        }
    }
}
