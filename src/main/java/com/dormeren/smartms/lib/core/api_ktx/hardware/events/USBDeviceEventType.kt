/*
 * Limits annotated String values to the single USB configuration event name, and lint checks
 * usages against the @StringDef list.
 */
package com.dormeren.smartms.lib.core.api_ktx.hardware.events

import androidx.annotation.StringDef

@Retention(AnnotationRetention.RUNTIME)
@StringDef(USBDeviceEventType.USB_DEVICE_CONFIGURATION_RECEIVED)
annotation class USBDeviceEventType {
    companion object {

        const val USB_DEVICE_CONFIGURATION_RECEIVED = "usb.device.configuration.received"
    }
}
