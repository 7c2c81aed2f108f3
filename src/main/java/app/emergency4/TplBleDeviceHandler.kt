package app.emergency4

import android.content.Context
import android.util.Pair
import app.main.HardwareButtonModeManager
import app.network.NetworkSettingsHelper
import de.PttKeyHandler
import com.google.android.gms.internal.auth.BleAccessoryHandler
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.emergency.STWEmergencyApi
import com.dormeren.smartms.lib.core.api_ktx.events.Disposable
import com.dormeren.smartms.lib.core.network.voip.FloorControlChannel
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall
import com.dormeren.smartms.lib.core.api_ktx.call.events.AudibleCallChangedEvent
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object TplBleDeviceHandler : BleAccessoryHandler() {

    private const val TAG = "TPLBleDeviceHandler"
    private const val TAG_HARDWARE_TPL_BLE = "HARDWARE_TPL_BLE"

    var isFloorRequestedFromAccessory = false
    var talkingSessionId: String? = null
    var lastSentEvent: Int? = null
    var isReconnecting = false
    private var audibleCallSubscription: Disposable? = null

    private val accountSessionListener = AccountSessionBleListener()

    private val sessionEventsListener = IncomingCallBleListener()

    internal val callSessionListener = TplCallEventListener()

    private val callEventsListener = FloorControlBleListener()

    /**
     * Computes the event to send to the accessory from the ongoing calls, the provided [vCall]
     * (used as listening session when no session is talking) and the [isReconnecting] status,
     * and sends it when it differs from the last sent event.
     */
    fun calculateCurrentState(vCall: STWVCall? = null) {
        val allCalls = STWCallManager.getInstance().allCalls

        // Any reconnecting call overrides every other state: the event becomes 0 and handleTPLEvent
        // blocks all other values until no call is reconnecting.
        isReconnecting = allCalls.any { it.isReconnecting }

        STWLoggerHelper.LOGGER.d(
            Pair.create(TAG, "calculateCurrentState"), TAG_HARDWARE_TPL_BLE,
            "allCalls = ${allCalls.size} - isReconnecting = $isReconnecting "
        )

        val event = if (!isReconnecting) {
            /** The ongoing half-duplex sessions: [STWPTTCall] (call type 4) and [FloorControlChannel] (call type 12) */
            val allPttCalls =
                allCalls.filter { it.currentCallType == 4 || it.currentCallType == 12 }

            /** if we are talking -> send SPEAKER value depending on the type of call currently talking */
            val talkingSession = allPttCalls.firstOrNull {
                // A session on hold never counts as talking, even when its floor is still held
                // locally.
                !it.iAmOnHold() && ((it.currentCallType == 4 && (it as STWPTTCall).iAmTalking()) ||
                        (it.currentCallType == 12 && (it as FloorControlChannel).iAmTalking()))
            }

            if (talkingSession != null) {
                STWLoggerHelper.LOGGER.d(
                    Pair.create(TAG, "calculateCurrentState"), TAG_HARDWARE_TPL_BLE,
                    "computed talkingSession = ${talkingSession.sessionID}"
                )

                // Channels (type 12, or a type 4 call flagged as channel) are tested before
                // emergency, so an emergency channel reports 9, not 77.
                when {
                    talkingSession.currentCallType == 12 ||
                            (talkingSession.currentCallType == 4 && (talkingSession as STWPTTCall).isChannel) -> {
                        9
                    }

                    talkingSession.currentCallType == 4 && (talkingSession as STWPTTCall).isEmergencyCall -> {
                        77
                    }

                    else -> {
                        13
                    }
                }
            } else {
                // A provided vCall is used as the listening session without checking that someone
                // is actually talking on it.
                val listeningSession = vCall ?: run {
                    /** if we are listening -> send LISTENER value */
                    val allListeningSessions = allPttCalls.filter {
                        when {
                            it.iAmOnHold() -> {
                                false
                            }

                            it.currentCallType == 4 -> {
                                (it as STWPTTCall).let { call -> call.isPocTalking && !call.iAmTalking() }
                            }

                            it.currentCallType == 12 -> {
                                (it as FloorControlChannel).let { channel -> channel.isPocTalking && !channel.iAmTalking() }
                            }

                            else -> {
                                false
                            }
                        }
                    }

                    STWLoggerHelper.LOGGER.d(
                        Pair.create(TAG, "calculateCurrentState"), TAG_HARDWARE_TPL_BLE,
                        "allListeningSessions = ${allListeningSessions.size}"
                    )

                    // With several sessions receiving speech, the audible session decides which
                    // one the accessory reports; when no audible id or call is found, the result
                    // falls through to the non-PTT branch.
                    if (allListeningSessions.isNotEmpty()) {
                        if (allListeningSessions.size == 1) {
                            allListeningSessions[0]
                        } else {
                            STWCallApi.getAudibleSessionId(1)?.let { audibleId -> STWCallApi.getCallWithId(audibleId) }
                        }
                    }
                    else {
                        null
                    }
                }

                if (listeningSession != null) {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create(TAG, "calculateCurrentState"), TAG_HARDWARE_TPL_BLE,
                        "computed listeningSession = ${listeningSession.sessionID}"
                    )

                    // Same precedence as the talking branch: channel first, then emergency; the
                    // listening values are 33, 101 and 37.
                    when {
                        listeningSession.currentCallType == 12 ||
                                (listeningSession.currentCallType == 4 && (listeningSession as STWPTTCall).isChannel) -> {
                            33
                        }

                        listeningSession.currentCallType == 4 && (listeningSession as STWPTTCall).isEmergencyCall -> {
                            101
                        }

                        else -> {
                            37
                        }
                    }
                } else {
                    /** The ongoing sessions other than channels and video streams */
                    val allAudioSessionsOtherThanPTTChannels = allCalls.filter {
                        // Type 3 calls, channel PTT calls and type 12 sessions are excluded here,
                        // so an idle channel alone ends in the default event 1.
                        it.currentCallType != 3 &&
                                !(it.currentCallType == 4 && (it as STWPTTCall).isChannel) &&
                                it.currentCallType != 12
                    }

                    STWLoggerHelper.LOGGER.d(
                        Pair.create(TAG, "calculateCurrentState"), TAG_HARDWARE_TPL_BLE,
                        "no talking nor listening session - audioSessions other than channels/video stream : size = ${allAudioSessionsOtherThanPTTChannels.size}"
                    )

                    /** if there are such sessions -> send a value depending on the type of the first session not on hold */
                    if (allAudioSessionsOtherThanPTTChannels.isNotEmpty()) {
                        val sessionsAudioOrVideoIn =
                            allAudioSessionsOtherThanPTTChannels.firstOrNull { !it.iAmOnHold() }
                        // When every remaining session is on hold, the subject is null and the
                        // else branch yields 1.
                        when (sessionsAudioOrVideoIn?.currentCallType) {
                            1, 2 -> {
                                45
                            }

                            // A type 4 call that reaches this point is not a channel, because
                            // channels were filtered out above.
                            4 -> if ((sessionsAudioOrVideoIn as STWPTTCall).isEmergencyCall) {
                                69
                            } else {
                                5
                            }

                            6 -> {
                                45
                            }

                            7 -> {
                                69
                            }

                            else -> {
                                1
                            }
                        }
                    } else {
                        /** otherwise -> send 1 value */
                        1
                    }
                }
            }
        } else { /** otherwise -> send 00 value */
            0
        }

        // Re-sending an unchanged event is skipped, so the accessory only receives state
        // transitions; onAccessoryConnected() clears lastSentEvent so the first computation after a connection is
        // always written.
        if (lastSentEvent != null && lastSentEvent == event) {
            STWLoggerHelper.LOGGER.d(
                Pair.create(TAG, "calculateAndSendCurrentState"), TAG_HARDWARE_TPL_BLE,
                "event already sent : $event"
            )
        } else {
            handleTPLEvent(event)
        }
    }

    fun handleTPLEvent(value: Int) {
        // While reconnecting, only 0 is written and remembered; other values are dropped without
        // updating lastSentEvent, so they are re-sent after the reconnection ends.
        if (!isReconnecting || value == 0) {
            lastSentEvent = value
            // With no connected handler (BleAccessoryHandler.deviceHandler null) nothing is written, although lastSentEvent is
            // still updated.
            BleAccessoryHandler.deviceHandler?.let {
                STWLoggerHelper.LOGGER.d(
                    Pair.create(TAG, "handleTPLEvent"), TAG_HARDWARE_TPL_BLE,
                    "connected BLE device is TPL : send event with value $value"
                )
                it.writeCharacteristic(value)
            }
        }

        // floor denied events (channel, half duplex, emergency) end the floor request from the accessory
        if (value == 17 || value == 21 || value == 85) {
            isFloorRequestedFromAccessory = false
        }
    }

    // TPL accessory connected: resets the state, sends the current state and registers the listeners
    override fun onAccessoryConnected() {
        STWLoggerHelper.LOGGER.d(
            Pair.create(TAG, "handleBleAccessoryConnected"), TAG_HARDWARE_TPL_BLE,
            "handle TPL BLE accessory connected "
        )
        // The state is reset before calculateCurrentState so the first event for this connection
        // is not deduplicated against a value sent to a previous accessory.
        lastSentEvent = null
        isReconnecting = false
        talkingSessionId = null
        isFloorRequestedFromAccessory = false

        /** if there are ongoing full duplex calls, disable noise reduction for them */
        val fullDuplexCalls = STWCallManager.getInstance().allCalls.filter {
            it.currentCallType == 1 ||
                    it.currentCallType == 2 ||
                    it.currentCallType == 6
        }
        STWLoggerHelper.LOGGER.d(
            Pair.create(TAG, "disableNoiseReductionForFullDuplexCalls"), TAG_HARDWARE_TPL_BLE,
            "disable noise reduction for ${fullDuplexCalls.size}"
        )
        // Full duplex calls are call types 1, 2 and 6, the same types that map to event 45 or 69
        // in calculateCurrentState.
        fullDuplexCalls.forEach {
            it.enableNoiseReduction(false)
        }

        calculateCurrentState()

        val context = MainApplication.context
        MainApplication.mMainApplicationCoroutineScope.launch(Dispatchers.IO) {
            checkPttTwoChannel(context)
        }

        STWCallManager.getInstance().registerForSessionEvents(
                sessionEventsListener, callSessionListener, null, callEventsListener,
                null
        )

        // The subscription is kept so onAccessoryDisconnected() can dispose it; a second onAccessoryConnected() without an onAccessoryDisconnected() would
        // overwrite it without disposing the first.
        audibleCallSubscription = STWCallApi.subscribeFor(
                arrayOf("audible.call.changed"),
                { true },
                { event ->
                    val audibleCallId = (event as AudibleCallChangedEvent).sessionId ?: STWCallApi.getAudibleSessionId(1)
                    STWLoggerHelper.LOGGER.d(
                            Pair.create(TAG, "subscribeFor"), TAG_HARDWARE_TPL_BLE,
                            "audible.call.changed - receive eventData = ${event.sessionId} ; audibleCallId = $audibleCallId"
                    )
                    // Only half-duplex sessions (PTT calls and floor-control channels) are forwarded
                    // as the listening session, and no audible session recalculates the state; other
                    // sessions are skipped.
                    if (audibleCallId == null || STWCallApi.findSession(audibleCallId).let { it is STWPTTCall || it is FloorControlChannel }) {
                        MainApplication.mMainApplicationCoroutineScope.launch(Dispatchers.IO) {
                            calculateCurrentState(audibleCallId?.let { STWCallApi.getCallWithId(it) })
                        }
                    }
                }
        )

        MainApplication.mMainApplicationCoroutineScope.launch(Dispatchers.IO) {
            STWEmergencyApi.subscribeFor(arrayOf("emergency.alert.received", "emergency.alert.off_status.received", "emergency.alert.off_status.sent", "emergency.ambient_listening.off.status.sent", "emergency.ambient_listening.off.status.received"), MultiTaskHandler(1))
        }
        STWAccountManager.getInstance().registerToAccountSessionState(accountSessionListener)
    }

    // TPL accessory disconnected: unregisters the listeners and releases an ongoing PTT action
    override fun onAccessoryDisconnected() {
        STWLoggerHelper.LOGGER.d(
            Pair.create(TAG, "handleBleAccessoryDisconnected"), TAG_HARDWARE_TPL_BLE,
            "handle TPL BLE accessory disconnected "
        )
        STWCallManager.getInstance().unregisterForSessionEvents(
                sessionEventsListener, callSessionListener, null, callEventsListener)
        audibleCallSubscription?.dispose() // unsubscribe from "audible.call.changed"
        STWAccountManager.getInstance().unregisterFromAccountSessionState(accountSessionListener)

        // A talking session id means the PTT may still be pressed, so it is released to avoid
        // leaving the floor held after the accessory is lost.
        talkingSessionId?.let {
            STWLoggerHelper.LOGGER.d(
                Pair.create(TAG, "handleBleAccessoryDisconnected"), TAG_HARDWARE_TPL_BLE,
                "on accessory disconnected - talkingSessionId = $it  : handle release PTT action "
            )
            HardwareButtonModeManager.releasePttAction(null, false)
        }

        isFloorRequestedFromAccessory = false
    }

    // sends the channel floor denied event when the floor cannot be taken on the session
    override fun isPttActionAllowed(value: Int, sessionID: String?): Boolean {
        val canTakeFloor = PttKeyHandler.canTakeFloor(sessionID)
        if (!canTakeFloor) {
            // The refusal reports the channel floor denied event 17, whatever the type of the
            // session.
            handleTPLEvent(17)
        }
        return canTakeFloor
    }

    override fun onDefaultAction(value: Int) {
        // ignored
    }

    // emergency alert launched from the accessory
    override fun onEmergencyAlertLaunched() {
        STWLoggerHelper.LOGGER.d(
            Pair.create(TAG, "onEmergencyAlertLaunched"), TAG_HARDWARE_TPL_BLE,
            "send EMERGENCY_ALERT_LAUNCHED data"
        )
        handleTPLEvent(65)
    }

    // floor denied on a floor request from the accessory
    override fun onFloorDenied(vCall: STWVCall) {
        STWLoggerHelper.LOGGER.d(
            Pair.create(TAG, "onFloorDeniedOnRequestFloorFromAccessory"), TAG_HARDWARE_TPL_BLE,
            "send denied floor config depending on the PTT call type (standard half duplex or emergency or channel) "
        )
        when {
            vCall.currentCallType == 12 ||
                    (vCall.currentCallType == 4 && (vCall as STWPTTCall).isChannel) -> {
                handleTPLEvent(17)
            }

            vCall.currentCallType == 4 && (vCall as STWPTTCall).isEmergencyCall -> {
                handleTPLEvent(85)
            }

            else -> {
                handleTPLEvent(21)
            }
        }
    }

    // floor requested from the accessory
    override fun onFloorRequested() {
        // The flag is only set while an accessory handler is connected.
        if (BleAccessoryHandler.deviceHandler != null) {
            STWLoggerHelper.LOGGER.d(
                    Pair.create(TAG, "onFloorRequestedFromAccessory"), TAG_HARDWARE_TPL_BLE,
                    "set isFloorRequestedFromAccessory to true"
            )
            isFloorRequestedFromAccessory = true
        }
    }

    // floor released from the accessory
    override fun onFloorReleased() {
        if (BleAccessoryHandler.deviceHandler != null) {
            STWLoggerHelper.LOGGER.d(
                    Pair.create(TAG, "onFloorReleasedFromAccessory"), TAG_HARDWARE_TPL_BLE,
                    "set isFloorRequestedFromAccessory to false"
            )
            isFloorRequestedFromAccessory = false
        }
    }

    // channel name received from the accessory
    override fun showChannelName(context: Context, channelName: String?) {
        // The value is the channel's group id (the writer looks the channel up by it); without
        // one there is no channel name to write.
        val groupId = channelName ?: return
        BleAccessoryHandler.deviceHandler?.let {
            MainApplication.mMainApplicationCoroutineScope.launch(Dispatchers.IO) {
                TplChannelNameWriter(context, groupId, it).writeChannelName()
            }
        }
    }

    // an emergency can only be launched with an available network
    override fun canLaunchEmergency(): Boolean {
        // Event 0 is also the reconnecting state, so the accessory shows the same signal when
        // there is no network.
        if (!NetworkSettingsHelper.isConnected(MainApplication.context)) {
            STWLoggerHelper.LOGGER.w(
                Pair.create(TAG, "canProcessEmergencyLaunch"), TAG_HARDWARE_TPL_BLE,
                "no network available ! "
            )
            handleTPLEvent(0)
            return false
        }
        return true
    }
}
