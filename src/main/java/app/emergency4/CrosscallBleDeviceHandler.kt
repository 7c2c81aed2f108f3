/*
 * Connects the call stack to a BLE accessory that the logs call XCOMM and writes integer codes to
 * it. On connection it registers the session-state and floor-control listeners held in its fields.
 * Those listeners call computeChannelData and sendXCommEvent, so the code sent depends on the
 * floor event and on whether the session's channel matches one of the two PTT channel settings.
 * networkLossNotified is state that SessionStateHandler reads and writes. PTT key decisions are
 * passed to PttKeyHandler.
 */
package app.emergency4

import android.content.Context
import android.util.Pair
import com.google.android.gms.internal.auth.BleAccessoryHandler
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.contract.BleDeviceHandler
import preferences.PreferenceHelper
import de.PttKeyHandler

object CrosscallBleDeviceHandler : BleAccessoryHandler() {

    /**
     * SessionStateHandler sets this after it sends a network-loss code, so later reconnecting
     * callbacks don't send it again. It is cleared when the network-back code is sent or when the
     * accessory connects.
     */
    var networkLossNotified: Boolean = false
    const val TAG = "CrosscallBleDeviceHandler"
    /**
     * Each listener exists once, as a field of the object, for the whole life of the process.
     */
    val sessionStateListener = SessionStateHandler()
    val floorControlListener: PocFloorControlHandler = PocFloorControlHandler()

    override fun onAccessoryConnected() {
        STWLoggerHelper.LOGGER.i(
            Pair.create(TAG, "handleBleAccessoryConnected"),
            "HARDWARE_CROSSCALL_BLE",
            "XCOMM connected"
        )
        // Cleared before registering, so the first reconnecting event after a new connection sends
        // the loss code even if one was already sent before.
        networkLossNotified = false
        STWCallManager.getInstance().registerForSessionEvents(
            null,
            sessionStateListener,
            null,
            floorControlListener,
            null
        )
    }

    /**
     * Passes the same listener instances that onAccessoryConnected registered.
     */
    override fun onAccessoryDisconnected() {
        STWLoggerHelper.LOGGER.i(
            Pair.create(TAG, "handleBleAccessoryDisconnected"),
            "HARDWARE_CROSSCALL_BLE",
            "XCOMM disconnected"
        )
        STWCallManager.getInstance().unregisterForSessionEvents(
            null,
            sessionStateListener,
            null,
            floorControlListener
        )
    }

    override fun onEmergencyAlertLaunched() {}

    override fun onFloorDenied(vCall: STWVCall) {}

    override fun onFloorReleased() {
    }

    override fun onFloorRequested() {}

    // event 0: floor granted or taken, event 1: floor idle
    fun computeChannelData(pttFloorControlChannelState: Int, sessionId: String): Int {

        // Both settings are read again on every call, so a changed setting applies from the next
        // floor event. A missing key reads as an empty string.
        val settingPttOneChannel: String = PreferenceHelper.getPreferences(MainApplication.context).getString("settingPttOneChannel", "") ?: ""
        val settingPttTwoChannel: String = PreferenceHelper.getPreferences(MainApplication.context).getString("settingPttTwoChannel", "") ?: ""
        STWLoggerHelper.LOGGER.d(
            Pair.create(TAG, "calculateData"), "HARDWARE_CROSSCALL_BLE",
            "channelPTT1 = $settingPttOneChannel ---- channelPTT2 = $settingPttTwoChannel ---- channelId = $sessionId ---- event = $pttFloorControlChannelState"
        )
        when (pttFloorControlChannelState) {

            0 -> {
                // replace removes every "group:" in the id, so "group:42" is compared as "42".
                // PTT1 is tested first, so if both settings hold the same channel the PTT1 code
                // wins: 17 here, 16 on idle.
                val channelId = sessionId.replace("group:", "")
                if (channelId == settingPttOneChannel) {
                    return 17
                } else if (channelId == settingPttTwoChannel) {
                    return 33
                }
                // A granted or taken floor on a channel that matches neither setting still returns
                // 1, while idle on such a channel falls through to 0.
                return 1
            }
            1 -> {
                val channelId = sessionId.replace("group:", "")
                if (channelId == settingPttOneChannel) {
                    return 16
                } else if (channelId == settingPttTwoChannel) {
                    return 32
                }
            }
        }
        // Reached for any event other than 0 or 1 and for idle on an unmatched channel. The
        // callers still send this 0.
        return 0

    }

    fun sendXCommEvent(value: Int) {
        // When deviceHandler is null the value is dropped without any log line.
        val handler: BleDeviceHandler? = BleAccessoryHandler.deviceHandler
        if (handler != null) {
            STWLoggerHelper.LOGGER.i(
                Pair.create(TAG, "sendXCommEvent"), "HARDWARE_CROSSCALL_BLE",
                "connected BLE device is XCOMM : send event with value $value"
            )
            handler.writeCharacteristic(value)
        }
    }

    override fun showChannelName(context: Context, newChannelID: String?) {
    }

    override fun canLaunchEmergency(): Boolean {
        return true
    }

    override fun onDefaultAction(multiKeyEvent: Int) {
        // The result of handlePttKey is discarded here, and unlike isPttActionAllowed no channel
        // is passed.
        PttKeyHandler.handlePttKey(multiKeyEvent, MainApplication.context, null, false)
    }

    override fun isPttActionAllowed(multiKeyEvent: Int, channelId: String?): Boolean {
        val actionConsumed: Boolean = PttKeyHandler.handlePttKey(multiKeyEvent, MainApplication.context, channelId, true)

        STWLoggerHelper.LOGGER.i(
            Pair.create(TAG, "canProceedToTakeTheFloorInConfiguredChannel"),
            "HARDWARE_CROSSCALL_BLE",
            "actionConsumed : $actionConsumed"
        )
        // A consumed key blocks the floor request outright. Only an unconsumed key defers to
        // canTakeFloor for the given channel.
        return if (actionConsumed) false else PttKeyHandler.canTakeFloor(channelId)
    }

}
