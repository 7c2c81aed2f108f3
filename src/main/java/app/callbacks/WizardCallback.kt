/*
 * Handles results fed back to the setup wizard, with selector choosing the action: store the guest
 * flag, fill the terms text, start a Bluetooth connection, or connect a USB device. The value's
 * type must match the selector, since each branch casts it.
 */
package app.callbacks

import android.text.Html
import android.util.Pair
import app.attachment.WizardPermissionTask
import app.hardware.HardwareMainManager
import com.dormeren.smartms.lib.actuator.api.STWUsbActionManager
import com.dormeren.smartms.lib.actuator.api.USBDevice
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.activity.WizardActivity
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView

/**
 * Callback bound to a [WizardActivity]; [selector] picks which wizard action handles the value.
 */
class WizardCallback(val activity: WizardActivity, val selector: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (selector) {
            0 -> {
                activity.isGuest = value as Boolean
            }
            1 -> {
                // The value and the organization label fill the format arguments, and the result
                // is parsed as HTML in legacy mode (flag 0).
                val string = activity.getString(2132017435, value as String,
                        STWAccountSettings.getInstance().getOrganizationLabel(activity))
                (activity.binding.termsText as CustomFontTextView).text = Html.fromHtml(string, 0)
            }
            2 -> {
                // The boolean is passed to the permission task rather than used here.
                HardwareMainManager.connectBluetoothDevice(activity, true, WizardPermissionTask(activity, value as Boolean))
            }
            else -> {
                // Any selector above 2, or a negative one, lands here; a null device is only
                // logged as a warning.
                val device = value as USBDevice?
                if (device != null) {
                    STWLoggerHelper.LOGGER.i(Pair.create("WizardActivity", "connectUsbDevice"), "APPLICATION",
                            " connectUsbDevice = " + device.name)
                    STWUsbActionManager.getInstance().connectUsbDevice(activity, device)
                } else {
                    STWLoggerHelper.LOGGER.w(Pair.create("WizardActivity", "connectUsbDevice"), "APPLICATION",
                            " usb device is null")
                }
            }
        }
    }
}
