/*
 * Source-retained IntDef marking an int as an acknowledgement flag, 0 for not acknowledged and 1
 * for acknowledged, checked by lint only.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages.model

import androidx.annotation.IntDef

@IntDef(EmergencyAlertAcknowledged.ACKNOWLEDGED_FALSE, EmergencyAlertAcknowledged.ACKNOWLEDGED_TRUE)
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.CLASS, AnnotationTarget.TYPE)
annotation class EmergencyAlertAcknowledged {

    companion object {
        const val ACKNOWLEDGED_FALSE = 0
        const val ACKNOWLEDGED_TRUE = 1
    }
}
