/*
 * Decides how an incoming VoIP call is handled: it rings, is auto-accepted, waits, or is refused,
 * based on the other calls in progress, permissions, priorities and an auto-answer setting.
 * Subclasses provide the permission check, the auto-answer type, the call intent and optionally
 * the ringtone and the simultaneous-call policy. processCall drives everything: it checks the call
 * is still live, starts the invitation alert, subscribes to session stop, then takes the cellular,
 * auto-answer or normal ringing path. The ringing paths use ring() and launchCall(). The handler
 * field is shared between playBipSound and the accept path, so each one cancels whatever the other
 * had queued.
 */
package app.call.base

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Pair
import app.call.notification.VoipNotificationManager
import app.callbacks.CallRunnable
import app.calls.CallHolder
import app.camera4.CameraConfig
import app.camerax.CameraApi
import app.util.AlertCategory
import app.util.AlertHelper
import app.util.AlertType
import app.util.CallAudioPlayer
import app.util.UiHelpers
import app.util.VideoCaptureHelper
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.SmartMsSDK
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.emergency.STWEmergencyApi
import com.dormeren.smartms.lib.core.api_ktx.events.Disposable
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.lib.jitsi.JitsiMeetManager
import com.dormeren.smartms.lib.pelvara.api.exception.ConfigurationException
import com.dormeren.smartms.voip.service.VoipMainManager
import com.dormeren.smartms.voip.viewmodel.DispatchLambda

abstract class BaseCallReceiver(
    protected val context: Context,
    val call: STWVCall
) {
    companion object {
        // maps the call type code to a severity (7 is an ambient call)
        fun callCategoryOf(stwvCall: STWVCall) = when (stwvCall.currentCallType) {
            1, 2, 3, 5, 6, 8 -> CallSeverity.Standard
            4 -> if (stwvCall.isAnEmergency) CallSeverity.Emergency else CallSeverity.Standard
            7 -> CallSeverity.Ambient
            else -> CallSeverity.Standard
        }
    }

    /**
     * Set only on the cellular-call branch of processCall. It holds the subscription to the
     * cellular end and missed events, tied to this call's session identifier.
     */
    protected var cellCallSubscription: Disposable? = null
    /**
     * Set by processCall before any branch is chosen. It listens for the session-stopped event, so
     * onCallEnded can fire even while the call is still ringing or waiting.
     */
    protected var callStateSubscription: Disposable? = null

    /**
     * A main-looper handler that is recreated each time a toast is posted. Before the new one is
     * made, the previous instance's pending callbacks are removed so an older toast cannot fire
     * late.
     */
    protected var handler: Handler? = null

    protected open fun getRingtoneType(): Int {
        // The default type 1 makes ring() play. A subclass returning -1 makes ring() return
        // without playing anything.
        return 1
    }

    protected open fun getRingtoneResId(): Int {
        // The default of -1 is passed straight to playRingtone together with the type. Subclasses
        // override it to pick a specific sound resource.
        return -1
    }

    protected abstract fun isRequiredPermissionGranted(): Boolean

    protected abstract val autoAnswerType: Int
    /**
     * When this returns true, computeAutoAnswerBehavior returns 2 right after the permission
     * check, before autoAnswerType is read. The argument says whether any other VoIP or conference
     * call exists.
     */
    protected open fun isAutoAnswerBlocked(existInternalCalls: Boolean): Boolean {
        return false
    }

    // Result: 1 ring normally, 2 stop other calls and accept, 3 hold other calls and accept, 4 refuse the received call
    protected suspend fun computeAutoAnswerBehavior(isFirstCall: Boolean): Int {
        val isPermissionGranted = isRequiredPermissionGranted()
        STWLoggerHelper.LOGGER.i(
            Pair.create("BaseCallReceiver", "computeAutoAnswerBehavior"),
            "VOIP",
            " isRequiredPermissionGranted $isPermissionGranted isFirstCall $isFirstCall"
        )
        // Without the permission, the result is always a plain ring, whatever the auto-answer
        // setting is.
        if (!isPermissionGranted) {
            return 1
        }

        val existInternalCalls = existInternalVoipCalls()
        if (isAutoAnswerBlocked(existInternalCalls)) {
            return 2
        }

        val autoAnswerType = autoAnswerType
        STWLoggerHelper.LOGGER.i(
            Pair.create("BaseCallReceiver", "computeAutoAnswerBehavior"),
            "VOIP",
            " autoAnswerType $autoAnswerType"
        )
        when (autoAnswerType) {
            1 -> {
                return 3
            }
            // Type 2 auto-accepts only when no other internal call exists. Otherwise it falls back
            // to ringing, and it never stops or refuses anything.
            2 -> {
                return if (isFirstCall) {
                    3
                } else {
                    1
                }
            }
            3 -> {
                // With type 3 and no other call, the decision depends only on the caller's
                // priority compared with this user's supervisor level. For example, priority 4
                // against level 3 gives 3 (accept). Priority 3 against level 3 gives 1 (ring).
                if (isFirstCall) {
                    //there is no other call in progress .
                    val isCallerHigherPriorityThanContact = isCallerHigherPriorityThanContact()
                    return if (isCallerHigherPriorityThanContact) {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create("BaseCallReceiver", "computeAutoAnswerBehavior"),
                            "VOIP",
                            " received call has greater priority than mine"
                        )
                        3
                    } else {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create("BaseCallReceiver", "computeAutoAnswerBehavior"),
                            "VOIP",
                            " received call priority is lower  than mine"
                        )
                        1
                    }
                } else {
                    //handle other in progress calls here ...
                    val existingActiveCall = STWCallApi.getAllVoipCalls().firstOrNull {
                        it.sessionIdentifier != call.sessionIdentifier && !it.iAmOnHold()
                    }
                    STWLoggerHelper.LOGGER.i(
                        Pair.create("BaseCallReceiver", "computeAutoAnswerBehavior"),
                        "VOIP",
                        "call priority is ${call.priority} , existing call priority is ${existingActiveCall?.priority}"
                    )
                    // Strict comparison. An incoming priority of 5 against an active call of
                    // priority 2 gives 2. Equal priorities give 4, which refuses the new call.
                    return if (existingActiveCall?.let {
                            call.priority > it.priority
                        } ?: isCallerHigherPriorityThanContact()) {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create("BaseCallReceiver", "computeAutoAnswerBehavior"),
                            "VOIP",
                            " received call priority is greater  than existing call priority"
                        )
                        //stop existing call and accept new one as the new one has more priority
                        2
                    } else {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create("BaseCallReceiver", "computeAutoAnswerBehavior"),
                            "VOIP",
                            " received call priority is lower  than existing call priority"
                        )
                        //refuse the new call as the existing one has more priority
                        4
                    }
                }
            }
            else -> return 1
        }
    }

    protected abstract fun createCallIntent(): Intent

    protected fun playBipSound() {
        // The beep is skipped only when emergency notifications are muted and this call is ambient
        // (type 7) or an emergency. Every other call beeps, even with mute on.
        if (
            STWEmergencyApi.isEmergencyNotificationMuted() &&
            (call.currentCallType == 7 || call.isAnEmergency)
        ) {
            STWLoggerHelper.LOGGER.i(
                Pair.create("BaseCallReceiver", "playBipSound"),
                "VOIP",
                " no need play beep sound for emergency or an ambient Call"
            )
            return
        }
        // Cancels anything still queued on the previous handler, including an accept toast, before
        // a new handler is created.
        handler?.removeCallbacksAndMessages(null)
        handler = Handler(Looper.getMainLooper())
        handler?.post(ToastRunnable(this, 1))
    }

    suspend fun processCall(onWaitingCall: (STWVCall) -> Unit, onCallEnded: () -> Unit) {
        // Status 4 means the call has already ended. onCallEnded runs before any alert or
        // subscription is created, so nothing needs to be undone.
        if (call.callStatus == 4) {
            STWLoggerHelper.LOGGER.w(
                Pair.create("BaseCallReceiver", "processCall"),
                "VOIP",
                " call already ended"
            )
            onCallEnded()
            return
        }
        // A session that is no longer in the call registry is treated the same as an ended call.
        if (STWCallApi.getCallWithId(call.sessionIdentifier) == null) {
            STWLoggerHelper.LOGGER.w(
                Pair.create("BaseCallReceiver", "processCall"),
                "VOIP",
                " call already ended"
            )
            onCallEnded()
            return
        }
        STWLoggerHelper.LOGGER.d(
            Pair.create("BaseCallReceiver", "processCall"),
            "VOIP",
            " process received call"
        )
        // The invitation alert is stopped by launchCall and again at the end of this method. The
        // cellular branch returns early and relies on launchCall to stop it.
        AlertHelper.getInstance(context).startAlert(AlertType.VoIPSessionInvitation)
        callStateSubscription = STWCallApi.subscribeFor(
            arrayOf("voip.session.state_stopped"),
            DispatchLambda(this, 20),
            CallRunnable(10, this, onCallEnded)
        )
        // Video capture is stopped before the call rings. If the camera API was never configured,
        // ConfigurationException is thrown here and the rest of processing does not happen.
        if (VideoCaptureHelper.isCapturing(context)) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("BaseCallReceiver", "processCall"),
                "VOIP",
                " stop video capturing to handle the call ringing"
            )
            STWLoggerHelper.LOGGER.w(
                Pair.create("CameraUtil", "stopCaptureVideo"),
                "APPLICATION",
                "invvoked"
            )
            CameraConfig.instance
            val cameraApi = CameraApi.instance
                ?: throw ConfigurationException("Api not yet configured, try to configure it in the Application")
            cameraApi.getVideoCapture().stop()
        }

        val existOngoingCellularCall = STWCallApi.existOngoingCellularCall()
        STWLoggerHelper.LOGGER.i(
            Pair.create("BaseCallReceiver", "existOngoingCellularCall"),
            "VOIP",
            " exit ongoing cellular call $existOngoingCellularCall"
        )
        // During a cellular call the VoIP call never rings or auto-answers. It only beeps and
        // shows its UI. The subscription waits for the cellular call to end or be missed for this
        // session.
        if (existOngoingCellularCall) {
            playBipSound()
            val sessionIdentifier = call.sessionIdentifier
            cellCallSubscription = STWCallApi.subscribeFor(
                arrayOf("cell.call.ended", "cell.call.missed"),
                CallRunnable(11, sessionIdentifier, this)
            )
            launchCall()
            return
        }

        val existOtherCall = STWCallApi.getAllCalls().any {
            it.sessionIdentifier != call.sessionIdentifier
        }
        val existJitsiMeetCall = if (!context.resources.getBoolean(R.bool.config_enable_jitsi_meet)) {
            STWLoggerHelper.LOGGER.w(
                Pair.create("JitsiRepoImpl", "existOngoingConferenceCall"),
                "VIDEO_CONFERENCING",
                "Jitsi Meeting config is disabled !"
            )
            false
        } else {
            JitsiMeetManager.getInstance().existOngoingConferenceCall()
        }
        STWLoggerHelper.LOGGER.i(
            Pair.create("BaseCallReceiver", "existInternalCalls"),
            "VOIP",
            " exit internal calls $existOtherCall and video Jitsi $existJitsiMeetCall"
        )
        // This counts every call in getAllCalls plus conference calls. computeAutoAnswerBehavior
        // instead receives a flag based on VoIP calls only. The value here picks between plain
        // ringing and the simultaneous-call policy.
        val isFirstCall = !(existOtherCall || existJitsiMeetCall)

        val behavior = computeAutoAnswerBehavior(!existInternalVoipCalls())
        STWLoggerHelper.LOGGER.i(
            Pair.create("BaseCallReceiver", "processCall"),
            "VOIP",
            " behavior  $behavior "
        )
        // Only behavior 1 goes on to the ringing branches below. Codes 2 and 3 accept the call at
        // once, 4 refuses it, and any other code does nothing except stop the alert.
        if (behavior != 1) {
            if (behavior == 2 || behavior == 3) {
                val otherCalls = STWCallApi.getAllVoipCalls().filter {
                    it.sessionIdentifier != call.sessionIdentifier
                }
                // Behavior 2 stops every other VoIP call, while 3 only holds them. In both cases
                // channel and direct-message channel calls are held, not stopped.
                otherCalls.forEach {
                    if (behavior == 2) {
                        STWCallApi.stopCall(context, it)
                    } else {
                        it.putOnHold()
                    }
                }
                STWCallApi.getAllChannelCalls().forEach { it.putOnHold() }
                STWCallApi.getAllDMChannelCalls().forEach { it.putOnHold() }

                STWLoggerHelper.LOGGER.i(
                    Pair.create("JitsiRepoImpl", "stopOngoingConferenceCall"),
                    "VOIP",
                    "Stopping on going video conference call... "
                )
                // This reads the conference flag from the application context rather than the
                // receiver's context. When the flag is off, any conference call is left running.
                if (!MainApplication.context.resources.getBoolean(R.bool.config_enable_jitsi_meet)) {
                    STWLoggerHelper.LOGGER.w(
                        Pair.create("JitsiRepoImpl", "stopOngoingConferenceCall"),
                        "VIDEO_CONFERENCING",
                        "Jitsi Meeting config is disabled !"
                    )
                } else {
                    JitsiMeetManager.getInstance().stopOngoingConferenceCall(context)
                }
                // CallHolder is reset and all competing calls are cleared before acceptCall runs.
                // Otherwise the accepted call would overlap them.
                CallHolder.reset()
                STWCallApi.acceptCall(context, call)
                handler?.removeCallbacksAndMessages(null)
                handler = Handler(Looper.getMainLooper())
                handler?.post(ToastRunnable(this, 0))
                launchCall()

                val existRecordingApplication = VoipMainManager.existOtherVoipCallApplicationsRecording()
                STWLoggerHelper.LOGGER.i(
                    Pair.create("BaseCallReceiver", "existRecordingApplication"),
                    "VOIP",
                    " exit recording application $existRecordingApplication"
                )
                // This check runs after accepting. If another VoIP application is recording, the
                // call that was just accepted is put on hold straight away, so the call stays
                // connected but not active.
                if (existRecordingApplication) {
                    call.putOnHold()
                }
            } else if (behavior == 4) {
                STWCallApi.refuseVoipCall(context, call, 1)
            }
        } else if (isFirstCall) {
            ring()
            launchCall()
        } else {
            // The first ongoing and first ringing call are looked up fresh each time. The base
            // policy returns only 1, 3 or 4. The other codes handled here (2, 6, 7, 8, 9) can only
            // come from an override.
            when (simultaneousCallsBehavior(findOtherOngoingCall(), findOtherRingingCall())) {
                1 -> STWCallApi.refuseVoipCall(context, call, 1)
                2 -> {
                    STWCallApi.getAllChannelCalls().forEach { it.putOnHold() }
                    STWCallApi.getAllDMChannelCalls().forEach { it.putOnHold() }
                    ring()
                    launchCall()
                }
                3 -> {
                    findOtherRingingCall()?.let { STWCallApi.refuseVoipCall(context, it, 1) }
                    playBipSound()
                    // A waiting call does not ring or launch its screen. Only the beep plays, and
                    // the caller's onWaitingCall callback takes over.
                    onWaitingCall(call)
                }
                4 -> {
                    findOtherOngoingCall()?.putOnHold()
                    ring()
                    launchCall()
                }
                6 -> {
                    findOtherRingingCall()?.let { STWCallApi.refuseVoipCall(context, it, 1) }
                    findOtherOngoingCall()?.putOnHold()
                    ring()
                    launchCall()
                }
                7 -> {
                    // stop every other call except an outgoing ambient call
                    val callsToStop = STWCallApi.getAllVoipCalls().filter {
                        // A call is kept only when it is both type 7 and outgoing. For example, an
                        // incoming ambient call is stopped, but an outgoing one survives.
                        it.sessionIdentifier != call.sessionIdentifier &&
                                (it.currentCallType != 7 || !it.isSessionOutgoing)
                    }
                    callsToStop.forEach { STWCallApi.stopCall(context, it) }
                    ring()
                    launchCall()
                }
                8 -> {
                    findOtherRingingCall()?.let { STWCallApi.refuseVoipCall(context, it, 1) }
                    findOtherOngoingCall()?.let { STWCallApi.stopCall(context, it) }
                    ring()
                    launchCall()
                }
                9 -> {
                    findOtherRingingCall()?.let { STWCallApi.refuseVoipCall(context, it, 1) }
                    ring()
                    launchCall()
                }
                else -> {}
            }
        }
        AlertHelper.getInstance(context).stopAlert(AlertType.VoIPSessionInvitation)
    }

    /**
     * Counts VoIP calls other than this one. True means two or more. For example, this call plus
     * two others gives a size of 2, so the result is true.
     */
    protected fun existTwoAudioCalls(): Boolean {
        val myCalls = STWCallApi.getAllVoipCalls()
        val otherCalls = mutableListOf<STWVCall>()
        myCalls.forEach {
            STWLoggerHelper.LOGGER.i(
                Pair.create("BaseCallReceiver", "existTwoAudioCalls"),
                "VOIP",
                " call.sessionIdentifier  ${call.sessionIdentifier} "
            )
            if (it.sessionIdentifier != call.sessionIdentifier) {
                otherCalls.add(it)
            }
        }
        val size = otherCalls.size
        STWLoggerHelper.LOGGER.i(
            Pair.create("BaseCallReceiver", "existTwoAudioCalls"),
            "VOIP",
            " existTwoAudioCalls  $size "
        )
        return size > 1
    }

    /**
     * A missing own contact counts as the caller winning. Otherwise the call's priority must be
     * strictly greater than the supervisor level.
     */
    protected suspend fun isCallerHigherPriorityThanContact(): Boolean {
        val myContact = STWContactApi.getMyContactSuspended(context)
        return myContact?.let {
            call.priority > it.supervisorLevel
        } ?: true
    }

    // true when the active (not ringing, not on hold) call, or else another ringing call, is an emergency or ambient call
    fun isEmergencyOrAmbientCallActive(): Boolean {
        // The first VoIP call that is neither ringing (status 1) nor on hold is used, and this may
        // be the receiver's own call. Only if none exists is another ringing call checked.
        val activeCall = STWCallApi.getAllVoipCalls().firstOrNull {
            it.callStatus != 1 && !it.isSessionOnHold
        } ?: findOtherRingingCall()
        return activeCall?.let {
            it.isAnEmergency || it.currentCallType == 7
        } ?: false
    }

    protected fun existInternalVoipCalls(): Boolean {
        // Any VoIP call except this one counts, whatever its status or hold state.
        val existOngoingPTTChanelCall = STWCallApi.getAllVoipCalls().any {
            it.sessionIdentifier != call.sessionIdentifier
        }

        val existJitsiMeetCall = if (!context.resources.getBoolean(R.bool.config_enable_jitsi_meet)) {
            STWLoggerHelper.LOGGER.w(
                Pair.create("JitsiRepoImpl", "existOngoingConferenceCall"),
                "VIDEO_CONFERENCING",
                "Jitsi Meeting config is disabled !"
            )
            false
        } else {
            JitsiMeetManager.getInstance().existOngoingConferenceCall()
        }
        STWLoggerHelper.LOGGER.i(
            Pair.create("BaseCallReceiver", "existInternalVoipCalls"),
            "VOIP",
            " exit internal calls $existOngoingPTTChanelCall and video Jitsi $existJitsiMeetCall"
        )
        return existOngoingPTTChanelCall || existJitsiMeetCall
    }

    protected fun findOtherRingingCall(): STWVCall? {
        // Status 1 is the ringing state, as used elsewhere in this class. Only the first match
        // other than this call is returned.
        return STWCallApi.getAllCallsWithStatus(1).firstOrNull {
            it.sessionIdentifier != call.sessionIdentifier
        }
    }

    protected fun findOtherOngoingCall(): STWVCall? {
        // Status-3 calls are listed before status-5 calls, so a status-3 call wins when both
        // exist. PTT calls that are channels are skipped.
        return arrayOf(
            STWCallApi.getAllCallsWithStatus(3),
            STWCallApi.getAllCallsWithStatus(5)
        ).flatMap {
            it.toList()
        }.firstOrNull {
            (it.sessionIdentifier != call.sessionIdentifier) && !(it is STWPTTCall && it.isChannel)
        }
    }

    // Result: 1 refuse the received call, 3 waiting call, 4 put the ongoing call on hold and ring
    protected open fun simultaneousCallsBehavior(otherOngoingCall: STWVCall?, otherRingingCall: STWVCall?): Int {
        // The checks are ordered: two or more other calls refuse, then any other ringing call
        // refuses, and only then is an ongoing call considered. With no ongoing call and no
        // ringing call, the result is still 3.
        return if (existTwoAudioCalls()) {
            STWLoggerHelper.LOGGER.i(
                Pair.create("BaseCallReceiver", "simultaneousCallsBehavior"),
                "VOIP",
                "call is refused because there is already two calls in progress"
            )
            1
        } else if (otherRingingCall != null) {
            STWLoggerHelper.LOGGER.i(
                Pair.create("BaseCallReceiver", "simultaneousCallsBehavior"),
                "VOIP",
                "call should be refused because there is a ringing call"
            )
            1
        } else if (otherOngoingCall != null) {
            // Only an outgoing call whose type is 7 gets the hold-and-ring treatment. An incoming
            // ambient call, or any other ongoing call, makes the new call wait.
            if (otherOngoingCall.isSessionOutgoing && callCategoryOf(otherOngoingCall) === CallSeverity.Ambient)  {
                //treat the new call as a priority call.
                STWLoggerHelper.LOGGER.i(
                    Pair.create("BaseCallReceiver", "simultaneousCallsBehavior"),
                    "VOIP",
                    "treat as first  call because there is an ambient outgoing call"
                )
                4
            } else {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("BaseCallReceiver", "simultaneousCallsBehavior"),
                    "VOIP",
                    "treat as waiting call because there is a call ongoing"
                )
                3
            }
        } else {
            STWLoggerHelper.LOGGER.i(
                Pair.create("BaseCallReceiver", "simultaneousCallsBehavior"),
                "VOIP",
                "treat as waiting call because there is channel on"
            )
            3
        }
    }

    protected fun ring() {
        val ringtoneResId = getRingtoneResId()
        val ringtoneType = getRingtoneType()
        STWLoggerHelper.LOGGER.i(
            Pair.create("BaseCallReceiver", "ring"),
            "VOIP",
            "play ringtone with resId = $ringtoneResId and audioRingtoneType = $ringtoneType"
        )
        // The resource id is logged but not checked, so only the type can suppress playback.
        if (ringtoneType == -1) {
            return
        }
        CallAudioPlayer.getInstance().playRingtone(ringtoneResId, ringtoneType, 0, true)
    }

    protected fun launchCall() {
        val intent = createCallIntent()
        val isApplicationActive = SmartMsSDK.getInstance().isApplicationActive
        STWLoggerHelper.LOGGER.i(
            Pair.create("BaseCallReceiver", "launchCall"),
            "VOIP",
            " isApplicationActive = $isApplicationActive"
        )
        // The call screen opens directly only when the application is active and UiHelpers allows
        // a normal-category feature. Otherwise a notification keyed by the session identifier is
        // shown instead.
        if (isApplicationActive && UiHelpers.canRunFeature(context, AlertCategory.NORMAL)) {
            context.startActivity(intent)
        } else {
            VoipNotificationManager.getInstance(context)
                .showNotification(call.sessionIdentifier, true)
        }

        // Stopping the alert here covers the early return on the cellular branch of processCall,
        // which never reaches the final stopAlert call.
        AlertHelper.getInstance(context).stopAlert(AlertType.VoIPSessionInvitation)
    }

}
