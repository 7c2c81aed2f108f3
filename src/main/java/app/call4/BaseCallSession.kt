/*
 * Decides whether a new call may start and readies the device for it, as the shared layer under
 * the call launchers. isAnotherCallInProgress chains the companion checks. Each check queries a
 * call manager and logs its answer before returning it. prepareCall holds the channel and
 * direct-message calls and, for one conversation state, also stops the VoIP and conference calls.
 * getMissingPermissions lists the runtime permissions still to request. getCurrentCall picks the
 * first VoIP call not on hold, after parking the outgoing ambient listening calls.
 */
package app.call4

import android.Manifest
import android.content.Context
import android.util.Pair
import app.notify2.CallsMainManager
import logging.LogHelper
import app.util.PermissionChecker
import text.StringFormatter
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.lib.jitsi.JitsiMeetManager
import com.dormeren.smartms.voip.service.VoipMainManager

abstract class BaseCallSession(
    context: Context,
    callInfo: ConversationParams,
    callback: ContactSearchCallback?,
) :
    BaseCallLauncher(context, callInfo, callback) {

    /**
     * The check has two tiers. If a cellular call, a ringing call or another app's recording
     * exists, the result is true at once. Only when none of these exist is the waiting call looked
     * up. After that the session, conference and two-call checks run in order, and || stops at the
     * first true. The final result is logged again before it is returned.
     */
    override fun isAnotherCallInProgress(): Boolean {
        var anotherCallInProgress: Boolean
        if (existCellularCall() ||
            existRingingCall() ||
            existOtherVoipCallApplicationsRecording()
        ) {
            anotherCallInProgress = true
        } else {
            val existWaitingCall = CallsMainManager.hasCurrentCall()
            STWLoggerHelper.LOGGER.i(
                Pair.create("AudioSessionImp", "existWaitingCall"), "VOIP",
                text.StringFormatter.format(existWaitingCall, "existWaitingCall: ", " ")
            )
            anotherCallInProgress =
                existWaitingCall || existSessionCalling() || existOngoingConferenceCall() || existTwoAudioCalls()
        }
        STWLoggerHelper.LOGGER.i(
            Pair.create("AudioSessionImp", "anotherCallInProgress"), "VOIP",
            text.StringFormatter.format(anotherCallInProgress, "Another call in progress: ", " ")
        )
        return anotherCallInProgress
    }

    /**
     * Final, so subclasses cannot skip putting the other calls on hold. Holding runs before the
     * conversation test. The stop steps run only when the conversation is non-null with
     * emergencyAlertState 3 and conversationSubType 4. For example, state 3 with subtype 2 leaves
     * the VoIP calls only held.
     */
    final override fun prepareCall() {
        STWCallManager.getInstance().getAllChannelCalls().forEach { it.putOnHold() }
        STWCallApi.getAllDMChannelCalls().forEach { it.putOnHold() }
        callInfo.conversation?.takeIf { conversation ->
            conversation.emergencyAlertState == 3 &&
                    conversation.conversationSubType == 4
        }?.let {
            // Each VoIP call is stopped here, not just held, and only after that is the conference
            // side handled.
            STWCallManager.getInstance().getAllVoipCalls()
                .forEach { STWCallManager.getInstance().stopCall(context, it) }
            STWLoggerHelper.LOGGER.i(
                Pair.create("JitsiRepoImpl", "stopOngoingConferenceCall"),
                "VOIP",
                "Stopping on going video conference call... "
            )
            // The conference stop depends on a resource flag. When the flag is false, only a
            // warning is logged and no conference call is touched.
            if (MainApplication.context.getResources()
                    .getBoolean(R.bool.config_video_conferencing_enabled_access)
            ) {
                JitsiMeetManager.getInstance().stopOngoingConferenceCall(context)
            } else {
                STWLoggerHelper.LOGGER.w(
                    Pair.create("JitsiRepoImpl", "stopOngoingConferenceCall"),
                    "VIDEO_CONFERENCING",
                    "Jitsi Meeting config is disabled !"
                )
            }
        }
    }

    /**
     * Builds a new list on each call. It is empty when both permissions are granted, and
     * RECORD_AUDIO comes first when both are missing.
     */
    override fun getMissingPermissions(): ArrayList<String> {
        val missingPermissions = arrayListOf<String>()
        if (!PermissionChecker.checkPermission(context, Manifest.permission.RECORD_AUDIO)) {
            missingPermissions.add(Manifest.permission.RECORD_AUDIO)
        }
        if (!PermissionChecker.checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            missingPermissions.add(Manifest.permission.READ_PHONE_STATE)
        }
        return missingPermissions
    }

    override fun getCurrentCall(): STWVCall? {
        // Outgoing ambient listening calls are put on hold and left out of the result
        var myAmbientListeningIdentifier: String? = null
        STWCallManager.getInstance()
            .getAllAmbientListeningCalls()
            ?.filter {
                it != null && !it.isSessionOnHold && it.isSessionOutgoing
            }
            ?.forEach {
                it.putOnHold()
                myAmbientListeningIdentifier = it.sessionIdentifier
            }
        // Returns the first VoIP call that is not on hold and whose identifier differs from the
        // stored one. Returns null when the list is null, empty or fully excluded.
        return STWCallManager.getInstance().getAllVoipCalls()?.filter {
            !it.isSessionOnHold &&
                it.sessionIdentifier != myAmbientListeningIdentifier
        }?.toCollection(ArrayList())?.firstOrNull()
    }

    companion object {

        fun existOtherVoipCallApplicationsRecording(): Boolean {
            val isAudioRecording = VoipMainManager
                .existOtherVoipCallApplicationsRecording()
            STWLoggerHelper.LOGGER.i(
                Pair.create("AudioSessionImp", "exitAudioRecordSession"),
                "VOIP",
                text.StringFormatter.format(isAudioRecording, "exitAudioRecordSession: ", " ")
            )
            return isAudioRecording
        }

        fun existCellularCall(): Boolean {
            val existCellularCall = STWCallApi.existOngoingCellularCall()
            STWLoggerHelper.LOGGER.i(
                Pair.create("AudioSessionImp", "existCellularCall"),
                "VOIP",
                text.StringFormatter.format(existCellularCall, " existCellularCall:  ", " ")
            )
            return existCellularCall
        }

        /**
         * True when at least one call with status 1 has a currentCallType other than 3. Type-3
         * calls never count, so a list holding only type-3 calls gives false.
         */
        fun existRingingCall(): Boolean {
            val existRingingCall =
                STWCallManager.getInstance().getAllCallsWithStatus(1)
                    .filterNot { it.currentCallType == 3 }
                    .isNotEmpty()
            STWLoggerHelper.LOGGER.i(
                Pair.create("AudioSessionImp", "existRingingCall"),
                "VOIP",
                text.StringFormatter.format(existRingingCall, " existingRingingCall:  ", " ")
            )
            return existRingingCall
        }

        /**
         * Same shape as existRingingCall, but for status 2, and it also skips outgoing calls of
         * type 7. An incoming type-7 call with status 2 still counts.
         */
        fun existSessionCalling(): Boolean {
            val existSessionCalling =
                STWCallManager.getInstance().getAllCallsWithStatus(2)
                    .filterNot {
                        (it.isSessionOutgoing && it.currentCallType == 7) ||
                            it.currentCallType == 3
                    }.isNotEmpty()
            STWLoggerHelper.LOGGER.i(
                Pair.create("AudioSessionImp", "existSessionCalling"),
                "VOIP",
                text.StringFormatter.format(existSessionCalling, "existSessionCalling: ", " ")
            )
            return existSessionCalling
        }

        /**
         * True only for two or more VoIP calls, so a single call gives false. The log records the
         * count rather than the boolean.
         */
        fun existTwoAudioCalls(): Boolean {
            val audioCallsCount = STWCallManager.getInstance().getAllVoipCalls().size
            val hasTwoOrMoreAudioCalls = audioCallsCount > 1
            STWLoggerHelper.LOGGER.i(
                Pair.create("AudioSessionImp", "existTwoAudioCalls"),
                "VOIP",
                StringFormatter.format(audioCallsCount, "existTwoAudioCalls: ", " ")
            )
            return hasTwoOrMoreAudioCalls
        }

        /**
         * Reads the same conferencing flag as prepareCall, but through LogHelper.readBoolean. When
         * the flag is off, the result is false without asking JitsiMeetManager. The result is
         * logged under the existSessionCalling method name.
         */
        fun existOngoingConferenceCall(): Boolean {
            val existOngoingConferenceCall = if (LogHelper.readBoolean(
                    R.bool.config_video_conferencing_enabled_access
                )
            ) {
                JitsiMeetManager
                    .getInstance()
                    .existOngoingConferenceCall()
            } else {
                STWLoggerHelper.LOGGER.w(
                    Pair.create("JitsiRepoImpl", "existOngoingConferenceCall"),
                    "VIDEO_CONFERENCING",
                    "Jitsi Meeting config is disabled !"
                )
                false
            }
            STWLoggerHelper.LOGGER.i(
                Pair.create("AudioSessionImp", "existSessionCalling"),
                "VOIP",
                text.StringFormatter.format(existOngoingConferenceCall, "existOngoingConferenceCall:  ", " ")
            )
            return existOngoingConferenceCall
        }
    }
}
