/*
 * Tells an XVibes BLE accessory whether any call other than type 3 is ongoing, by writing 1 or 0
 * to its characteristic. On connect it writes the current state and subscribes to VoIP session
 * start and stop events, each of which recomputes it. On disconnect the subscription is disposed
 * and the remembered value cleared. Every write goes through sendValue, which skips repeats and
 * does nothing without a connected device handler, while the PTT and emergency checks always
 * allow.
 */
package app.emergency4

import android.content.Context
import android.util.Pair
import com.google.android.gms.internal.auth.BleAccessoryHandler
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.events.Disposable
import com.dormeren.smartms.lib.core.network.voip.STWVCall

object XVibesBleDeviceHandler : BleAccessoryHandler() {

    private const val TAG = "XVibesBleDeviceHandler"
    private const val TAG_HARDWARE_BLE = "HARDWARE_BLE"

    /**
     * Only set after a write is issued, so a value computed while no handler is connected is not
     * remembered and is written on the next check.
     */
    private var lastSentEvent: Int? = null
    private var sessionSubscription: Disposable? = null

    // XVibes accessory connected: sends the current state and follows the VoIP session starts and stops
    override fun onAccessoryConnected() {
        STWLoggerHelper.LOGGER.i(
                Pair.create(TAG, "handleBleAccessoryConnected"),
                TAG_HARDWARE_BLE,
                "XVibes connected"
        )

        // Sent before subscribing so the accessory gets a state even if no session event follows.
        checkForOngoingVoipSession()

        sessionSubscription =
                STWCallApi.subscribeFor(
                arrayOf("voip.session.state_started", "voip.session.state_stopped"),
                { true },
                { checkForOngoingVoipSession() }
        )
    }

    fun checkForOngoingVoipSession() {
        // Type 3 calls are not counted: with only a type 3 call ongoing the value sent is 0.
        val allCalls = STWCallApi.getAllCalls().filter { it.currentCallType != 3 }
        STWLoggerHelper.LOGGER.d(
                Pair.create(TAG, "checkForOngoingVoipSession"),
                TAG_HARDWARE_BLE,
                "exist ongoing VoIP session : ${allCalls.isNotEmpty()}"
        )
        if (allCalls.isEmpty()) {
            sendValue(0)
        } else {
            sendValue(1)
        }
    }

    private fun sendValue(value: Int) {
        val handler = BleAccessoryHandler.deviceHandler
        if (handler != null) {
            // For example, after 1 is written, a session start while another call is already
            // ongoing computes 1 again and nothing is written.
            if (lastSentEvent != null && lastSentEvent == value) {
                STWLoggerHelper.LOGGER.d(
                        Pair.create(TAG, "writeCharacteristic"),
                        TAG_HARDWARE_BLE,
                        "XVibes do not write characteristic : $value"
                )
                return
            }
            STWLoggerHelper.LOGGER.d(
                    Pair.create(TAG, "writeCharacteristic"),
                    TAG_HARDWARE_BLE,
                    "XVibes write characteristic : $value"
            )

            handler.writeCharacteristic(value)
            lastSentEvent = value
        }
    }

    override fun onEmergencyAlertLaunched() {
        // ignored
    }

    override fun onFloorDenied(vCall: STWVCall) {
        // ignored
    }

    override fun onFloorRequested() {
        // ignored
    }

    override fun onFloorReleased() {
        // ignored
    }

    override fun canLaunchEmergency(): Boolean {
        return true
    }

    override fun isPttActionAllowed(value: Int, sessionID: String?): Boolean {
        return true
    }

    // XVibes accessory disconnected
    override fun onAccessoryDisconnected() {
        STWLoggerHelper.LOGGER.i(Pair.create(TAG, "handleBleAccessoryDisconnected"), TAG_HARDWARE_BLE, "XVibes disconnected")
        sessionSubscription?.dispose()
        // Clearing the last value means a reconnect always writes the current state, whatever
        // state the accessory holds itself.
        lastSentEvent = null
    }

    override fun onDefaultAction(value: Int) {
        // ignored
    }

    override fun showChannelName(context: Context, channelName: String?) {
        // ignored
    }
}
