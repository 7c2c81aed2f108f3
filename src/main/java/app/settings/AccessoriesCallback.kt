/*
 * Handles four kinds of results for SettingAccessoriesFragment, chosen by actionId: a chosen
 * channel accessory item, a chosen USB device, a loaded list of USB devices, and a device to
 * remember as the selection. Each branch casts the untyped argument to the type it expects, so a
 * caller must pair each actionId with a matching argument or the cast fails at runtime. Results
 * are written straight into the fragment's fields and views. Branch 0 returns Unit and the other
 * branches return null.
 */
package app.settings

import android.util.Pair
import android.view.View
import app.dispatch3.DispatchLambda as ChainedCallback
import app.channel.ChannelAccessoryItemData
import de.UsbDeviceListLoader
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.actuator.api.STWUsbActionManager
import com.dormeren.smartms.lib.actuator.api.USBDevice
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import kotlinx.coroutines.launch

/**
 * actionId is fixed for the instance and picks the branch in invoke; any value other than 0, 1 or
 * 2 falls through to the last branch.
 */
class AccessoriesCallback(val fragment: SettingAccessoriesFragment, val actionId: Int) : Function1<Any?, Unit?> {
    override fun invoke(channelAccessoryItemData: Any?): Unit? {
        when (actionId) {
            0 -> {
                val selectedChannelAccessoryItemData = channelAccessoryItemData as ChannelAccessoryItemData?
                STWLoggerHelper.LOGGER.i(Pair.create("SettingAccessoriesFragment", "handleChannelDivisionButton"),
                    "SETTINGS|SETTINGS_USER", "The selected channel for channel division feature = " + selectedChannelAccessoryItemData)
                // The label starts as a string resource and is kept only when no item is selected;
                // a selected item replaces it with its own name.
                var label: String? = fragment.getString(2132018937)
                val channelId: String
                if (selectedChannelAccessoryItemData != null) {
                    channelId = selectedChannelAccessoryItemData.id.toString()
                    label = selectedChannelAccessoryItemData.name
                } else {
                    // With no selection, the main channel id becomes the empty string, and that
                    // value is still passed on to configureChannelDivision.
                    channelId = ""
                }
                fragment.mainChannelId = channelId
                fragment.mainChannelButton.setText(label)
                // When secondaryMainSide is still 0, it is set to 2 and its button relabelled
                // before configureChannelDivision runs, so that call receives 2 rather than 0.
                if (fragment.secondaryMainSide == 0) {
                    fragment.secondaryButton.setText(fragment.activity!!.resources.getString(2132017284))
                    fragment.secondaryMainSide = 2
                }
                fragment.configureChannelDivision(fragment.mainSide, fragment.secondaryMainSide, channelId)
                return Unit
            }
            1 -> {
                val selectedUsbDevice = channelAccessoryItemData as USBDevice?
                if (selectedUsbDevice != null) {
                    STWLoggerHelper.LOGGER.d(Pair.create("SettingAccessoriesFragment", "handleActuatorConnected"),
                        "USB_HARDWARE", "selected usbDevice = " + selectedUsbDevice)
                    fragment.contentLayout!!.visibility = View.VISIBLE
                    // The content layout is made visible before initUsbAccessoryView fills it. The
                    // fragment's usbStatusCallback is then registered with the USB action manager,
                    // and this happens on every pass through this branch with a device.
                    fragment.initUsbAccessoryView(selectedUsbDevice)
                    STWUsbActionManager.getInstance().registerForUsbDeviceCallback(fragment.usbStatusCallback, null)
                } else {
                    STWLoggerHelper.LOGGER.d(Pair.create("SettingAccessoriesFragment", "handleActuatorConnected"),
                        "USB_HARDWARE", "actuator device is not connected")
                    // Without a device, both the accessory layout and the content layout are
                    // hidden and no callback is registered.
                    fragment.usbAccessoryLayout!!.visibility = View.GONE
                    fragment.contentLayout!!.visibility = View.GONE
                }
                return null
            }
            2 -> {
                val usbDevices = channelAccessoryItemData as List<USBDevice>?
                if (usbDevices != null) {
                    val selectedUsbDevice = fragment.selectedUsbDevice
                    // Without a remembered selection, the list is loaded again and its result runs
                    // through two chained callbacks built from the fragment, the context and
                    // usbDevices. With a selection, the dialog opens at once with this list and
                    // that device.
                    if (selectedUsbDevice == null) {
                        val context = fragment.context!!
                        val onUsbDeviceLoaded = ChainedCallback(19, fragment, usbDevices)
                        val onUsbDevicesLoaded = ChainedCallback(25, context, onUsbDeviceLoaded)
                        MainApplication.mMainApplicationCoroutineScope.launch { UsbDeviceListLoader(context, onUsbDevicesLoaded as (List<USBDevice>?) -> Unit).load() }
                    } else {
                        fragment.showUsbDeviceDialog(usbDevices, selectedUsbDevice)
                    }
                }
                return null
            }
            else -> {
                // Only a non-null device replaces fragment.selectedUsbDevice; null keeps the
                // previous selection.
                val selectedUsbDevice = channelAccessoryItemData as USBDevice?
                if (selectedUsbDevice != null) {
                    fragment.selectedUsbDevice = selectedUsbDevice
                }
                return null
            }
        }
    }
}
