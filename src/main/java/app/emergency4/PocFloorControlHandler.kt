/*
 * Receives floor-control events for the sessions that CrosscallBleDeviceHandler registers it for,
 * and turns three of them into accessory writes. Granted and taken map to event 0 and idle maps to
 * event 1. Each result of computeChannelData is passed to sendXCommEvent. Every other callback
 * does nothing, and the handler keeps no state of its own.
 */
package app.emergency4

import android.util.Pair
import com.dormeren.smartms.lib.core.api.call.PocFloorControlEventListener
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.network.voip.STWVCall

class PocFloorControlHandler : PocFloorControlEventListener {

    override fun onFloorControlRequest(sessionHolder: STWVCall, priority: Int) {

    }

    override fun onFloorControlRevoke(sessionHolder: STWVCall, cause: Int) {

    }

    override fun onFloorControlGranted(sessionHolder: STWVCall, cause: Int, flag: Boolean) {
        STWLoggerHelper.LOGGER.d(
            Pair.create(CrosscallBleDeviceHandler.TAG, "floorControlListener"),
            "HARDWARE_CROSSCALL_BLE",
            "floor control GRANTED"
        )
        val sessionId = sessionHolder.sessionID
        // With no session id there is no channel to match, so nothing is written and only a debug
        // line is logged.
        if (sessionId != null) {
            // For example, with sessionId "group:42" and settingPttTwoChannel "42", this sends 33.
            CrosscallBleDeviceHandler.sendXCommEvent(CrosscallBleDeviceHandler.computeChannelData(0, sessionId))
        } else STWLoggerHelper.LOGGER.d(
            Pair.create(
                CrosscallBleDeviceHandler.TAG,
                "floorControlListener"
            ), "HARDWARE_CROSSCALL_BLE",
            "session id is null"
        )
    }

    override fun onFloorControlIdle(sessionHolder: STWVCall, cause: Int) {
        STWLoggerHelper.LOGGER.d(
            Pair.create(CrosscallBleDeviceHandler.TAG, "floorControlListener"),
            "HARDWARE_CROSSCALL_BLE",
            "floor control IDLE"
        )
        val sessionId = sessionHolder.sessionID
        if (sessionId != null) {
            // Idle sends 16 or 32 for a matching channel and 0 otherwise, so the accessory gets a
            // write even when an unconfigured channel goes idle.
            CrosscallBleDeviceHandler.sendXCommEvent(CrosscallBleDeviceHandler.computeChannelData(1, sessionId))
        } else STWLoggerHelper.LOGGER.d(
            Pair.create(
                CrosscallBleDeviceHandler.TAG,
                "floorControlListener"
            ), "HARDWARE_CROSSCALL_BLE",
            "session id is null"
        )
    }

    override fun onFloorControlDeny(sessionHolder: STWVCall, cause: Int) {
    }


    override fun onFloorControlTaken(
        sessionHolder: STWVCall,
        cause: Int,
        flag: Boolean,
        floorOwner: String,
        code: Int
    ) {
        STWLoggerHelper.LOGGER.d(
            Pair.create(CrosscallBleDeviceHandler.TAG, "floorControlListener"),
            "HARDWARE_CROSSCALL_BLE",
            "floor control TAKEN"
        )
        val sessionId = sessionHolder.sessionID
        if (sessionId != null) {
            // Taken is handled the same way as granted. floorOwner, flag and code don't change the
            // value sent.
            CrosscallBleDeviceHandler.sendXCommEvent(CrosscallBleDeviceHandler.computeChannelData(0, sessionId))
        } else STWLoggerHelper.LOGGER.d(
            Pair.create(
                CrosscallBleDeviceHandler.TAG,
                "floorControlListener"
            ), "HARDWARE_CROSSCALL_BLE",
            "session id is null"
        )
    }

    override fun onFloorControlUpdated(sessionHolder: STWVCall, floorOwner: String?) {}

    override fun onFloorControlRelease(sessionHolder: STWVCall, cause: Int) {}

    override fun onNewFloorControlStatus(sessionHolder: STWVCall, cause: Int) {}

    override fun onActivePTTCallChanged() {}

    override fun onNotifyUserTalkingInOtherChannel() {}
}
