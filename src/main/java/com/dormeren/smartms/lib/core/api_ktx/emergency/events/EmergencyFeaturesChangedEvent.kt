/*
 * Holds the type strings for emergency feature-change events as compile-time constants on an
 * annotation's companion. SOURCE retention drops the annotation from compiled output, so it only
 * marks declarations in source, while the constants stay usable anywhere.
 */
package com.dormeren.smartms.lib.core.api_ktx.emergency.events

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target

@Target(
    AnnotationTarget.CLASS,
    AnnotationTarget.FUNCTION,
    AnnotationTarget.VALUE_PARAMETER,
    AnnotationTarget.TYPE)
@Retention(AnnotationRetention.SOURCE)
annotation class EmergencyFeaturesChangedEvent {
    companion object {
        const val EMERGENCY_MESSAGE_FEATURE_ALLOWED = "emergency.message.features.changed"
        const val EMERGENCY_CALL_FEATURE_ALLOWED = "emergency.call.features.changed"
        const val EMERGENCY_AMBIENT_FEATURE_ALLOWED = "emergency.ambient.features.changed"
    }
}
