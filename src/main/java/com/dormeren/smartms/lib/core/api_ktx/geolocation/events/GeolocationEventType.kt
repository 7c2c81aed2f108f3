/*
 * Defines geolocation event names as dotted string constants in the companion of an annotation
 * class. With SOURCE retention the annotation is dropped at compile time. It only marks the
 * classes, functions, parameters and types that deal with these names and, unlike IntDef, it
 * enforces nothing.
 */
package com.dormeren.smartms.lib.core.api_ktx.geolocation.events

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
@kotlin.annotation.Target(
    AnnotationTarget.CLASS,
    AnnotationTarget.FUNCTION,
    AnnotationTarget.VALUE_PARAMETER,
    AnnotationTarget.TYPE
)
annotation class GeolocationEventType {
    companion object {
        const val GEOLOCATION_STATUS_CHANGED = "geolocation.status.changed"
        /**
         * Every constant ending in ALLOWED uses the geolocation.feature prefix in its string.
         */
        const val GEOLOCATION_TRACKING_RULES_ALLOWED =
            "geolocation.feature.tracking.rules.allowed"
        const val GEOLOCATION_PARAM_CHANGED =
            "geolocation.feature.param.changed"
        const val FAST_TRACKING_REQUESTED_BY_DISPATCHER =
            "geolocation.fast.tracking.requested.by.dispatcher"
        const val FAST_TRACKING_CHANGED =
            "geolocation.fast.tracking.changed"
        /**
         * The string reads is.dispatcher.allowed with no manager, so match on the value rather
         * than on the constant name.
         */
        const val DISPATCHER_MANAGER_ALLOWED =
            "geolocation.feature.is.dispatcher.allowed"
        const val DISTANCE_BASED_LOCATION_ALLOWED =
            "geolocation.feature.distance.based.location.allowed"
        const val GEOLOCATION_STATUS_MODIFICATION_ALLOWED =
            "geolocation.feature.geolocation.status.modification.allowed"
        const val BEACON_ALLOWED = "geolocation.feature.beacon.allowed"
        const val GPS_ONLY_ALLOWED = "geolocation.feature.gps.only.allowed"
        const val GEOLOCATION_MAP_SERVER_CONFIGURATION_CHANGED =
            "geolocation.map.server.configuration.changed"
        const val WAKE_UP_DEVICE_ALLOWED =
            "geolocation.feature.wake.up.device.allowed"
    }
}
