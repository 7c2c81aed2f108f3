/*
 * Restricts annotated String values to the one auto-support event name through @StringDef; runtime
 * retention keeps the annotation visible to reflection.
 */
package com.dormeren.smartms.lib.core.api_ktx.hardware.events

import androidx.annotation.StringDef

@Retention(AnnotationRetention.RUNTIME)
@StringDef(DeviceAutoSupportEventType.DEVICE_CONFIGURATION_RECEIVED)
annotation class DeviceAutoSupportEventType {
    companion object {

        const val DEVICE_CONFIGURATION_RECEIVED = "device.configuration.received"
    }
}
