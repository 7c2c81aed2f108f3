/*
 * Links a USB accessory to the call stack. On connect it attaches UsbDataReceiver for button
 * commands, sends one status code for the current call, and registers the account, incoming-call,
 * session and floor-control listeners; on disconnect it removes them. The receiver and listeners
 * share the mutable flags reconnecting, floorOwnerSessionId and pttPressed on this singleton. They
 * send codes back through sendXcommEvent, which writes only while usbDeviceHandler is set.
 * calculateChannelData turns a floor event and a channel into a code whose digit says which
 * configured PTT button owns the channel.
 */
package app.device

import logging.LogHelper
import android.util.Pair
import de.PttKeyHandler
import preferences.PreferenceHelper
import app.util.StringUtils
import app.util.HardwareUtil
import app.util.VoipCallUtil
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import text.StringFormatter

// INCOMING EVENTS (CrossCall device > app)
//  FD: PTT button on CrossCall device is released
//  fd: PTT button 2 on CrossCall device is released
//  EU: Emergency button on CrossCall device is pushed (start emergency)
//  ED: Emergency button on CrossCall device is pushed (stop emergency)
//  F1: PTT button 1 on CrossCall device is pushed (take the floor control)
//  f1: PTT button 2 on CrossCall device is pushed (take the floor control)
//  DEU : accept incoming call
//  TR : Stopping call
object CrosscallUsbHandler : UsbAccessoryHandler() {

    /**
     * SessionStateWatcher flips this so that "NL" and the recovering "ND" go out once per outage.
     * While it is set, "TD" is held back when a session stops.
     */
    var reconnecting = false
    /**
     * Floor and session callbacks compare their session id with this value, and a match clears it
     * together with pttPressed. It is reset to null on every accessory connect.
     */
    var floorOwnerSessionId: String? = null
    /**
     * Set after a PTT press that PttKeyHandler did not consume. It is cleared by a release
     * command, on connect, and when the floor owner's session goes idle, is revoked or stops.
     * FloorControlListener sends "FR" on release only while this is set.
     */
    var pttPressed = false

    private val helper = AccessorySignalSender(0)

    /**
     * The listener objects are kept so that the same instances passed at registration can be
     * passed again to unregister.
     */
    private val accountListener = AccountSessionListener()
    private val callListener = IncomingCallListener()
    private val sessionListener = SessionStateWatcher()
    private val floorControlListener = FloorControlListener()

    /** Calculates the channel data to send to the CrossCall device  */
    fun calculateChannelData(event: Int, channelId: String): String {
        // A channel matches a button only if the stored value equals "group:" followed by
        // channelId. A missing setting falls back to an empty string, which never matches because
        // the built string always starts with "group:".
        val channelPTT1 = PreferenceHelper.getPreferences(MainApplication.context).getString("settingPttTwoChannelOne", "")
        val channelPTT2 = PreferenceHelper.getPreferences(MainApplication.context).getString("settingPttTwoChannelTwo", "")

        STWLoggerHelper.LOGGER.d(
            Pair.create(
                "CrosscallUsbDeviceHandler",
                "calculateData"
            ),
            "HARDWARE_CROSSCALL_USB",
            "channelPTT1 = $channelPTT1 ---- channelPTT2 = $channelPTT2 ---- channelId = $channelId ---- event = $event"
        )

        // Event 0 (floor granted or taken) gives Z and event 1 (idle) gives D, with suffix 1 or 2
        // when the channel is the one stored for button one or two. For example, channelId "abc"
        // with settingPttTwoChannelTwo = "group:abc" and event 1 gives "D2". Any other event gives
        // a plain "D".
        return when (event) {
            0 -> {
                // floor granted or taken
                val channel = StringUtils.concatStrings("group:", channelId)
                // If both settings hold the same channel, button one wins because it is checked
                // first.
                if (channel == channelPTT1) {
                    "Z1"
                } else if (channel == channelPTT2) {
                    "Z2"
                } else {
                    "Z"
                }
            }
            1 -> {
                // move to idle mode
                val channel = StringUtils.concatStrings("group:", channelId)
                if (channel == channelPTT1) {
                    "D1"
                } else if (channel == channelPTT2) {
                    "D2"
                } else {
                    "D"
                }
            }
            else -> {
                "D"
            }
        }
    }

    /**
     * Called for the F1 and f1 commands. Buttons 1 and 2 look up their configured channel, and any
     * other number passes a null channel.
     */
    fun takeFloorForButton(pttButtonNumber: Int) {
        val channelId = when (pttButtonNumber) {
            1 -> PreferenceHelper.getPreferences(MainApplication.context).getString("settingPttTwoChannelOne", "")
            2 -> PreferenceHelper.getPreferences(MainApplication.context).getString("settingPttTwoChannelTwo", "")
            else -> null
        }
        // PttKeyHandler gets the first chance at the press. Only when it reports the press as not
        // consumed does the code mark pttPressed and fall back to the generic hardware PTT-down
        // path.
        val actionConsumed = PttKeyHandler.handlePttKey(
            pttButtonNumber, MainApplication.context, channelId, true
        )
        STWLoggerHelper.LOGGER.i(
            Pair.create(
                "CrosscallUsbDeviceHandler",
                "handlePTTDown"
            ),
            "HARDWARE_CROSSCALL_USB",
            "take the floor with pttButtonNumber : $pttButtonNumber - actionConsumed : $actionConsumed"
        )

        if (!actionConsumed) {
            pttPressed = true
            HardwareUtil.handlePttDown(0, pttButtonNumber, true)
        }
    }

    @JvmStatic
    fun sendXcommEvent(data: String) {
        // The handler is read once into a local, so the null check and the write use the same
        // object. With no handler attached, the code is dropped without a log line.
        val handler = usbDeviceHandler
        if (handler != null) {

            STWLoggerHelper.LOGGER.d(
                Pair.create(
                    "CrosscallUsbDeviceHandler",
                    "sendXCOMMEvent"
                ),
                "HARDWARE_CROSSCALL_USB",
                "connected USB device is XCOMM : send event with data : $data"
            )

            handler.writeData(data)
        }
    }

    override fun onAccessoryConnected() {
        STWLoggerHelper.LOGGER.i(
            Pair.create(
                "CrosscallUsbDeviceHandler",
                "handleXCOMMUsbAccessoryConnected"
            ),
            "HARDWARE_CROSSCALL_USB",
            "handle XCOMM accessory connected"
        )

        // Without this receiver, accessory commands never reach UsbDataReceiver. If the handler is
        // missing, that is only logged and the rest of the setup still runs.
        if (usbDeviceHandler != null) usbDeviceHandler!!.setUsbActionReceiver(UsbDataReceiver()) else STWLoggerHelper.LOGGER.e(
            Pair.create(
                "CrosscallUsbDeviceHandler",
                "handleXCOMMUsbAccessoryConnected"
            ),
            "HARDWARE_CROSSCALL_USB",
            "usbDeviceHandler is null"
        )

        // Flags from an earlier connection are cleared before the current state is reported.
        reconnecting = false
        floorOwnerSessionId = null
        pttPressed = false

        /***** HANDLE CURRENT CALL STATUS */

        val existVoipCall = STWCallManager.getInstance()
            .containsVoipCalls() || STWCallManager.getInstance().containsChannelCalls()

        LogHelper.logValue(
            "calculate current state for connected TPL device via USB : existVoipCall = ",
            existVoipCall,
            STWLoggerHelper.LOGGER,
            Pair.create(
                "CrosscallUsbDeviceHandler",
                "handleXCOMMDeviceCurrentState"
            ),
            "HARDWARE_CROSSCALL_USB"
        )

        // The code sent is "NL" if the chosen call is reconnecting. It is "ND" if there is no
        // call, the call is on hold, or it is a channel PTT call or an unlisted type. It is "TF"
        // for an emergency PTT call, "TI" for a non-channel PTT call, and "TU" for call types 1, 2
        // and 6.
        if (existVoipCall) {
            // The active call is preferred, and VoipCallUtil supplies one when there is none.
            var properCall: STWVCall? = STWCallManager.getInstance().activeCall
            if (properCall == null) {
                properCall = VoipCallUtil.getVoipCallForReceiver()
            }

            // Seeding the flag here means SessionStateWatcher.onSessionConnected later sends "ND"
            // to follow the "NL" sent now.
            reconnecting = properCall != null && properCall.isReconnecting
            if (reconnecting) {
                sendXcommEvent("NL")
            } else if (properCall == null || properCall.iAmOnHold()) {
                sendXcommEvent("ND")
            } else {
                if (properCall.currentCallType == 4) {
                    val pttCall = properCall as STWPTTCall
                    if (pttCall.isEmergencyCall) {
                        sendXcommEvent("TF")
                    } else if (!pttCall.isChannel) {
                        sendXcommEvent("TI")
                    } else {
                        sendXcommEvent("ND")
                    }
                } else if (properCall.currentCallType == 1 || properCall.currentCallType == 2 || properCall.currentCallType == 6) {
                    sendXcommEvent("TU")
                } else {
                    sendXcommEvent("ND")
                }
            }
        } else {
            sendXcommEvent("ND")
        }

        /** Register listener  */
        helper.registerPhoneStateListener(MainApplication.context)

        // Registers accountListener for account session events on this
        // path.
        STWAccountManager.getInstance().registerToAccountSessionState(accountListener)
        // Registration follows the initial code, so later call and floor events update the
        // accessory from that starting point.
        STWCallManager.getInstance()
            .registerForSessionEvents(callListener, sessionListener, null, floorControlListener, null)
    }

    override fun onAccessoryDisconnected() {
        STWLoggerHelper.LOGGER.i(
            Pair.create(
                "CrosscallUsbDeviceHandler",
                "handleUsbDisconnect"
            ),
            "HARDWARE_CROSSCALL_USB",
            "XComm disconnected"
        )

        // The receiver is detached before the reference is dropped. Once usbDeviceHandler is null,
        // every later sendXcommEvent call does nothing.
        if (usbDeviceHandler != null) usbDeviceHandler!!.setUsbActionReceiver(null)

        usbDeviceHandler = null
        helper.unregisterPhoneStateListener(MainApplication.context)

        STWAccountManager.getInstance().unregisterFromAccountSessionState(accountListener)
        STWCallManager.getInstance().unregisterForSessionEvents(callListener, sessionListener, null, floorControlListener)
    }

    /**
     * Forwards the inherited PTT-active notification to the accessory as "PA".
     */
    override fun onPttActive() {
        sendXcommEvent("PA")
    }

    /**
     * Forwards the inherited floor-released notification as "FR".
     */
    override fun onFloorReleased() {
        sendXcommEvent("FR")
    }
}
