/*
 * Accepts a waiting VoIP call while other calls may already be live, then opens the screen that
 * matches its call type. acceptWaitingCall is the entry point. It may first stop a live streaming
 * session, then looks for a foreground call, meaning another call whose status is neither 1 nor 4.
 * Depending on mode it ends that call, holds it, or passes the other call's conversation name to
 * the callback, with endFirstAndAccept, holdAndAccept and getConversationName doing those steps.
 * Every path that accepts ends in startAcceptedCall, which holds channel calls when asked, accepts
 * through STWCallApi and hands off to launchCallActivity, which starts an activity or posts a
 * notification. The only state kept is the shared application context and a proximity wake lock
 * created at construction.
 */
package voip.tasks

import android.content.Intent
import android.util.Pair
import app.call.notification.VoipNotificationManager
import app.lifecycle2.ApplicationLifecycleReceiver
import app.notify2.CallsMainManager
import app.util.AlertCategory
import app.util.CommonUtil
import app.util.ListUtils
import app.util.ProximityWakeLock
import app.util.UiHelpers
import app.util.VideoConfEventListener
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.call.features.ambientListening.activity.AmbientListeningCallActivity
import com.dormeren.smartms.call.features.broadcast.activity.BroadcastActivity
import com.dormeren.smartms.ui.activity.ConferenceCallActivity
import com.dormeren.smartms.call.features.livecall.activity.LiveCallActivity
import com.dormeren.smartms.call.features.videocall.activity.VideoCallActivity
import com.dormeren.smartms.call.features.videostreaming.activity.VideoStreamingActivity
import com.dormeren.smartms.call.features.walkietalkie.activity.WalkiesTalkieActivity
import com.dormeren.smartms.lib.core.api.SmartMsSDK
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.events.Disposable
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.voip.service.VoipMainManager

/**
 * Holds no call state of its own: every decision reads the current call lists from STWCallManager
 * at the moment it is made.
 */
class WaitingVoipRepositoryImpl {


    @JvmField var disposable: Disposable? = null
    @JvmField var audioRecordingCallback: VoipMainManager.IAudioRecordingConfigChangeCallback? = null

    @JvmField var waitingCallback: VideoConfEventListener? = null

    /**
     * Shared by every method for starting activities, showing notifications and making SDK calls,
     * so screens are launched from this context rather than from an Activity.
     */
    internal val context = MainApplication.context
    /**
     * Created eagerly when the repository is constructed; releasePreviousWakeLock does nothing
     * only if this is later set to null.
     */
    @JvmField var notifier: ProximityWakeLock? = ProximityWakeLock(context)

    /** Brings the ongoing and waiting call notifications up to date (the waiting screen has appeared). */
    fun updateCallsNotification() {
        VoipNotificationManager.getInstance(context).refreshAllNotifications()
    }

    /** Lets go of the proximity wake lock the screen may still hold. */
    fun releasePreviousWakeLock() {
        notifier?.setWakeLockHeld(false, false)
    }

    /**
     * Accepts call, the waiting call, choosing steps by its type and by the calls already live.
     * mode 1 ends the first other call and 2 holds it. Any other value asks getConversationName: a
     * non-null name goes to callback instead of accepting, while a null name accepts with channel
     * calls held. Example: with mode 0 and another one-to-one call live, callback receives that
     * recipient's display name and nothing is accepted.
     */
    suspend fun acceptWaitingCall(call: STWVCall, mode: Int, callback: (String?) -> Unit) {
        val liveVideoCalls = STWCallManager.getInstance().allLiveVideoStreaming
        // Type 3 (the type that opens VideoStreamingActivity) first checks the other live video
        // calls and live streams; call is removed from each list so it does not count against
        // itself.
        if (call.currentCallType == 3) {
            val existActiveMediaAudioVideoSession =
                STWCallManager.getInstance().allLiveVideoCalls.apply { remove(call) }.isEmpty()
                    .not()
            STWLoggerHelper.LOGGER.i(
                Pair.create(
                    "WaitingVoipRepositoryImpl",
                    "acceptWaitingCall"
                ), "VOIP", "existActiveMediaAudioVideoSession = ${existActiveMediaAudioVideoSession}"
            )
            // The loop below walks this same list, which no longer contains call.
            val existActiveMediaVideoSession = liveVideoCalls.apply { remove(call) }.isEmpty()
                .not()
            STWLoggerHelper.LOGGER.i(
                Pair.create(
                    "WaitingVoipRepositoryImpl",
                    "onAcceptCallWaitingListener"
                ), "VOIP", "existActiveMediaVideoSession = $existActiveMediaVideoSession"
            )

            // If another live session exists but no stream qualifies in the loop, control falls
            // through to the foreground-call handling below instead of returning.
            if (existActiveMediaAudioVideoSession || existActiveMediaVideoSession) {
                if (existActiveMediaVideoSession) {
                    for (liveSession in liveVideoCalls) {
                        // live streaming one (s) (INCOMING and OUTGOING)
                        if (liveSession.callStatus != 1
                            && liveSession.callStatus != 4
                        ) {
                            // Only the first stream whose status is neither 1 nor 4 is stopped.
                            // The waiting stream is then accepted without holding channel calls,
                            // and the method returns.
                            STWCallApi.stopCall(context, liveSession)
                            startAcceptedCall(call, false)
                            return
                        }
                    }
                }
            } else {
                STWLoggerHelper.LOGGER.i(
                    Pair.create(
                        "WaitingVoipRepositoryImpl",
                        "onAcceptCallWaitingListener"
                    ), "VOIP",
                    "exit session but not using video media : accept video streaming"
                )
                // With no other video call or stream, a type 3 call is accepted at once and
                // channel calls keep running (isOnHold false).
                startAcceptedCall(call, false)
                return

            }
        }

        // stop first streaming session
        if (call.currentCallType == 2) {
            // Only the first such stream is stopped, and handling continues below; the type 2 call
            // itself is not accepted at this step.
            liveVideoCalls.firstOrNull {
                it.callStatus != 1 && it.callStatus != 4
            }
                ?.let { STWCallApi.stopCall(context, it) }
        }
        val allVoipCalls = STWCallManager.getInstance().allVoipCalls
        // Calls in status 1 or 4 never count as the foreground session, so if every other call is
        // in one of those statuses the waiting call is accepted directly.
        val foregroundSession =
            allVoipCalls.apply { remove(call) }.firstOrNull {
                it.callStatus != 1 && it.callStatus != 4
            }
        if (foregroundSession != null) {
            STWLoggerHelper.LOGGER.i(
                Pair.create(
                    "WaitingVoipRepositoryImpl",
                    "onAcceptCallWaitingListener"
                ), "VOIP", "exit session "
            )
            val outgoingEmergencyCall = STWCallManager.getInstance().outgoingEmergencyAmbientListeningCalls()
            // An outgoing emergency ambient listening call overrides mode in both branches below:
            // the foreground call is held and the waiting call is accepted.
            val existActiveOutgoingAmbientListeningCall: Boolean = ListUtils.isNotEmpty(outgoingEmergencyCall)
            STWLoggerHelper.LOGGER.i(
                Pair.create(
                    "WaitingVoipRepositoryImpl",
                    "onAcceptCallWaitingListener"
                ), "VOIP", "existActiveOutgoingAmbientListeningCall ${existActiveOutgoingAmbientListeningCall}"
            )
            // isOnBackApp is the negation of the lifecycle receiver's background flag; the test
            // below combines it with the separate foreground check.
            val isOnBackApp =
                !ApplicationLifecycleReceiver.getInstance(MainApplication.instance).background
            val isApplicationOnFrontApp = CommonUtil.isApplicationInForeground(context)
            STWLoggerHelper.LOGGER.i(
                Pair.create(
                    "WaitingVoipRepositoryImpl",
                    "onAcceptCallWaitingListener"
                ), "VOIP", "isBackground ${isOnBackApp}"
            )
            // The two branches of this test take the same steps and differ only in their log
            // messages.
            if (isOnBackApp || !isApplicationOnFrontApp) {
                STWLoggerHelper.LOGGER.i(
                    Pair.create(
                        "WaitingVoipRepositoryImpl",
                        "onAcceptCallWaitingListener"
                    ), "VOIP",
                    "application in background, need to start WaitingVoipSessionActivity to show popup"
                )
                if (existActiveOutgoingAmbientListeningCall) {
                    STWLoggerHelper.LOGGER.i(
                        Pair.create(
                            "WaitingVoipRepositoryImpl",
                            "onAcceptCallWaitingListener"
                        ), "VOIP", "set current session on hold and accept waiting call"
                    )
                    foregroundSession.putOnHold()
                    startAcceptedCall(call, true)
                    return
                }

                when (mode) {
                    1 -> {
                        endFirstAndAccept(
                            call

                        )//end first the current call then accept this call
                    }

                    2 -> {
                        holdAndAccept(call)
                    }

                    else -> {
                        // The callback path returns without accepting or holding any call.
                        val conversationName = getConversationName(
                            call
                        )
                        if (conversationName != null) {
                            callback(conversationName)
                        } else {
                            STWLoggerHelper.LOGGER.i(
                                Pair.create(
                                    "WaitingVoipRepositoryImpl",
                                    "onAcceptCallWaitingListener"
                                ), "VOIP|WAITING_CALL", "not exit session "
                            )
                            startAcceptedCall(call, true)
                        }
                    }
                }
            } else {
                if (existActiveOutgoingAmbientListeningCall) {
                    STWLoggerHelper.LOGGER.i(
                        Pair.create(
                            "WaitingVoipRepositoryImpl",
                            "VOIP"
                        ), "VOIP|WAITING_CALL", "set current session on hold and accept waiting call"
                    )
                    foregroundSession.putOnHold()
                    startAcceptedCall(call, true)
                    return
                }
                when (mode) {
                    1 -> {
                        endFirstAndAccept(
                            call
                        )//end first the current call then accept this call
                    }

                    2 -> {
                        holdAndAccept(call)
                    }

                    else -> {
                        val conversationName =
                            getConversationName(call)
                        if (conversationName != null) {
                            callback(conversationName)
                        } else {
                            STWLoggerHelper.LOGGER.i(
                                Pair.create(
                                    "WaitingVoipRepositoryImpl",
                                    "onAcceptCallWaitingListener"
                                ), "VOIP|WAITING_CALL", "not exit session "
                            )
                            startAcceptedCall(call, true)
                        }
                    }
                }
            }
        } else {
            // No other active call: the waiting call is accepted directly, with channel and DM
            // calls still put on hold.
            STWLoggerHelper.LOGGER.i(
                Pair.create(
                    "WaitingVoipRepositoryImpl",
                    "onAcceptCallWaitingListener"
                ), "VOIP|WAITING_CALL", "not exit session "
            )
            startAcceptedCall(call, true)
        }
    }

    /**
     * Accepts call and opens its screen. With isOnHold true, every channel call and DM channel
     * call is held first. Acceptance is skipped for type 3 when overlay permission is missing, and
     * the activity chosen follows currentCallType.
     */
    private fun startAcceptedCall(call: STWVCall, isOnHold: Boolean) {
        // put all group chat sessions on hold
        if (isOnHold) {
            STWCallManager.getInstance().allChannelCalls.forEach {
                // group chat session on hold
                if (it.priority >= call.priority && it.isPocTalking) call.putOnHold()
                else it.putOnHold()
            }
            // put all dm chat sessions on hold
            STWCallApi.getAllDMChannelCalls().forEach {
                // dm chat session on hold
                it.putOnHold()
            }
        }

        val type = call.currentCallType

        // A type 3 call without permission to draw overlays is not accepted here. Every other
        // type, and type 3 with the permission, is accepted before its activity starts.
        if (type != 3 || android.provider.Settings.canDrawOverlays(
                context
            )
        ) {
            STWCallApi.acceptCall(context, call)
        }

        // A type without a branch here, such as 5, is accepted above but opens no screen.
        when (call.currentCallType) {
            1 -> launchCallActivity(LiveCallActivity::class.java, call)

            2 -> launchCallActivity(VideoCallActivity::class.java, call)

            3 -> {
                if (!android.provider.Settings.canDrawOverlays(context)) {
                    // Without overlay permission the streaming activity is still opened, carrying
                    // the call id and call type as extras. Its action is the current time in
                    // milliseconds, so each such intent carries a different action.
                    val settingsIntent = Intent(context, VideoStreamingActivity::class.java).apply {
                        putExtra("call_id", call.sessionIdentifier)
                        putExtra("voip_call_type", call.currentCallType)
                        putExtra("notification", 57)
                        action = System.currentTimeMillis().toString()
                        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    }
                    context.startActivity(settingsIntent)
                } else {
                    launchCallActivity(VideoStreamingActivity::class.java, call)
                }
            }

            4 -> {
                // A type 4 call must be an STWPTTCall for this cast; broadcast calls open
                // BroadcastActivity and all others open WalkiesTalkieActivity.
                if ((call as STWPTTCall).isBroadcastCall)
                    launchCallActivity(BroadcastActivity::class.java, call)
                else launchCallActivity(WalkiesTalkieActivity::class.java, call)
            }

            6 -> launchCallActivity(ConferenceCallActivity::class.java, call)

            7 ->
                launchCallActivity(AmbientListeningCallActivity::class.java, call)

            else -> {}
        }
    }


    /**
     * Ends the first VoIP call whose session id differs from call's, then accepts call with
     * channel calls held. With no other call it only accepts.
     */
    internal fun endFirstAndAccept(call: STWVCall) {
        val allVoipCalls = STWCallManager.getInstance().allVoipCalls
        // the first call other than the waiting one
        val firstCall =
            allVoipCalls.firstOrNull { it.sessionIdentifier != call.sessionIdentifier }
        if (firstCall != null) {
            STWLoggerHelper.LOGGER.i(
                Pair.create("WaitingVoipRepositoryImpl", "endFirstAcceptThis")
                , "VOIP"," end first call : ${firstCall.sessionIdentifier}"
            )
            // The stopped-call subscription is disposed before the stop, so this stop is not
            // delivered through it.
            CallsMainManager.stoppedCallSubscription?.dispose()
            STWCallApi.stopCall(context, firstCall)
            startAcceptedCall(call, true)
        } else {
            startAcceptedCall(call, true)
        }
    }


    /**
     * Looks up the conversation of the first VoIP call other than call; waitingCall here is that
     * other call. Conversation type 0 yields the one-to-one recipient's display name and type 2
     * the conversation name. Any other type, a missing conversation or no other call yields null,
     * which makes acceptWaitingCall accept directly.
     */
    private suspend fun getConversationName(call: STWVCall): String? {
        val allVoipCalls = STWCallManager.getInstance().allVoipCalls
        val waitingCall = allVoipCalls.firstOrNull { it.sessionIdentifier != call.sessionIdentifier }
        if (waitingCall != null) {
            val conversation = STWCallApi.getConversationBySessionId(waitingCall.sessionIdentifier, context)
            if (conversation != null) {
                when (conversation.conversationType) {
                    0 -> return conversation.recipientOneToOne?.displayName
                    2 -> return conversation.conversationName
                }
            }
        }
        return null
    }

    /** Resumes the held call once the waiting call it was held for is gone. */
    fun resumeCall(call: STWVCall) {
        call.resumeSession()
    }

    /**
     * Holds the first VoIP call whose session id differs from call's, then accepts call with
     * channel calls held. With no other call it only accepts.
     */
    internal fun holdAndAccept(call: STWVCall) {
        val allVoipCalls = STWCallManager.getInstance().allVoipCalls
        val firstCall =
            allVoipCalls.firstOrNull { it.sessionIdentifier != call.sessionIdentifier }
        if (firstCall != null) {
            firstCall.putOnHold()
            startAcceptedCall(call, true)
        } else {
            startAcceptedCall(call, true)
        }
    }

    /**
     * Starts activity for call only when the SDK reports the app active and UiHelpers allows the
     * WAITING_VOIP category; otherwise it shows a notification for the session in place of the
     * screen. The foreground and lock states are only logged and do not affect the choice.
     */
    private fun launchCallActivity(activity: Class<*>, call: STWVCall) {
        val toLaunch = Intent(context, activity)
        toLaunch.putExtra("call_id", call.sessionIdentifier)
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not
        // an Activity. CLEAR_TOP closes any activities above an existing instance of the target in
        // its task.
        toLaunch.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        toLaunch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val isApplicationActive: Boolean =
            SmartMsSDK.getInstance().isApplicationActive
        val isApplicationOnFrontApp = CommonUtil.isApplicationInForeground(context)
        val isDeviceLocked = CommonUtil.isDeviceLocked(context)
        STWLoggerHelper.LOGGER.i(
            Pair.create("WaitingVoipRepositoryImpl", "launchCall")
            , "VOIP"," isApplicationActive = $isApplicationActive isOnFrontApp = $isApplicationOnFrontApp isScreenLocked = $isDeviceLocked"
        )

        if (isApplicationActive && UiHelpers.canRunFeature(
                context,
                AlertCategory.WAITING_VOIP
            )
        ) {
            context.startActivity(toLaunch)
        } else {
            VoipNotificationManager.getInstance(context).showNotification(call.sessionIdentifier, true)
        }
    }
}
