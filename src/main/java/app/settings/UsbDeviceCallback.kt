/*
 * Receives USB device events for SettingAccessoriesFragment and keeps its accessory view in step
 * with them. On connect it shows the device already selected. If there is none, it loads the
 * device list and takes the device passed back through a chained callback as the new selection.
 * Disconnect, unplug and error all hide usbAccessoryLayout, while plugging in only logs, so the
 * view is filled only after onConnect.
 */
package app.settings

import android.hardware.usb.UsbDevice
import android.util.Pair
import android.view.View
import app.dispatch3.DispatchLambda as ChainedCallback
import de.UsbDeviceListLoader
import com.dormeren.smartms.lib.actuator.api.USBDevice
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.actuator.api.IUSBDeviceCallback
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import kotlinx.coroutines.launch

class UsbDeviceCallback(val fragment: SettingAccessoriesFragment) : IUSBDeviceCallback {

    override fun onConnect() {
        if (fragment.selectedUsbDevice != null) {
            STWLoggerHelper.LOGGER.i(Pair.create("SettingAccessoriesFragment", "onConnect"), "USB_HARDWARE",
                    "USB device ${fragment.selectedUsbDevice.toString()} is connected ")
            fragment.initUsbAccessoryView(fragment.selectedUsbDevice!!)
        } else {
            // Without a context the list cannot be loaded, so the event is logged and dropped with
            // no change to the view.
            if (fragment.context == null) {
                STWLoggerHelper.LOGGER.w(Pair.create("SettingAccessoriesFragment", "onConnect"), "USB_HARDWARE", "context is null")
                return
            }
            val context = fragment.context!!
            // The stored (or first) device becomes the selection and is shown; none leaves the view as it is.
            val onUsbDeviceSelected: (USBDevice?) -> Unit = { device ->
                if (device != null) {
                    fragment.selectedUsbDevice = device
                    fragment.initUsbAccessoryView(device)
                }
            }
            val onUsbDevicesLoaded = ChainedCallback(25, context, onUsbDeviceSelected)
            MainApplication.mMainApplicationCoroutineScope.launch { UsbDeviceListLoader(context, onUsbDevicesLoaded as (List<USBDevice>?) -> Unit).load() }
        }
    }

    override fun onDisconnect() {
        // usbAccessoryLayout is dereferenced with !!, so this handler and the ones below expect
        // the fragment's view to exist when an event arrives; contentLayout is left as it is.
        fragment.usbAccessoryLayout!!.visibility = View.GONE
        STWLoggerHelper.LOGGER.i(Pair.create("SettingAccessoriesFragment", "onDisconnect"), "USB_HARDWARE", "USB device is disconnected ")
    }

    override fun onError(errorMessage: String?) {
        fragment.usbAccessoryLayout!!.visibility = View.GONE
        STWLoggerHelper.LOGGER.i(Pair.create("SettingAccessoriesFragment", "onError"), "USB_HARDWARE", errorMessage)
    }

    override fun onPlugged(usbDevice: UsbDevice) {
        // Plugging in a device changes no view; the accessory view is filled only in onConnect.
        STWLoggerHelper.LOGGER.i(Pair.create("SettingAccessoriesFragment", "onPlugged"), "USB_HARDWARE", "USB device is plugged " + usbDevice.deviceName)
    }

    override fun onUnPlugged() {
        fragment.usbAccessoryLayout!!.visibility = View.GONE
        STWLoggerHelper.LOGGER.i(Pair.create("SettingAccessoriesFragment", "onUnPlugged"), "USB_HARDWARE", "USB device is unplugged ")
    }

}
