/*
 * Reports push-to-talk floor control events back to the connected USB accessory as short text
 * codes. Each active callback checks UsbAccessoryHandler.usbDeviceHandler. When it is set, the
 * callback logs and writes one code, and when it is null nothing is sent. Deny, grant and revoke
 * are reported for any session. Taken and idle are reported only for channel PTT calls (type 4)
 * and floor control channels (type 12), and they carry the group channel index from HardwareUtil.
 * The remaining callbacks are empty.
 */
package app.device

import android.util.Pair
import app.util.HardwareUtil
import com.dormeren.smartms.lib.core.api.call.PocFloorControlEventListener
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.network.voip.FloorControlChannel
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall
import com.dormeren.smartms.lib.core.network.voip.STWVCall

/**
 * Implementation of [PocFloorControlEventListener]
 *
 */
class StandardUsbFloorControlListener : PocFloorControlEventListener {
    override fun onNewFloorControlStatus(sessionHolder: STWVCall, status: Int) {
        // No implementation
    }

    override fun onFloorControlUpdated(sessionHolder: STWVCall, value: String?) {
        // No implementation
    }

    override fun onNotifyUserTalkingInOtherChannel() {
        // No implementation
    }

    /**
     * The cast is picked by call type, so a type 4 session must be an STWPTTCall and a type 12
     * session a FloorControlChannel, or the cast throws.
     */
    override fun onFloorControlDeny(sessionHolder: STWVCall, code: Int) {
        // Call type 4 is a PTT call, 12 a floor control channel
        val floorControlDenyReason =
                if (sessionHolder.currentCallType == 4) {
                    (sessionHolder as STWPTTCall).floorDenyReasonValue
                } else if (sessionHolder.currentCallType == 12) {
                    (sessionHolder as FloorControlChannel).floorDenyReasonValue
                } else {
                    // Any other call type gets 9, which is not 1, so it is reported as 'FR' below.
                    9
                }

        // Reason 1 is sent as 'FI' and every other reason as 'FR', so the accessory sees only two
        // deny outcomes.
        if (floorControlDenyReason == 1) {
            UsbAccessoryHandler.usbDeviceHandler?.run {
                STWLoggerHelper.LOGGER.d(Pair.create("StandardUsbDeviceHandler", "sendStandardUsbEvent"), "HARDWARE_STANDARD_USB", "connected USB device is a Standard USB accessory : send event with data : FI")
                writeData("FI")
            }
        } else {
            UsbAccessoryHandler.usbDeviceHandler?.run {
                STWLoggerHelper.LOGGER.d(Pair.create("StandardUsbDeviceHandler", "sendStandardUsbEvent"), "HARDWARE_STANDARD_USB", "connected USB device is a Standard USB accessory : send event with data : FR")
                writeData("FR")
            }
        }
    }

    override fun onFloorControlGranted(sessionHolder: STWVCall, code: Int, flag: Boolean) {
        // Granted is always sent as 'FA', whatever the call type, code or flag.
        UsbAccessoryHandler.usbDeviceHandler?.run {
            STWLoggerHelper.LOGGER.d(Pair.create("StandardUsbDeviceHandler", "sendStandardUsbEvent"), "HARDWARE_STANDARD_USB", "connected USB device is a Standard USB accessory : send event with data : FA")
            writeData("FA")
        }
    }

    override fun onFloorControlTaken(sessionHolder: STWVCall, code: Int, flag: Boolean, floorOwner: String, extraCode: Int) {
        // Short-circuit && means the cast runs only when the type is 4, so a type 12 session never
        // reaches it.
        if ((sessionHolder.currentCallType == 4 && (sessionHolder as STWPTTCall).isChannel) || sessionHolder.currentCallType == 12) {
            UsbAccessoryHandler.usbDeviceHandler?.run {
                // An index of -1 is sent as 'ZU', and any other index is appended to 'Z': index 3
                // gives 'Z3', index 12 gives 'Z12'.
                val groupChannelIndex = HardwareUtil.getGroupChannelIndex(sessionHolder)
                if (groupChannelIndex == -1) {
                    STWLoggerHelper.LOGGER.d(Pair.create("StandardUsbDeviceHandler", "sendStandardUsbEvent"), "HARDWARE_STANDARD_USB", "connected USB device is a Standard USB accessory : send event with data : ZU")
                    writeData("ZU")
                } else {
                    val data = "Z$groupChannelIndex"
                    STWLoggerHelper.LOGGER.d(Pair.create("StandardUsbDeviceHandler", "sendStandardUsbEvent"), "HARDWARE_STANDARD_USB", "connected USB device is a Standard USB accessory : send event with data : " + data)
                    writeData(data)
                }
            }
        }
    }

    override fun onFloorControlRelease(sessionHolder: STWVCall, code: Int) {
        // No implementation
    }

    override fun onFloorControlRequest(sessionHolder: STWVCall, code: Int) {
        // No implementation
    }

    override fun onFloorControlRevoke(sessionHolder: STWVCall, code: Int) {
        // Revoke is sent as 'FQ' for every session type.
        UsbAccessoryHandler.usbDeviceHandler?.run {
            STWLoggerHelper.LOGGER.d(Pair.create("StandardUsbDeviceHandler", "sendStandardUsbEvent"), "HARDWARE_STANDARD_USB", "connected USB device is a Standard USB accessory : send event with data : FQ")
            writeData("FQ")
        }
    }

    override fun onFloorControlIdle(sessionHolder: STWVCall, code: Int) {
        // && binds tighter than ||, so this test matches the explicitly grouped one in
        // onFloorControlTaken.
        if (sessionHolder.currentCallType == 4 && (sessionHolder as STWPTTCall).isChannel ||
                sessionHolder.currentCallType == 12) {
            UsbAccessoryHandler.usbDeviceHandler?.run {
                val groupChannelIndex = HardwareUtil.getGroupChannelIndex(sessionHolder)
                // Idle sends 'ZD' for index -1 but puts 'D' before other indexes, so index 3 gives
                // 'D3' rather than 'Z3'.
                if (groupChannelIndex == -1) {
                    STWLoggerHelper.LOGGER.d(Pair.create("StandardUsbDeviceHandler", "sendStandardUsbEvent"), "HARDWARE_STANDARD_USB", "connected USB device is a Standard USB accessory : send event with data : ZD")
                    writeData("ZD")
                } else {
                    val data = "D$groupChannelIndex"
                    STWLoggerHelper.LOGGER.d(Pair.create("StandardUsbDeviceHandler", "sendStandardUsbEvent"), "HARDWARE_STANDARD_USB", "connected USB device is a Standard USB accessory : send event with data : " + data)
                    writeData(data)
                }
            }
        }
    }

    override fun onActivePTTCallChanged() {
        // No implementation
    }
}
