/*
 * Source-retained IntDef for emergency levels 1 to 4; ConversationMapper maps emergencyAlertLevel
 * through these constants and stores null for any other value.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages.model

import androidx.annotation.IntDef

/**
 * Emergency level
 */
@IntDef(EmergencyLevel.CRITICAL, EmergencyLevel.SEVERE, EmergencyLevel.URGENT, EmergencyLevel.CUSTOM)
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.CLASS,
    AnnotationTarget.TYPE
)
annotation class EmergencyLevel {
    companion object {

        const val CRITICAL = 1

        const val SEVERE = 2

        const val URGENT = 3

        const val CUSTOM = 4
    }
}
