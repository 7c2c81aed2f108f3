/*
 * Source-retained IntDef restricting an annotated int to ON (1) or OFF (2), checked by lint only.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages.model

import androidx.annotation.IntDef

@IntDef(AlertTypes.ON, AlertTypes.OFF)
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.CLASS, AnnotationTarget.TYPE)
annotation class AlertTypes {

    companion object {
        const val ON = 1
        const val OFF = 2
    }
}
