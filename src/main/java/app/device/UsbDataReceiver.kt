/*
 * Handles text commands from the accessory. F1 and f1 take the floor for PTT button 1 or 2 through
 * CrosscallUsbHandler, and FD and fd release PTT. TR hangs up and DEU answers. EU starts and ED
 * stops the SOS action configured under settingUsbAccessorySosActionButton. Any other string
 * matches no branch and is ignored. CrosscallUsbHandler attaches this receiver on connect and
 * detaches it on disconnect.
 */
package app.device

import android.util.Pair
import app.hardware.HardwareMainManager
import app.main.HardwareButtonModeManager
import preferences.PreferenceHelper
import app.util.HardwareUtil
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.actuator.api.UsbDeviceHandler
import com.dormeren.smartms.lib.core.api.SmartMsSDK
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

internal class UsbDataReceiver : UsbDeviceHandler.IDataReceiver {
    override fun onDataReceived(data: String) {
        // Only the EU and ED branches assign this, each from the same setting.
        var usbPttButtonNumber: Int
        when (data) {
            "F1" -> CrosscallUsbHandler.takeFloorForButton(1)
            "f1" -> CrosscallUsbHandler.takeFloorForButton(2)
            "FD", "fd" -> {
                STWLoggerHelper.LOGGER.d(
                    Pair.create(
                        "CrosscallUsbDeviceHandler",
                        "handlePTTUp"
                    ), "HARDWARE_CROSSCALL_USB", "PTT button released "
                )
                // Both release codes share one path. Clearing pttPressed first stops
                // FloorControlListener's release callback from sending "FR". The generic PTT-up
                // then runs with the same first argument 0 that takeFloorForButton passes for PTT
                // down.
                CrosscallUsbHandler.pttPressed = false

                HardwareUtil.handlePttUp(0)
            }
            "ED" -> {
                /***** STOP SOS MESSAGE  */
                STWLoggerHelper.LOGGER.i(
                    Pair.create(
                        "CrosscallUsbDeviceHandler",
                        "handleDataReceived"
                    ), "HARDWARE_CROSSCALL_USB", "InData.EMERGENCY_STOP : STOP SOS message"
                )

                val sharedPreferences = PreferenceHelper.getPreferences(MainApplication.context)
                // The same key is read as Long here and for "EU", then narrowed to Int.
                usbPttButtonNumber = (sharedPreferences.getLong(
                    "settingUsbAccessorySosActionButton",
                    2L
                )).toInt()

                // Stopping uses the code read from the same setting as EU, with the same default
                // of 2 when the setting is absent, so both target the same action.
                HardwareMainManager.stopEmergency(usbPttButtonNumber)
            }
            "TR" -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create(
                        "CrosscallUsbDeviceHandler",
                        "handleDataReceived"
                    ), "HARDWARE_CROSSCALL_USB", "InData.HANG_UP_CALL : Stopping call... "
                )

                HardwareUtil.hangUpCallFromAccessory(MainApplication.context, true)
            }
            "DEU" -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create(
                        "CrosscallUsbDeviceHandler",
                        "handleDataReceived"
                    ),
                    "HARDWARE_CROSSCALL_USB",
                    "InData.CALL_OFF_HOOK : Accept call (full duplex & half duplex incoming calls)"
                )

                // Answering passes false as the second argument to HardwareUtil, where hang-up
                // passes true.
                HardwareUtil.acceptCallFromAccessory(MainApplication.context, false)
            }
            "EU" -> {
                /***** START SOS MESSAGE  */
                STWLoggerHelper.LOGGER.i(
                    Pair.create(
                        "CrosscallUsbDeviceHandler",
                        "handleDataReceived"
                    ),
                    "HARDWARE_CROSSCALL_USB",
                    "InData.EMERGENCY_START : Start SOS message"
                )

                // SOS start is refused while the SDK reports the application as inactive. ED has
                // no such check, so a running emergency can still be stopped.
                if (!SmartMsSDK.getInstance().isApplicationActive) {
                    STWLoggerHelper.LOGGER.w(
                        Pair.create(
                            "CrosscallUsbDeviceHandler",
                            "handleDataReceived"
                        ),
                        "HARDWARE_CROSSCALL_USB",
                        "EMERGENCY_START | Application is muted now, cannot perform this action"
                    )

                    // Leaves onDataReceived at once: no action runs and no code is sent back to
                    // the accessory.
                    return
                }

                val sharedPreferences = PreferenceHelper.getPreferences(MainApplication.context)

                usbPttButtonNumber = (sharedPreferences.getLong(
                    "settingUsbAccessorySosActionButton",
                    2L
                )).toInt()

                STWLoggerHelper.LOGGER.i(
                    Pair.create(
                        "CrosscallUsbDeviceHandler",
                        "handleDataReceived"
                    ),
                    "HARDWARE_CROSSCALL_USB",
                    "EMERGENCY_START | USB accessory SOS button is configured with action code = $usbPttButtonNumber"
                )

                // The start goes through HardwareButtonModeManager with the configured code. ED
                // instead calls HardwareMainManager.stopEmergency directly with the same code.
                HardwareButtonModeManager.executeHardwareAction(
                    0,
                    usbPttButtonNumber
                )
            }
        }
    }
}
