/*
 * Reacts to the state changes that the SDK reports for VoIP and PTT sessions. It drives ringtones
 * and tones, holds and resumes competing sessions, and updates the device screen display, the
 * hardware socket startup and the event bus. Each callback branches on the call's numeric
 * currentCallType, callStatus or endCallStatus and hands work to CallAudioPlayer,
 * DradaVoAudioPlayer, SiyataDeviceHandler, VoipCallUtil or the MainManager passed in. It shares
 * state with that MainManager through its cameraPreview, its active flag and its heldSessionIds
 * set, which several callbacks read or change. A session start schedules the socket startup on the
 * main looper, while a session stop resumes held sessions, picks a closing tone and asks
 * MainManager to stop the socket when no session remains.
 */
package app.main

import android.os.Handler
import android.os.Looper
import android.util.Pair
import android.view.View
import alarm.audio.DradaVoAudioPlayer
import app.dialog.DialogHelper
import app.dispatch.StartupTask
import events.MainEvent
import app.eventbus.MessageEventBusService
import app.hardware.HardwareMainManager
import app.hardware.SiyataDeviceHandler
import app.picker.SessionStopTask
import logging.LogHelper
import text.StringFormatter
import app.util.CallAudioPlayer
import app.util.DialogClickListener
import app.util.ListUtils
import app.util.StringUtils
import app.util.VoipCallUtil
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.SmartMsSDK
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.call.SessionStateListener
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.emergency.STWEmergencyApi
import com.dormeren.smartms.lib.core.data.item.VoipSessionItem
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.ui.view.videostreaming.FloatingCameraPreview

/**
 * Implementation of PTT session listener to get all events for each PTT session
 * like :
 *
 * [onSessionStarted]
 * [onSessionStopped]
 * [onSessionResumed]
 * [onSessionOnHold]
 * [onAudioPlayVolumeChanged]
 * [onAudioCaptureVolumeChanged]
 * [inCall]
 * [calling]
 */
class VoipSessionListener(private val callManager: MainManager) : SessionStateListener {

    /**
     * Called when the session is at status "calling"
     */
    override fun calling(call: STWVCall?) {
        // A null call is only logged, and no tone, preview or background sound change happens.
        if (call == null) {
            LOGGER.w(Pair.create(TAG, "calling"), "VOIP", "vCall is NULL !! ")
            return
        }

        LOGGER.d(Pair.create(TAG, "calling"), "VOIP", "Session is calling ")
        if (call.isSessionOutgoing) {
            // Because && binds tighter than ||, the channel check applies only to type 4. Types 1,
            // 2, 5 and 6 always get bip_tar, while type 4 gets it only when the PTT call is not a
            // channel. Short-circuit evaluation means the cast to STWPTTCall is reached only for
            // type 4.
            if (call.currentCallType == 1
                || call.currentCallType == 2
                || call.currentCallType == 5
                || call.currentCallType == 6
                || call.currentCallType == 4
                && !(call as STWPTTCall).isChannel
            ) {
                CallAudioPlayer.getInstance().playRingtone(R.raw.bip_tar, 0, 0, true)
            }
        } else {
            // For an incoming call in calling state, any ringtone still playing from the media
            // player is stopped.
            CallAudioPlayer.getInstance().stopMediaPlayerRingtone()
        }


        // For type 3, a new FloatingCameraPreview bound to this session id replaces the one held
        // by MainManager, and event 2060 carrying the session id is posted. onSessionConnected
        // later shows the preview only if its session id matches.
        if (call.currentCallType == 3) {
            callManager.cameraPreview = FloatingCameraPreview(call.sessionIdentifier, false, call.isSessionOutgoing)
            MessageEventBusService.getInstance().post(MainEvent(2060, call.sessionIdentifier))
        }
        // Background sound is paused for every non-null call, and onSessionStopped resumes it only
        // once STWCallManager holds no VoIP calls.
        DradaVoAudioPlayer.getInstance().pauseSound()
    }

    /**
     * Called when the session is at status "in call"
     */
    override fun inCall(call: STWVCall?) {
        LOGGER.d(Pair.create(TAG, "inCall"), "VOIP", "Session inCall")
        if (call == null) {
            LOGGER.d(Pair.create(TAG, "inCall"), "VOIP", "Session is null")
        } else {
            // The outgoing ringtone started in calling is stopped once the call reaches in-call
            // state.
            if (call.isSessionOutgoing) {
                CallAudioPlayer.getInstance().stopMediaPlayerRingtone()
            }

            // High-priority handling runs for every type except 12 and except type 4 channels, and
            // the cast is reached only for type 4. Example: a type 4 non-channel call passes,
            // while a type 4 channel or a type 12 call does not.
            if ((call.currentCallType != 4 ||
                        !(call as STWPTTCall).isChannel) && call.currentCallType != 12
            ) {
                VoipCallUtil.handleReceivingSessionWithHighPriority(call)
            }

            if (call.currentCallType == 4) {
                val pttSession = call as STWPTTCall
                // A non-channel PTT call whose floor request was sent with the invite clears
                // MainManager's active flag.
                if (!pttSession.isChannel && pttSession.isFloorRequestOnInvite) {
                    callManager.active = false
                }
            }
            // The screen display is updated with code 4 here and in onSessionConnected, while
            // onSessionReconnecting uses code 3.
            SiyataDeviceHandler.updateScreenDisplay(
                MainApplication.context,
                call,
                4
            )
        }

    }

    /**
     * Called when the session is at Reconnecting status
     */
    override fun onSessionReconnecting(call: STWVCall) {
        SiyataDeviceHandler.updateScreenDisplay(
            MainApplication.context,
            call,
            3
        )
    }

    /**
     * Called when the session is connected
     */
    override fun onSessionConnected(call: STWVCall) {
        if (call.currentCallType == 3) {
            // The preview is shown only if it exists, has a non-empty session id and that id
            // equals this call's. The lambda given to setViewVisibility clears MainManager's
            // active flag.
            if (callManager.cameraPreview != null && !StringUtils.isEmpty(callManager.cameraPreview!!.currentSessionId) && callManager.cameraPreview!!.currentSessionId == call.sessionIdentifier) {
                callManager.cameraPreview!!.setViewVisibility(View.VISIBLE) {
                    callManager.active = false
                }
            }
        } else if (call.currentCallType == 4) {
            val pttSession = call as STWPTTCall
            if (pttSession.isChannel) {
                // When the application is inactive, the channel hold/resume switching is skipped
                // and only logged, but the screen display update below still runs.
                if (!SmartMsSDK.getInstance().isApplicationActive) {
                    LOGGER.i(
                        Pair.create("VoipCallUtil", "handleChannelReconnected"),
                        "VOIP",
                        "ignore resume/putOnHold session on floor taken when application is inactive"
                    )
                } else {
                    val currentNonHeldSession = VoipCallUtil.getCurrentNonHeldCall()
                    // Switching happens only when VoipCallUtil finds a current non-held call and
                    // no higher-priority channel is talking relative to it.
                    if (currentNonHeldSession != null
                        && !VoipCallUtil.hasHigherPriorityChannelTalking(currentNonHeldSession)
                    ) {
                        // If that call reports being on hold, it is resumed unless its type is 1
                        // or 5, and in either case this channel is put on hold.
                        if (currentNonHeldSession.isSessionOnHold) {
                            if (currentNonHeldSession.currentCallType != 1 && currentNonHeldSession.currentCallType != 5) {
                                currentNonHeldSession.resumeSession()
                            }
                            pttSession.putOnHold()
                        }
                    }
                }
            }
        }
        SiyataDeviceHandler.updateScreenDisplay(
            MainApplication.context,
            call,
            4
        )
    }

    /**
     * Called when the session is at OnHold status for Voip, on release floor for PTT
     */
    override fun onSessionOnHold(call: STWVCall) {
        // Hold sound handling is delegated entirely to MainManager.
        MainManager.controlSessionOnHoldSound(call)
    }

    /**
     * Called when the session is Resumed.
     */
    override fun onSessionResumed(call: STWVCall) {
        MainManager.controlSessionResumeSound(call)
        // A resumed session no longer counts as held, so its id leaves MainManager.heldSessionIds,
        // and a null sessionID leaves the set unchanged.
        if (call.sessionID != null) {
            callManager.heldSessionIds.remove(call.sessionID)
        }
    }

    /**
     * Called when the audio playback volume is changed
     */
    override fun onAudioPlayVolumeChanged(call: STWVCall) {
        // not used
    }

    /**
     * Called when the audio capturing volume is changed
     */
    override fun onAudioCaptureVolumeChanged(call: STWVCall) {
        // not used
    }

    override fun onAudioOutputChanged() {
        // not used
    }

    /**
     * Called when started a new session
     */
    override fun onSessionStarted(call: STWVCall?) {
        if (call == null) {
            LOGGER.w(
                Pair.create(TAG, "onSessionStarted"),
                "VOIP",
                "sessionHolder is null"
            )
        } else {


            LOGGER.i(Pair.create(TAG, "onSessionStarted"), "VOIP", "Session started, so start Socket")
            val context = MainApplication.context
            // The pending socket address is cleared and any startup scheduled on the previous
            // handler is cancelled, so repeated session starts leave at most one pending
            // StartupTask.
            HardwareMainManager.pendingSocketAddress = null
            HardwareMainManager.delayedStartHandler?.also { oldHandler ->
                LogHelper.logValue(
                    "Stop delayed start socket, bluetoothDeviceAddress = ",
                    null,
                    LOGGER,
                    Pair.create("HardwareMainManager", "startSocket"),
                    "BLUETOOTH"
                )

                oldHandler.removeCallbacksAndMessages(null)
                HardwareMainManager.delayedStartHandler = null
            }
            // The new handler is stored in HardwareMainManager so that the next session start can
            // cancel it. The task is posted with zero delay, so it runs on the main looper after
            // the messages already queued there.
            HardwareMainManager.delayedStartHandler = Handler(Looper.getMainLooper()).apply {
                postDelayed(StartupTask(context, 2), 0L)
            }
        }
    }

    /**
     * Called when a session has stopped.
     */
    override fun onSessionStopped(voipSessionItem: VoipSessionItem?) {
        if (voipSessionItem == null) {
            LOGGER.w(
                Pair.create(TAG, "onSessionStopped"),
                "VOIP",
                "voipSessionItem is NULL !!"
            )
            return
        }

        val sessionId = voipSessionItem.sessionId
        if (sessionId != null) {
            // The stopped session is removed from the held set before
            // VoipCallUtil.resumeOnHoldSessions is called with a zero argument.
            callManager.heldSessionIds.remove(sessionId)
        }

        VoipCallUtil.resumeOnHoldSessions(0L)

        val endCallStatus = voipSessionItem.endCallStatus
        LogHelper.logValue("session stopped : stopReason = ", endCallStatus, LOGGER, Pair.create(TAG, "onSessionStopped"), "VOIP|VOIP_Call")

        val type = voipSessionItem.sessionType
        // Without the user's own phone item the outgoing check cannot be made, so the session is
        // treated as not outgoing and the rest of stop handling still runs.
        val myPhoneItem = STWAccountSettings.getInstance().getUserPhone(MainApplication.context) ?: run {
            LOGGER.w(
                Pair.create(TAG, "onSessionStopped"),
                "VOIP",
                "myPhoneItem is NULL !!"
            )
            null
        }
        // A session counts as outgoing when the item's caller matches the user's international
        // number. isPttOtg also requires type 4, and isPttMissed (type 1 with no threadId) is
        // passed to the disconnection tone call.
        val isOtg = myPhoneItem != null && StringUtils.isSameNumber(voipSessionItem.caller, myPhoneItem.internationalNumber)
        val isPttOtg = type == 4 && isOtg
        val isPttMissed = type == 1 && voipSessionItem.threadId == null
        // SessionStopTask is queued on the main looper with this listener, the type, the end
        // status and 1. When this method already runs on the main thread, the task runs only after
        // it returns.
        Handler(Looper.getMainLooper()).post(SessionStopTask(this, type, endCallStatus, 1))

        // Only end statuses 2, 3, 4, 8 and 9 can lead to the disconnection tone, and every other
        // status just stops the media player ringtone.
        if (endCallStatus == 4
            || endCallStatus == 3
            || endCallStatus == 2
            || endCallStatus == 9
            || endCallStatus == 8
        ) {

            // True when any call has status 1 or 2, except an outgoing type 7 call. Example: a
            // single incoming call in status 1 makes this true and suppresses the tone.
            val existAtLeastOneSessionCallingOrRingingStatusOtherThanOutAmbient =
                STWCallManager.getInstance()
                    .allVoipCalls
                    .any { (it.callStatus == 1 || it.callStatus == 2)
                            && !(it.currentCallType == 7 && it.isSessionOutgoing) }

            LOGGER.d(
                Pair.create(TAG, "onSessionStopped"),
                "EMERGENCY",
                "existAtLeastOneSessionCallingOrRingingStatusOtherThanOutAmbient = $existAtLeastOneSessionCallingOrRingingStatusOtherThanOutAmbient"
            )
            LOGGER.d(
                Pair.create(TAG, "onSessionStopped"),
                "EMERGENCY",
                StringFormatter.concat(
                    "isOutgoingAmbientListeningCall = ",
                    isPttOtg,
                    " isOTGOING = ",
                    isOtg
                )
            )

            // With no such call and no outgoing type 4 session, the tone is skipped only if
            // emergency notifications are muted and the session was not outgoing. An outgoing
            // session plays bip_disconnection even while muted.
            if (!existAtLeastOneSessionCallingOrRingingStatusOtherThanOutAmbient && !isPttOtg) {
                if (STWEmergencyApi.isEmergencyNotificationMuted() && !isOtg) {
                    LOGGER.d(
                        Pair.create(TAG, "onSessionStopped"),
                        "EMERGENCY",
                        "no need to play sound isEmergencyNotificationMuted"
                    )
                    CallAudioPlayer.getInstance().stopMediaPlayerRingtone()
                } else {
                    CallAudioPlayer.getInstance().startMediaPlayerRingtone(R.raw.bip_disconnection, 0, 0, false, isPttMissed)
                }
            } else {
                LOGGER.d(
                    Pair.create(TAG, "onSessionStopped"),
                    "EMERGENCY",
                    "Do not play bip_disconnection sound when i am in mode ringtone or calling or in outgoing ambient listening call"
                )
            }

        } else {
            CallAudioPlayer.getInstance().stopMediaPlayerRingtone()
        }

        if (!STWCallManager.getInstance().containsVoipCalls()) {
            DradaVoAudioPlayer.getInstance().resumeSound()
        }


        // MainManager decides whether to stop the socket; it is also asked after a session is
        // answered on another device.
        MainManager.stopSocketIfNoSession()

        // Event 2056 with no payload is posted for every non-null stopped item, as
        // onVoipSessionClosed also does.
        MessageEventBusService.getInstance().post(MainEvent(2056, null))


        val stopReason = voipSessionItem.endCallStatus
        // The no-connection dialog appears only for an outgoing type 2 session that ended with
        // status 8 and whose startCallTime is the string "0"; a null startCallTime fails the
        // check.
        if (type == 2 && isOtg && 8 == stopReason && voipSessionItem.startCallTime != null && voipSessionItem.startCallTime == "0") {
            LOGGER.d(
                Pair.create(TAG, "onSessionStopped"),
                "EMERGENCY",
                "Show  no internet/network connection pop-up"
            )
            // The !! throws if MainApplication.instance is null, and currentActivity is handed
            // unchanged to both the dialog and its click listener.
            val currentActivity = MainApplication.instance!!.currentActivity
            DialogHelper.showConfirmDialog(
                currentActivity,
                R.string.emergencyTitleNoInternetNorPrivateCallConnexion,
                R.string.emergencyNoInternetConnexion,
                R.string.ok,
                R.string.cancel, false,
                DialogClickListener(currentActivity, 0), null
            )
        }

    }

    /**
     * Called when a session has stopped because it will be merged in another session.
     */
    override fun onSessionStoppedToMerge(callItem: VoipSessionItem) {
        // not used
    }

    /**
     * Called when a VoIP session is closed
     */
    override fun onVoipSessionClosed(item: VoipSessionItem?) {
        if (item == null) {
            LOGGER.w(
                Pair.create(TAG, "onVoipSessionClosed"),
                "VOIP",
                "voipSessionItem is NULL !!"
            )
            return
        }

        MessageEventBusService.getInstance().post(MainEvent(2056, null))
    }

    override fun onSessionAnsweredFromOtherDevice(sessionId: String?) {
        CallAudioPlayer.getInstance().stopMediaPlayerRingtone()
        MainManager.stopSocketIfNoSession()
    }

    override fun onAllSessionsReconnecting() {
        // The lost-server tone depends on the NOTIFY_SERVER_LOST_CONNECTION boolean resource and
        // is skipped while any outgoing emergency ambient listening call exists.
        if (LogHelper.readBoolean(R.bool.NOTIFY_SERVER_LOST_CONNECTION)) {
            if (ListUtils.isNotEmpty(STWCallManager.getInstance().outgoingEmergencyAmbientListeningCalls())) {
                LOGGER.w(
                    Pair.create(TAG, "onEmergencyKeyListener"),
                    "EMERGENCY",
                    "There is an outgoing EmergencyAmbientListeningCall, do not play bip_disconnection sound"
                )
            } else {
                CallAudioPlayer.getInstance().playRingtone(R.raw.bini_de_connection_find_the_server, 0, 0, false)
            }
        }
    }

    override fun onQosChanged(call: STWVCall) {
        // not used
    }

    /**
     * Every log call in this class pairs TAG with the callback's name.
     */
    private companion object {
        const val TAG = "MainManager"

        /**
         * LOGGER is a getter, so each use reads STWLoggerHelper.LOGGER afresh rather than a stored
         * copy.
         */
        val LOGGER: STWLoggerHelper.LoggerDelegate
            get() = STWLoggerHelper.LOGGER
    }

}
