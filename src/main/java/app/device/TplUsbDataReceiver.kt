/*
 * Dispatches each code string received from the USB accessory to a call or floor action. F0 to F6
 * pass their digit to TplUsbHandler.takeFloor. FD clears floorRequested and then calls
 * HardwareUtil.handlePttUp. TY, TZ, TD and TR call putAllSessionsOnHold, resumeOnHoldSessions,
 * acceptCallFromAccessory and hangUpCallFromAccessory in VoipCallUtil and HardwareUtil. EU runs
 * the configured SOS action only when the application is active and the network is connected. Any
 * other string is ignored.
 */
package app.device

import android.util.Pair
import app.main.HardwareButtonModeManager
import app.network.NetworkSettingsHelper
import preferences.PreferenceHelper
import app.util.HardwareUtil
import app.util.VoipCallUtil
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.actuator.api.UsbDeviceHandler
import com.dormeren.smartms.lib.core.api.SmartMsSDK
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

class TplUsbDataReceiver : UsbDeviceHandler.IDataReceiver {
    override fun onDataReceived(data : String) {
        // Matching is exact on the whole string, so extra whitespace or lower case sends a code
        // into the empty else branch, where it is dropped.
        when (data) {

            /**********************************Private ******************************************/

            "FD" -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("TPLUsbDeviceHandler", "handleDataReceived"),
                    "HARDWARE_TPL_USB",
                    "TPLInData.PTT_DOWN : Release the floor "
                )
                // The floor listener's release and idle handlers send FR only while floorRequested
                // is set, so clearing it first keeps any later release or idle callback for this
                // turn from sending FR.
                TplUsbHandler.floorRequested = false
                HardwareUtil.handlePttUp(0)
            }

            "TY" -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("TPLUsbDeviceHandler", "handleDataReceived"),
                    "HARDWARE_TPL_USB",
                    "TPLInData.ON_HOLD : Set all sessions on hold "
                )
                // All sessions go on hold together, with true and the application context passed
                // to putAllSessionsOnHold.
                VoipCallUtil.putAllSessionsOnHold(MainApplication.context, true)
            }

            "TD" -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("TPLUsbDeviceHandler", "handleDataReceived"),
                    "HARDWARE_TPL_USB",
                    "TPLInData.CALL_OFF_HOOK : Accept call (any call type)"
                )
                // Accept here and hang-up under TR both pass false to HardwareUtil along with the
                // application context.
                HardwareUtil.acceptCallFromAccessory(MainApplication.context, false)
            }

            "TZ" -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("TPLUsbDeviceHandler", "handleDataReceived"),
                    "HARDWARE_TPL_USB",
                    "TPLInData.OFF_HOLD : Resume sessions "
                )
                MainApplication.context
                // Resume passes 0L to resumeOnHoldSessions and no context, unlike the hold branch.
                VoipCallUtil.resumeOnHoldSessions(0L)
            }

            "TR" -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("TPLUsbDeviceHandler", "handleDataReceived"),
                    "HARDWARE_TPL_USB",
                    "TPLInData.HANG_UP_CALL : Reject incoming call OR Stop ongoing call "
                )
                HardwareUtil.hangUpCallFromAccessory(MainApplication.context, false)
            }

            /**********************************Channels ******************************************/

            "F0" -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("TPLUsbDeviceHandler", "handleDataReceived"),
                    "HARDWARE_TPL_USB",
                    "TPLInData.PTT_UP : Take the floor in the active PTT call or emergency call "
                )
                // Each code's digit becomes the takeFloor argument, for example F3 calls
                // takeFloor(3), so only the values 0 to 6 reach it from this receiver.
                TplUsbHandler.takeFloor(0)
            }

            "F1" -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("TPLUsbDeviceHandler", "handleDataReceived"),
                    "HARDWARE_TPL_USB",
                    "TPLInData.PTT_UP_CH_1 : Take the floor in the channel 1 configured "
                )
                TplUsbHandler.takeFloor(1)
            }

            "F2" -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("TPLUsbDeviceHandler", "handleDataReceived"),
                    "HARDWARE_TPL_USB",
                    "TPLInData.PTT_UP_CH_2 : Take the floor in the channel 2 configured "
                )
                TplUsbHandler.takeFloor(2)
            }

            "F3" -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("TPLUsbDeviceHandler", "handleDataReceived"),
                    "HARDWARE_TPL_USB",
                    "TPLInData.PTT_UP_CH_3 : Take the floor in the channel 3 configured "
                )
                TplUsbHandler.takeFloor(3)
            }

            "F4" -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("TPLUsbDeviceHandler", "handleDataReceived"),
                    "HARDWARE_TPL_USB",
                    "TPLInData.PTT_UP_CH_4 : Take the floor in the channel 4 configured "
                )
                TplUsbHandler.takeFloor(4)
            }

            "F5" -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("TPLUsbDeviceHandler", "handleDataReceived"),
                    "HARDWARE_TPL_USB",
                    "TPLInData.PTT_UP_CH_5 : Take the floor in the channel 5 configured "
                )
                TplUsbHandler.takeFloor(5)
            }

            "F6" -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("TPLUsbDeviceHandler", "handleDataReceived"),
                    "HARDWARE_TPL_USB",
                    "TPLInData.PTT_UP_CH_6 : Take the floor in the channel 6 configured "
                )
                TplUsbHandler.takeFloor(6)
            }

            /**********************************Private and Channels ******************************************/

            "EU" -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("TPLUsbDeviceHandler", "handleDataReceived"), "HARDWARE_TPL_USB",
                    "InData.EMERGENCY_START : Start SOS message"
                )
                // This check comes first. When isApplicationActive is false, only a warning is
                // logged and nothing is sent back to the accessory.
                if (!SmartMsSDK.getInstance().isApplicationActive) {
                    STWLoggerHelper.LOGGER.w(
                        Pair.create("TPLUsbDeviceHandler", "handleDataReceived"),
                        "HARDWARE_TPL_USB",
                        "EMERGENCY_START | Application is muted now, cannot perform this action"
                    )
                } else {
                    // Without a network the accessory receives PD followed by NL, in that order,
                    // and no action runs.
                    if (!NetworkSettingsHelper.isConnected(MainApplication.context)) {
                        STWLoggerHelper.LOGGER.w(
                            Pair.create("TPLUsbDeviceHandler", "handleDataReceived"),
                            "HARDWARE_TPL_USB",
                            "EMERGENCY_START | no network available"
                        )
                        TplUsbHandler.sendTPLEvent("PD")
                        TplUsbHandler.sendTPLEvent("NL")
                    } else {
                        // Reads a Long preference and narrows it to Int; if
                        // settingUsbAccessorySosActionButton is unset, the default 2L gives action
                        // code 2.
                        val actionCode = PreferenceHelper.getPreferences(
                            MainApplication.context
                        )
                            .getLong(
                                "settingUsbAccessorySosActionButton",
                                2L
                            ).toInt()
                        STWLoggerHelper.LOGGER.i(
                            Pair.create("TPLUsbDeviceHandler", "handleDataReceived"),
                            "HARDWARE_TPL_USB",
                            "EMERGENCY_START | USB accessory SOS button is configured with action code = $actionCode"
                        )
                        // The SOS behaviour depends on the stored action code, which goes to
                        // executeHardwareAction with 0 as its first argument.
                        HardwareButtonModeManager.executeHardwareAction(
                            0,
                            actionCode
                        )
                    }
                }
            }

            else -> {

            }
        }
    }
}
