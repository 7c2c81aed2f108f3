/*
 * Maps VoIP session state changes to codes written to the connected USB accessory. A
 * point-to-point call going in progress sends 'TU', and any stopped session sends 'TD'. The
 * reconnect and connect callbacks share the StandardUsbCallbacks.sessionActive flag. This writes
 * 'NL' once when reconnection starts and 'ND' once when a session connects again, rather than once
 * per session. The other callbacks are empty.
 */
package app.device

import android.util.Pair
import com.dormeren.smartms.lib.core.api.call.SessionStateListener
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.data.item.VoipSessionItem
import com.dormeren.smartms.lib.core.network.voip.STWVCall

/**
 * Implementation of [SessionStateListener]
 *
 */
class StandardUsbSessionStateListener: SessionStateListener {
    override fun calling(vCall: STWVCall) {
        // No implementation
    }

    override fun inCall(vCall: STWVCall) {
        // Call type 1 is a point-to-point call
        if (vCall.currentCallType == 1) {
            // Other call types, such as PTT calls, send nothing when they go in progress.
            UsbAccessoryHandler.usbDeviceHandler?.run {
                STWLoggerHelper.LOGGER.d(Pair.create("StandardUsbDeviceHandler", "sendStandardUsbEvent"), "HARDWARE_STANDARD_USB", "connected USB device is a Standard USB accessory : send event with data : TU")
                writeData("TU")
            }
        }
    }

    override fun onSessionStopped(voipSessionItem: VoipSessionItem) {
        // Sent for every stopped session with no call-type filter, unlike 'TU' in inCall.
        UsbAccessoryHandler.usbDeviceHandler?.run {
            STWLoggerHelper.LOGGER.d(Pair.create("StandardUsbDeviceHandler", "sendStandardUsbEvent"), "HARDWARE_STANDARD_USB", "connected USB device is a Standard USB accessory : send event with data : TD")
            writeData("TD")
        }
    }

    override fun onSessionOnHold(sessionHolder: STWVCall) {
        // No implementation
    }

    override fun onSessionStarted(sessionHolder: STWVCall) {
        // No implementation
    }

    override fun onVoipSessionClosed(voipSessionItem: VoipSessionItem) {
        // No implementation
    }

    override fun onSessionAnsweredFromOtherDevice(sessionIdentifier: String) {
        // No implementation
    }

    override fun onQosChanged(sessionHolder: STWVCall) {
        // No implementation
    }

    override fun onAudioCaptureVolumeChanged(sessionHolder: STWVCall) {
        // No implementation
    }

    override fun onAudioPlayVolumeChanged(sessionHolder: STWVCall) {
        // No implementation
    }

    override fun onSessionReconnecting(sessionHolder: STWVCall) {
        // Only the first reconnect report while the flag is false writes 'NL'. Later reports, from
        // this method or onAllSessionsReconnecting, are skipped until onSessionConnected clears
        // the flag.
        if (!StandardUsbCallbacks.sessionActive) {
            STWLoggerHelper.LOGGER.d(Pair.create("StandardUsbDeviceHandler", "onSessionReconnecting"), "HARDWARE_STANDARD_USB", " VoIP sessions are reconnecting")
            // The flag is set before the handler check, so with no accessory attached the state
            // still advances and a later connect still clears it.
            StandardUsbCallbacks.sessionActive = true
            UsbAccessoryHandler.usbDeviceHandler?.run {
                STWLoggerHelper.LOGGER.d(Pair.create("StandardUsbDeviceHandler", "sendStandardUsbEvent"), "HARDWARE_STANDARD_USB", "connected USB device is a Standard USB accessory : send event with data : NL")
                writeData("NL")
            }
        }
    }

    override fun onSessionStoppedToMerge(voipSessionItem: VoipSessionItem) {
        // No implementation
    }

    override fun onSessionResumed(sessionHolder: STWVCall) {
        // No implementation
    }

    override fun onAllSessionsReconnecting() {
        // Same guard as onSessionReconnecting, so a per-session report and an all-sessions report,
        // in either order, give one 'NL'.
        if (!StandardUsbCallbacks.sessionActive) {
            STWLoggerHelper.LOGGER.d(Pair.create("StandardUsbDeviceHandler", "onAllSessionsReconnecting"), "HARDWARE_STANDARD_USB", " VoIP sessions are reconnecting")
            StandardUsbCallbacks.sessionActive = true
            UsbAccessoryHandler.usbDeviceHandler?.run {
                STWLoggerHelper.LOGGER.d(Pair.create("StandardUsbDeviceHandler", "sendStandardUsbEvent"), "HARDWARE_STANDARD_USB", "connected USB device is a Standard USB accessory : send event with data : NL")
                writeData("NL")
            }
        }
    }

    override fun onSessionConnected(sessionHolder: STWVCall) {
        // Runs only after a reconnect set the flag, so a normal first connect sends no 'ND'. For
        // example, reconnecting, reconnecting, then connected writes 'NL' and then 'ND'.
        if (StandardUsbCallbacks.sessionActive) {
            STWLoggerHelper.LOGGER.d(Pair.create("StandardUsbDeviceHandler", "onSessionConnected"), "HARDWARE_STANDARD_USB", " VoIP session connected")
            StandardUsbCallbacks.sessionActive = false
            UsbAccessoryHandler.usbDeviceHandler?.run {
                STWLoggerHelper.LOGGER.d(Pair.create("StandardUsbDeviceHandler", "sendStandardUsbEvent"), "HARDWARE_STANDARD_USB", "connected USB device is a Standard USB accessory : send event with data : ND")
                writeData("ND")
            }
        }
    }

    override fun onAudioOutputChanged() {
        // No implementation
    }
}
