/*
 * Keeps a USB accessory informed of call state by reducing the current calls to a short state code
 * and writing it to the accessory. calculateCurrentState runs the decision in chooseState, skips a
 * code equal to lastSentData, and hands a new one to sendTPLEvent, which records it and writes
 * through the shared usbDeviceHandler. onAccessoryConnected resets the shared flags, pushes an
 * initial state and registers call, session, audible-call, account and phone-state listeners,
 * while handleUsbAccessoryDisconnected releases PTT and unregisters them. lastSentData,
 * anyReconnecting and floorRequested are object-wide state that these methods read and write in
 * turn.
 */
package app.device

import text.StringFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.LogHelper
import app.emergency4.MultiTaskHandler
import app.util.HardwareUtil
import android.content.Context
import android.util.Pair
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.events.Disposable
import com.dormeren.smartms.lib.core.network.voip.FloorControlChannel
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import kotlinx.coroutines.CoroutineScope

object TplUsbHandler : UsbAccessoryHandler() {
    /**
     * Last code that got past the filter in sendTPLEvent, recorded even when no handler is
     * attached to write it; used to suppress repeats and to choose between codes in chooseState.
     * It is reset to null on connect, so the first computed code always reaches sendTPLEvent.
     */
    var lastSentData: String? = null
    /**
     * Recomputed from the whole call list by calculateCurrentState; while true, sendTPLEvent drops
     * most codes.
     */
    var anyReconnecting = false

    var pendingCall: STWVCall? = null
    var talkingSessionId: String? = null
    /**
     * Set by takeFloor and cleared when FR is sent or the accessory connects or disconnects.
     */
    var floorRequested = false

    var audibleSubscription: Disposable? = null

    /**
     * Registers its phone-state listener on connect and unregisters it on disconnect.
     */
    val receiverRegistrar = AccessorySignalSender(1)
    val accountSessionListener = TplAccountCallback()
    val sessionEventListener = TplIncomingCallListener()
    val callEventListener = TplSessionStateListener()
    val sessionEventFilter = TplFloorControlListener()

    /**
     * Non-null arguments override the searches in chooseState. A reconnecting call forces NL,
     * which sendTPLEvent still lets through. Example: lastSentData is "FA" and the computed code
     * is "FA" again, so only a log line is written and nothing reaches the accessory.
     */
    fun calculateCurrentState(talkingCall: STWVCall?, previousFloorCall: STWVCall?, fallbackCall: STWVCall?) {
        val allCalls = STWCallManager.getInstance().allCalls
        anyReconnecting = allCalls.any { it.isReconnecting }
        STWLoggerHelper.LOGGER.d(
            Pair.create("TPLUsbDeviceHandler", "calculateCurrentState"), "HARDWARE_TPL_USB",
            "allCalls = " + allCalls.size + " - isReconnecting = " + anyReconnecting + " ",
        )

        val currentState = if (anyReconnecting) {
            "NL"
        } else {
            chooseState(allCalls, talkingCall, previousFloorCall, fallbackCall)
        }

        if (lastSentData != currentState) {
            sendTPLEvent(currentState)
        } else {
            LogHelper.logValue(
                "event already sent : ",
                currentState,
                STWLoggerHelper.LOGGER,
                Pair.create("TPLUsbDeviceHandler", "calculateAndSendCurrentState"),
                "HARDWARE_TPL_USB",
            )
        }
    }

    /**
     * Decides in priority order: a talking session gives FA, then a listening session gives a
     * channel code, then previousFloorCall gives a D code, then other calls give TU, TF or TI, and
     * otherwise ND. It may also write D0 itself as a side effect.
     */
    private fun chooseState(allCalls: List<STWVCall>, talkingCall: STWVCall?, previousFloorCall: STWVCall?, fallbackCall: STWVCall?): String {
        val allAudioSessions = java.util.ArrayList<STWVCall>()
        for (sessionCall in allCalls) {
            // Only call types 4 and 12 are gathered, because the checks below cast them to
            // STWPTTCall and FloorControlChannel respectively.
            if (sessionCall.getCurrentCallType() == 4 || sessionCall.getCurrentCallType() == 12) {
                allAudioSessions.add(sessionCall)
            }
        }

        // An explicit talkingCall wins without any check; otherwise the first session that is not
        // on hold and in which this side is talking is taken, so list order decides between
        // several.
        val talkingSession =
            if (talkingCall != null) talkingCall
            else allAudioSessions.firstOrNull { s ->
                !s.iAmOnHold() && (
                        (s.getCurrentCallType() == 4 && (s as STWPTTCall).iAmTalking()) ||
                        (s.getCurrentCallType() == 12 && (s as FloorControlChannel).iAmTalking())
                )
            }

        if (talkingSession != null) {
            LogHelper.logValue("computed talkingSession = ", talkingSession.sessionID, STWLoggerHelper.LOGGER, Pair.create("TPLUsbDeviceHandler", "calculateCurrentState"), "HARDWARE_TPL_USB")
            return "FA"
        }

        val listeningSession =
            if (fallbackCall != null) fallbackCall
            else {
                // A session counts as listening when it is not on hold, isPocTalking is set and
                // this side is not talking.
                val filtered = allAudioSessions.filter {
                    !it.iAmOnHold() && (
                            if (it.getCurrentCallType() == 4) {
                                (it as STWPTTCall).isPocTalking && !it.iAmTalking()
                            } else {
                                (it as FloorControlChannel).isPocTalking && !it.iAmTalking()
                            }
                    )
                }
                LogHelper.logValue("allListeningSessions = ", filtered.size, STWLoggerHelper.LOGGER, Pair.create("TPLUsbDeviceHandler", "calculateCurrentState"), "HARDWARE_TPL_USB")
                // With several listeners only the audible session is used; if no audible id
                // exists, listeningSession stays null and the floor and other-call branch runs.
                when (filtered.size) {
                    0 -> null
                    1 -> filtered[0]
                    else  -> {
                        val audibleCallId = STWCallApi.getAudibleSessionId(1)
                        if (audibleCallId != null) STWCallApi.getCallWithId(audibleCallId) else null
                    }
                }
            }

        if (listeningSession == null) {
            // Reached only with no listener: previousFloorCall chooses between a code for this
            // device's own floor and a channel code.
            if (previousFloorCall != null) {
                var floorOwnerParticipantID: Any? = null
                if (previousFloorCall.getCurrentCallType() == 4) {
                    floorOwnerParticipantID = (previousFloorCall as STWPTTCall)
                        .previousFloorOwnerParticipantAndTimeStamp
                        ?.first
                        ?.identifier
                } else if (previousFloorCall.getCurrentCallType() == 12) {
                    floorOwnerParticipantID = (previousFloorCall as FloorControlChannel)
                        .previousFloorOwnerParticipantAndTimeStamp
                        ?.first
                        ?.identifier
                }
                // A match between the last floor owner's identifier and this account's phone
                // number means this device held the floor.
                if (floorOwnerParticipantID != null && floorOwnerParticipantID ==
                    STWAccountManager.getInstance().getAccountPhoneNumber(MainApplication.context)
                ) {
                    // Example: lastSentData "FR" gives ND; any other last code gives D0.
                    return if (lastSentData != "FR") "D0" else "ND"
                }

                val groupChannelIndex = HardwareUtil.getGroupChannelIndex(previousFloorCall)
                // Index -1 falls back to ZD; otherwise the index is joined with D by
                // StringFormatter.concat.
                return if (groupChannelIndex == -1) "ZD" else StringFormatter.concat(groupChannelIndex, "D")
            }

            val allOtherSessions = ArrayList<STWVCall>()
            for (currentSessionCall in allCalls) {
                // Leaves out call type 3, type 12 and type 4 calls with isChannel set.
                if (currentSessionCall.getCurrentCallType() != 3 &&
                    !(currentSessionCall.getCurrentCallType() == 4 && (currentSessionCall as STWPTTCall).isChannel) &&
                    currentSessionCall.getCurrentCallType() != 12
                ) {
                    allOtherSessions.add(currentSessionCall)
                }
            }
            LogHelper.logValue("no talking nor listening session - audioSessions other than channels/video stream : size = ", allOtherSessions.size, STWLoggerHelper.LOGGER, Pair.create("TPLUsbDeviceHandler", "calculateCurrentState"), "HARDWARE_TPL_USB")
            if (allOtherSessions.isEmpty()) return "ND"

            // Takes the first call not on hold; if every call is on hold the result is ND.
            val session = allOtherSessions.firstOrNull { !it.iAmOnHold() } ?: return "ND"
            // Types 1, 2, 6 and any unlisted type give TU, type 7 gives TF, and type 4 gives TF
            // only when isEmergencyCall is set, else TI.
            when (session.getCurrentCallType()) {
                1, 2 -> return "TU"
                4 -> return if ((session as STWPTTCall).isEmergencyCall) "TF" else "TI"
                6 -> return "TU"
                7 -> return "TF"
            }
            return "TU"
        } else {
            LogHelper.logValue("computed listeningSession = ", listeningSession.sessionID, STWLoggerHelper.LOGGER, Pair.create("TPLUsbDeviceHandler", "calculateCurrentState"), "HARDWARE_TPL_USB")
            // D0 is written first so the accessory gets it before the listening code; this also
            // sets lastSentData to D0, which calculateCurrentState then compares against.
            if (lastSentData == "FA") {
                STWLoggerHelper.LOGGER.d(Pair.create("TPLUsbDeviceHandler", "calculateCurrentState"), "HARDWARE_TPL_USB", " send FLOOR_RELEASED before sending FLOOR_TAKEN state ...")
                sendTPLEvent("D0")
            }

            val groupChannelIndex = HardwareUtil.getGroupChannelIndex(listeningSession)
            // Same index rule as the floor branch, with ZU for -1 and the suffix Z otherwise.
            return if (groupChannelIndex == -1) "ZU" else StringFormatter.concat(groupChannelIndex, "Z")
        }
    }

    /**
     * The flag is set before PTT-down is handed to HardwareUtil with the requested call type.
     */
    fun takeFloor(requestFloorCallType: Int) {
        floorRequested = true
        HardwareUtil.handlePttDown(0, requestFloorCallType, true)
    }

    /**
     * Also runs from onAccessoryConnected when no device handler is stored, so the unregister
     * calls may come without an earlier registration.
     */
    fun handleUsbAccessoryDisconnected(context: Context) {
        STWLoggerHelper.LOGGER.d(Pair.create("TPLUsbDeviceHandler", "handleUsbAccessoryDisconnected"), "HARDWARE_TPL_USB", " handle TPL USB accessory disconnected")
        usbDeviceHandler?.setUsbActionReceiver(null)
        // With the shared handler null, later sendTPLEvent calls write nothing.
        usbDeviceHandler = null

        if (talkingSessionId != null) {
            STWLoggerHelper.LOGGER.d(Pair.create("TPLUsbDeviceHandler", "handleUsbAccessoryDisconnected"), "HARDWARE_TPL_USB", StringFormatter.concat(" talkingSessionId = ", talkingSessionId, "  : handle PTT_UP action "))
            HardwareUtil.handlePttUp(0)
        }

        floorRequested = false
        // Argument order and the null slot mirror the registerForSessionEvents call in
        // onAccessoryConnected.
        STWCallManager.getInstance().unregisterForSessionEvents(
            sessionEventListener,
            callEventListener,
            null,
            sessionEventFilter,
        )

        audibleSubscription?.dispose()

        STWAccountManager.getInstance().unregisterFromAccountSessionState(accountSessionListener)
        receiverRegistrar.unregisterPhoneStateListener(context)
    }

    @JvmStatic
    fun sendTPLEvent(data: String) {
        // While a call is reconnecting, only these states are sent to the device
        if (!anyReconnecting || data == "NL" || data == "TP" || data == "TQ" || data == "TR") {
            lastSentData = data
            // Copied to a local so the null check and the write use one value.
            val usbDeviceHandler = usbDeviceHandler
            usbDeviceHandler?.let {
                STWLoggerHelper.LOGGER.d(Pair.create("TPLUsbDeviceHandler", "sendTPLEvent"), "HARDWARE_TPL_USB", "connected USB device is TPL : send event with data : $data")
                it.writeData(data)
            }
        }

        // FR clears floorRequested even when the filter above kept it from being written.
        if (data == "FR") {
            floorRequested = false
        }
    }

    /**
     * Without a stored device handler only the disconnect cleanup runs; otherwise shared state is
     * reset before the first code is computed.
     */
    override fun onAccessoryConnected() {
        val connectedDeviceHandler = usbDeviceHandler
        connectedDeviceHandler?.let {
            val context = MainApplication.context
            STWLoggerHelper.LOGGER.d(Pair.create("TPLUsbDeviceHandler", "handleTPLUsbAccessoryConnected"), "HARDWARE_TPL_USB", " handle TPL USB accessory connected")
            usbDeviceHandler?.setUsbActionReceiver(TplUsbDataReceiver())
                ?: STWLoggerHelper.LOGGER.e(Pair.create("TPLUsbDeviceHandler", "handleTPLUsbAccessoryConnected"), "HARDWARE_TPL_USB", "usbDeviceHandler is null")
            lastSentData = null
            anyReconnecting = false

            talkingSessionId = null
            floorRequested = false

            val allCalls = STWCallManager.getInstance().getAllCalls()
            val fullDuplexCalls = java.util.ArrayList<STWVCall>()
            for (sessionCall in allCalls) {
                // Types 1, 2 and 6 are grouped as full duplex here and have noise reduction turned
                // off.
                if (sessionCall.getCurrentCallType() == 1 || sessionCall.getCurrentCallType() == 2 || sessionCall.getCurrentCallType() == 6) {
                    fullDuplexCalls.add(sessionCall)
                }
            }
            LogHelper.logValue("disable noise reduction for ", fullDuplexCalls.size, STWLoggerHelper.LOGGER, Pair.create("TPLUsbDeviceHandler", "disableNoiseReductionForFullDuplexCalls"), "HARDWARE_TPL_USB")
            for (fullDuplexCall in fullDuplexCalls) {
                fullDuplexCall.enableNoiseReduction(false)
            }

            // All-null arguments make chooseState search every call itself for the initial code.
            calculateCurrentState(null, null, null)

            STWCallManager.getInstance().registerForSessionEvents(
                sessionEventListener,
                callEventListener,
                null,
                sessionEventFilter,
                null,
            )

            // Kept so handleUsbAccessoryDisconnected can dispose it.
            audibleSubscription = STWCallApi.subscribeFor(
                arrayOf("audible.call.changed"),
                { true },
                MultiTaskHandler(5),
            )

            MainApplication.mMainApplicationCoroutineScope.launch(Dispatchers.IO, block = EmergencySubscriptionCoroutine(2, null) as suspend CoroutineScope.() -> Unit)
            STWAccountManager.getInstance().registerToAccountSessionState(accountSessionListener)

            receiverRegistrar.registerPhoneStateListener(context)
        } ?: run {
            handleUsbAccessoryDisconnected(MainApplication.context)
        }
    }

    override fun onAccessoryDisconnected() {
        handleUsbAccessoryDisconnected(MainApplication.context)
    }

    override fun onPttActive() {
        sendTPLEvent("PA")
    }

    /**
     * FR also clears floorRequested inside sendTPLEvent.
     */
    override fun onFloorReleased() {
        sendTPLEvent("FR")
    }
}
