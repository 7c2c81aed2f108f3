/*
 * Watches VoIP session state only to tell the accessory when the network is lost and when it
 * returns. CrosscallBleDeviceHandler.networkLossNotified works as a one-shot latch: a reconnecting
 * callback sends 48 and sets it, and a connected callback sends 49 and clears it. Either
 * reconnecting callback can fire first, and the latch stops the other from sending again. All
 * remaining callbacks do nothing.
 */
package app.emergency4

import android.util.Pair
import com.dormeren.smartms.lib.core.api.call.SessionStateListener
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.data.item.VoipSessionItem
import com.dormeren.smartms.lib.core.network.voip.STWVCall

class SessionStateHandler : SessionStateListener {

    override fun calling(vCall: STWVCall) {
        // do nothing
    }

    override fun inCall(vCall: STWVCall) {
        //do nothing
    }

    override fun onVoipSessionClosed(voipSessionItem: VoipSessionItem) {}

    override fun onSessionStarted(sessionHolder: STWVCall) {}

    override fun onSessionStopped(voipSessionItem: VoipSessionItem) {}

    override fun onSessionStoppedToMerge(voipSessionItem: VoipSessionItem) {}

    override fun onSessionResumed(sessionHolder: STWVCall) {}

    override fun onSessionOnHold(sessionHolder: STWVCall) {}

    override fun onSessionAnsweredFromOtherDevice(sessionIdentifier: String) {}

    override fun onSessionConnected(sessionHolder: STWVCall) {
        // Only a connect that follows a reported loss sends 49; ordinary connects send nothing.
        // onAccessoryConnected also clears the flag, so a connect after the accessory reconnects
        // sends nothing unless a reconnecting event came in between.
        if (CrosscallBleDeviceHandler.networkLossNotified) {
            STWLoggerHelper.LOGGER.d(
                Pair.create(
                    CrosscallBleDeviceHandler.TAG,
                    "onSessionConnected"
                ), "HARDWARE_CROSSCALL_BLE",
                "VoIP session connected : notify accessory for network is back"
            )
            // Cleared before sending so the next loss is reported again.
            CrosscallBleDeviceHandler.networkLossNotified = false
            CrosscallBleDeviceHandler.sendXCommEvent(49)
        }
    }

    override fun onSessionReconnecting(sessionHolder: STWVCall) {
        if (!CrosscallBleDeviceHandler.networkLossNotified) {
            STWLoggerHelper.LOGGER.d(
                Pair.create(
                    CrosscallBleDeviceHandler.TAG,
                    "onSessionReconnecting"
                ), "HARDWARE_CROSSCALL_BLE",
                "VoIP session reconnecting : notify accessory for network loss"
            )
            // Set before sending, so a later onAllSessionsReconnecting, or another reconnect of
            // this or any other session, skips the write.
            CrosscallBleDeviceHandler.networkLossNotified = true
            CrosscallBleDeviceHandler.sendXCommEvent(48)
        }
    }

    override fun onAllSessionsReconnecting() {
        if (!CrosscallBleDeviceHandler.networkLossNotified) {
            STWLoggerHelper.LOGGER.d(
                Pair.create(
                    CrosscallBleDeviceHandler.TAG,
                    "onAllSessionsReconnecting"
                ), "HARDWARE_CROSSCALL_BLE",
                "VoIP session reconnecting : notify accessory for network loss"
            )
            CrosscallBleDeviceHandler.networkLossNotified = true
            CrosscallBleDeviceHandler.sendXCommEvent(48)
        }
    }

    override fun onQosChanged(sessionHolder: STWVCall) {}

    override fun onAudioOutputChanged() {}

    override fun onAudioCaptureVolumeChanged(sessionHolder: STWVCall) {}

    override fun onAudioPlayVolumeChanged(sessionHolder: STWVCall) {}
}
