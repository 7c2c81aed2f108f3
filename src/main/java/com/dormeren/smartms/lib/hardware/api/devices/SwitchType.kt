/*
 * Integer switch-type codes that STWDeviceConfiguration sets from switchTypeString; SOURCE
 * retention means the annotation only serves lint.
 */
package com.dormeren.smartms.lib.hardware.api.devices

import androidx.annotation.IntDef

/**
 * [IntDef] type to handle Switch type.
 */
@IntDef(
    SwitchType.NONE, SwitchType.DEFAULT, SwitchType.CURRENT_POSITION
)
@Retention(AnnotationRetention.SOURCE)
annotation class SwitchType {
    companion object {
        const val NONE = 0
        const val DEFAULT = 1
        const val CURRENT_POSITION = 2
    }
}
