/*
 * Decodes the two-character codes an accessory sends over USB and runs the matching app action.
 * The single method looks up the exact string. Push-to-talk codes go to the HardwareUtil press and
 * release handlers, and the emergency pair runs an action read from preferences. The other codes
 * drive VoIP hold and resume, call answer and hang-up, and video streaming. A code that matches no
 * branch falls through the when, which has no else, and is ignored.
 */
package app.device

import android.util.Pair
import app.main.HardwareButtonModeManager
import app.util.HardwareUtil
import app.util.VoipCallUtil
import app.util.launchVideoStreaming
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.actuator.api.UsbDeviceHandler
import com.dormeren.smartms.lib.core.api.SmartMsSDK
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import preferences.PreferenceHelper

/**
 * Implementation of [UsbDeviceHandler.IDataReceiver]
 *
 */
class StandardUsbDataReceiver : UsbDeviceHandler.IDataReceiver {
    /**
     * Matching is exact and case-sensitive, so a code with whitespace or any other extra
     * characters does nothing. Only the two emergency branches can leave early; every other branch
     * always runs its action.
     */
    override fun onDataReceived(data: String) {
        // Upper-case keys come from accessory 1, lower-case keys from accessory 2
        when (data) {
            "F1" -> {
                // The first argument is the accessory number and the second is the digit in the
                // code, so 'F1' gives (1, 1) and 'f3' gives (2, 3). The third argument is false in
                // every press branch.
                HardwareUtil.handlePttDown(1, 1, false)
            }
            "f1" -> {
                HardwareUtil.handlePttDown(2, 1, false)
            }
            "FD" -> {
                // Release codes pass only the accessory number and no key digit, so 'FD' is the
                // same call whichever of F1 to F6 was pressed.
                HardwareUtil.handlePttUp(1)
            }
            "fd" -> {
                HardwareUtil.handlePttUp(2)
            }
            "F2" -> {
                HardwareUtil.handlePttDown(1, 2, false)
            }
            "f2" -> {
                HardwareUtil.handlePttDown(2, 2, false)
            }
            "F3" -> {
                HardwareUtil.handlePttDown(1, 3, false)
            }
            "f3" -> {
                HardwareUtil.handlePttDown(2, 3, false)
            }
            "F4" -> {
                HardwareUtil.handlePttDown(1, 4, false)
            }
            "f4" -> {
                HardwareUtil.handlePttDown(2, 4, false)
            }
            "F5" -> {
                HardwareUtil.handlePttDown(1, 5, false)
            }
            "f5" -> {
                HardwareUtil.handlePttDown(2, 5, false)
            }
            "F6" -> {
                HardwareUtil.handlePttDown(1, 6, false)
            }
            "f6" -> {
                HardwareUtil.handlePttDown(2, 6, false)
            }
            "EU" -> {
                STWLoggerHelper.LOGGER.i(Pair.create("StandardUsbDeviceHandler", "handleDataReceived"), "HARDWARE_STANDARD_USB", "InData.EMERGENCY_START : Start SOS message")
                // Both emergency codes are dropped while the SDK reports the application inactive.
                // The return leaves onDataReceived at once, and no later step is skipped because
                // nothing follows the when.
                if (!SmartMsSDK.getInstance().isApplicationActive) {
                    STWLoggerHelper.LOGGER.w(Pair.create("StandardUsbDeviceHandler", "handleDataReceived"), "HARDWARE_STANDARD_USB", "EMERGENCY_START | Application is muted now, cannot perform this action")
                    return
                }

                // Execute SOS action of USB accessory button
                val actionCode = PreferenceHelper.getPreferences(MainApplication.context).getLong("settingUsbAccessorySosActionButton", 2L).toInt()
                // The action code comes from a Long preference with default 2, narrowed with
                // toInt, which wraps values outside the Int range.
                STWLoggerHelper.LOGGER.i(Pair.create("StandardUsbDeviceHandler", "handleDataReceived"), "HARDWARE_STANDARD_USB", "EMERGENCY_START | USB accessory SOS button is configured with action code = $actionCode")
                // First argument 0 marks the start code. 'ED' below passes 1 with the same
                // configured action, so one setting drives both codes.
                HardwareButtonModeManager.executeHardwareAction(0, actionCode)
            }
            "ED" -> {
                STWLoggerHelper.LOGGER.d(Pair.create("StandardUsbDeviceHandler", "handleDataReceived"), "HARDWARE_STANDARD_USB", "InData.EMERGENCY_STOP : stopping emergency alert ...")
                if (!SmartMsSDK.getInstance().isApplicationActive) {
                    STWLoggerHelper.LOGGER.w(Pair.create("StandardUsbDeviceHandler", "handleDataReceived"), "HARDWARE_STANDARD_USB", "EMERGENCY_STOP | Application is muted now, cannot perform this action")
                    return
                }

                // Execute SOS action of USB accessory button
                val actionCode = PreferenceHelper.getPreferences(MainApplication.context).getLong("settingUsbAccessorySosActionButton", 2L).toInt()
                STWLoggerHelper.LOGGER.i(Pair.create("StandardUsbDeviceHandler", "handleDataReceived"), "HARDWARE_STANDARD_USB", "EMERGENCY_START | USB accessory SOS button is configured with action code = $actionCode")
                // The stop path reads the same key as 'EU', so the two paths differ only in this
                // first argument of 1.
                HardwareButtonModeManager.executeHardwareAction(1, actionCode)
            }
            "HU" -> {
                STWLoggerHelper.LOGGER.i(Pair.create("StandardUsbDeviceHandler", "handleDataReceived"), "HARDWARE_STANDARD_USB", "InData.ON_HOLD : Set all sessions on hold ")
                // Holding passes the application context and true. Resuming on 'HD' goes through a
                // different helper that takes only a Long.
                VoipCallUtil.putAllSessionsOnHold(MainApplication.context, true)
            }
            "HD" -> {
                STWLoggerHelper.LOGGER.i(Pair.create("StandardUsbDeviceHandler", "handleDataReceived"), "HARDWARE_STANDARD_USB", "InData.OFF_HOLD : Resume sessions ")
                VoipCallUtil.resumeOnHoldSessions(0L)
            }
            "TD" -> {
                STWLoggerHelper.LOGGER.i(Pair.create("StandardUsbDeviceHandler", "handleDataReceived"), "HARDWARE_STANDARD_USB", "InData.CALL_OFF_HOOK : Accept call (free call only)")
                // Answer and hang-up have no inactive-application check, unlike the emergency
                // branches.
                HardwareUtil.acceptCallFromAccessory(MainApplication.context, true)
            }
            "TR" -> {
                STWLoggerHelper.LOGGER.i(Pair.create("StandardUsbDeviceHandler", "handleDataReceived"), "HARDWARE_STANDARD_USB", "InData.HANG_UP_CALL : Stopping call... ")
                HardwareUtil.hangUpCallFromAccessory(MainApplication.context, true)
            }
            "VU" -> {
                STWLoggerHelper.LOGGER.d(Pair.create("StandardUsbDeviceHandler", "handleDataReceived"), "HARDWARE_STANDARD_USB", "InData.VIDEO_STREAM_TO_DISPATCH_ON : Starting a video streaming ...")
                launchVideoStreaming(MainApplication.context)
            }
            "VD" -> {
                STWLoggerHelper.LOGGER.i(Pair.create("StandardUsbDeviceHandler", "handleDataReceived"), "HARDWARE_STANDARD_USB", "InData.VIDEO_STREAM_TO_DISPATCH_OFF : Stopping video streaming... ")
                // Only outgoing live streams are stopped, and incoming ones in the same list keep
                // running. An empty list stops nothing.
                val allLiveVideoStreaming = STWCallManager.getInstance().allLiveVideoStreaming
                for (call in allLiveVideoStreaming) {
                    if (call.isSessionOutgoing()) {
                        STWCallManager.getInstance().stopCall(MainApplication.context, call)
                    }
                }

            }

        }
    }
}
