/*
 * Event that carries USB device data as a nullable string; its init block copies eventType into
 * the inherited type field.
 */
package com.dormeren.smartms.lib.core.api_ktx.hardware.events

import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent

data class USBDeviceConfigurationReceived(val UsbDevices: String?,
                                          @USBDeviceEventType val eventType: String


) : STWEvent() {

    init {
        type = eventType
    }
}
