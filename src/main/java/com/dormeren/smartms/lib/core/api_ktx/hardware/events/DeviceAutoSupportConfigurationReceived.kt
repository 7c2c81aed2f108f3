/*
 * Event that carries a device's auto-support configuration as strings; the init block copies
 * eventType into the inherited type field.
 */
package com.dormeren.smartms.lib.core.api_ktx.hardware.events

import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent

data class DeviceAutoSupportConfigurationReceived(val device: String, val configuration: String,
                                                  @DeviceAutoSupportEventType val eventType: String) : STWEvent() {

    init {
        type = eventType
    }
}
