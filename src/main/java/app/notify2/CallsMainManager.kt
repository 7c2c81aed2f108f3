/*
 * Holds app-wide VoIP call state in singleton fields and reacts to call events. sendDtmf and
 * resumeCurrentCall run coroutines on the application scope against the current call.
 * handleWaitingCall records a new waiting call, subscribes to its session states, watches the call
 * already in progress for its stop event, then shows the waiting screen or a notification. A
 * separate group of fields tracks a pending RenvaVel request, which
 * stopRenvaVelRequestRingtoneSound clears in one step.
 */
package app.notify2

import app.dispatch3.FirstCallStoppedListener
import app.dispatch3.SessionEventMatcher
import app.hardware.siyataInitCoroutine
import app.util.AlertCategory
import app.util.CallAudioPlayer
import app.util.VoipCallUtil
import app.util.DeferredActionRunnable
import app.util.DeviceCompatibility
import app.util.UiHelpers
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Pair
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.SmartMsSDK
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.STWRenvaVelRequestReceived
import com.dormeren.smartms.lib.core.api_ktx.events.Disposable
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.ui.activity.WaitingVoipSessionActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import voip.notification.WaitingVoipSessionNotification
import voip.tasks.WaitingVoipRepositoryImpl

object CallsMainManager {

    private const val TAG = "CallsMainManager"
    private const val VOIP = "VOIP"

    /**
     * The call that handleWaitingCall last recorded; sendDtmf, resumeCurrentCall and the
     * waiting-call notifications act on it and do nothing while it is null.
     */
    var currentVoipCall: STWVCall? = null
    /**
     * Session-state subscription for the waiting call; handleWaitingCall disposes the old one
     * before subscribing again, so it holds at most one at a time.
     */
    var waitingCallSubscription: Disposable? = null
    var renvaVelSubscription: Disposable? = null
    /**
     * One shared instance, so stopRenvaVelRequestRingtoneSound can remove it from renvaVelHandler
     * by identity.
     */
    val ringtoneRunnable = DeferredActionRunnable(2)

    var stopSubscription: Disposable? = null

    var openSubscription: Disposable? = null
    /**
     * While true, checkIfNeedToConnectCustomChannel returns before any channel work; the accessors
     * only store and return the value.
     */
    var restoringChannel: Boolean = false
        get() {
            return field
        }
        set(restore) {
            field = restore
        }
    var closeSubscription: Disposable? = null
    var incomingSubscription: Disposable? = null
    /**
     * The pending RenvaVel request; onRenvaVelRequestCancelled compares against it, and
     * stopRenvaVelRequestRingtoneSound clears it together with the start time and handler.
     */
    var renvaVelRequest: STWRenvaVelRequestReceived? = null
    var renvaVelStartTime: Long? = null
    var renvaVelHandler: Handler? = null


    /**
     * Stop-event subscription on firstCall, disposed and replaced each time handleWaitingCall
     * finds another call in progress.
     */
    var stoppedCallSubscription : Disposable ?= null

    /** The call already in progress when a waiting call arrived, until its stop event is seen. */
    var firstCall: STWVCall? = null

    /** The call API subscriptions MainManager opens at start; disposed together on disconnect (DisconnectHandler). */
    var renvaVelRequestSubscription: Disposable? = null
    var renvaVelSentSubscription: Disposable? = null
    var channelRestoreSubscription: Disposable? = null
    var incomingCallSubscription: Disposable? = null
    var emergencyChangedSubscription: Disposable? = null

    val listener = WaitingVoipRepositoryImpl()

    @JvmStatic fun sendDtmf(DTMF: Int) {
        currentVoipCall?.apply {
            // apply binds the call read at this moment, so the coroutine keeps that call even if
            // currentVoipCall changes before it runs; with no current call nothing is launched.
            MainApplication.mMainApplicationCoroutineScope.launch(
                Dispatchers.Default
            ) {
                SendDtmfCoroutine(this@apply, DTMF)
            }
        }
    }


    fun handleWaitingCall(newSessionCall: STWVCall) {
        STWLoggerHelper.LOGGER.d(Pair.create(TAG, "handleWaitingCall"), VOIP, " the call : ${newSessionCall.sessionID} is waiting for response")

        // Set before startWaitingVoipActivity, which reads currentVoipCall to build the
        // notification.
        currentVoipCall = newSessionCall

        // Disposes any previous waiting subscription before replacing the reference; events are
        // filtered to this session by the matcher.
        waitingCallSubscription?.dispose()
        waitingCallSubscription = STWCallApi.subscribeFor(
            arrayOf(
                "voip.session.state_incall",
                "voip.session.state_started",
                "voip.session.state_stopped",
                "voip.session.state_closed",
                "voip.session.state_answered_from_other_device"
            ),
            { event -> SessionEventMatcher(newSessionCall, 3)(event) as Boolean },
            CallSubscriptionErrorHandler(newSessionCall)
        )


        // The first call in the manager's list whose session identifier differs from the new one
        // is taken as the call already in progress; if the list holds only the new call, nothing
        // extra is watched.
        val currentWaitingCall = STWCallManager.getInstance().allVoipCalls.firstOrNull {
            it.sessionIdentifier != newSessionCall.sessionIdentifier
        }

        currentWaitingCall?.let {
            stoppedCallSubscription?.dispose()
            firstCall = it
            // Its stop event is passed to FirstCallStoppedListener along with the new call, and
            // the matcher filters events to this first call.
            stoppedCallSubscription = STWCallApi.subscribeForSingle(
                "voip.session.state_stopped",
                { event -> SessionEventMatcher(it, 4)(event) as Boolean },
                FirstCallStoppedListener(it, newSessionCall)
            )
        }


        startWaitingVoipActivity(newSessionCall.sessionIdentifier, null)
    }

    fun checkIfNeedToConnectCustomChannel() {

        // Checks run in order and each returns early: a channel restore in progress, then an
        // isToronto device, which runs siyataInitCoroutine instead of connecting channels, then
        // any existing channel call.
        if (restoringChannel) {
            STWLoggerHelper.LOGGER.d(Pair.create(TAG, "checkIfNeedToConnectCustomChannel"), VOIP, "restore channel is in progress : " +
                    "abort connect to N custom channel")
            return
        }
        if (DeviceCompatibility.isToronto()) {
            MainApplication.mMainApplicationCoroutineScope.launch { siyataInitCoroutine(MainApplication.context) }
            return
        }

        // abort if a channel is already connected
        val existingChannel = STWCallApi.getAllChannelCalls()
        if (existingChannel.isNotEmpty()) {
            STWLoggerHelper.LOGGER.d(Pair.create(TAG, "checkIfNeedToConnectCustomChannel"), VOIP, "already exist channel connected " +
                    " : abort connect to N custom channel")
            return
        }

        //Connect to N customChannel If Required
        if (MainApplication.context.resources.getBoolean(2131034203)) {
            VoipCallUtil.connectToFirstChannels(MainApplication.context, 1, false)
        }
        if (MainApplication.context.resources.getBoolean(2131034178)) {
            VoipCallUtil.connectToFirstChannels(MainApplication.context, 2, false)
        }
    }
    @JvmStatic fun resumeCurrentCall() {
        currentVoipCall?.apply {
            MainApplication.mMainApplicationCoroutineScope.launch(
                Dispatchers.Default
            ) {
                ResumeCallCoroutine(this@apply)
            }
        }
    }

    @JvmStatic fun hasCurrentCall(): Boolean {
        return currentVoipCall != null
    }

    fun onRenvaVelRequestCancelled(renvaVelRequestReceived: STWRenvaVelRequestReceived) {
        // Uses equals, so a cancellation for a different request leaves the stored request and its
        // ringtone state untouched.
        if (renvaVelRequest == renvaVelRequestReceived) {
            stopRenvaVelRequestRingtoneSound()
        }

    }

    /**
     * The it parameter carries the session id stored as WAITING_CALL_ID; callSessionName is added
     * only when non-null.
     */
    fun startWaitingVoipActivity(it: String, callSessionName : String?) {
        // get application active info
        val isActive = SmartMsSDK.getInstance().isApplicationActive
        STWLoggerHelper.LOGGER.d(Pair.create(TAG, "startWaitingVoipActivity"), VOIP,
            " isApplicationActive = $isActive")
        // the feature check only runs while the application is active
        val canRunWaitingVoip = isActive &&
            UiHelpers.canRunFeature(MainApplication.context, AlertCategory.WAITING_VOIP)
        if (canRunWaitingVoip) {
            val intent = Intent(MainApplication.context, WaitingVoipSessionActivity::class.java)
            val bundle = Bundle()
            callSessionName?.let {
                bundle.putString("WAITING_CALL_SESSION_NAME", it)
            }
            bundle.putString("WAITING_CALL_ID", it)

            intent.putExtras(bundle)
            // NEW_TASK is needed to start an activity from the application context; CLEAR_TOP with
            // SINGLE_TOP reuses an existing WaitingVoipSessionActivity in the task and clears the
            // activities above it, rather than creating another.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
            MainApplication.context.startActivity(intent)

            // Both branches show the waiting-session notification for the current call; only the
            // third constructor argument differs, false after the activity is started and true
            // when it cannot run.
            currentVoipCall?.apply {
                WaitingVoipSessionNotification(MainApplication.context, this, false).showNotification()
            }

        } else {
            currentVoipCall?.apply {
                WaitingVoipSessionNotification(MainApplication.context, this, true).showNotification()
            }
        }
    }

    fun stopRenvaVelRequestRingtoneSound() {
        STWLoggerHelper.LOGGER.d(
            Pair.create(TAG, "stopRenvaVelRequestRingtoneSound"),
            VOIP, " start play sound "
        )

        MainApplication.context
        CallAudioPlayer.getInstance().stopMediaPlayerRingtone()
        renvaVelRequest = null
        renvaVelStartTime = 0L
        // The pending ringtoneRunnable is removed before the handler reference is dropped, because
        // once renvaVelHandler is null its queued callback can no longer be cancelled here.
        renvaVelHandler?.removeCallbacks(ringtoneRunnable)
        renvaVelHandler = null

    }

}
