/*
 * Long codes from 0 to 18 give the reason a geolocation could not be obtained, with 0 as the
 * default reason. The annotation, retained only in source, marks Long values that are meant to
 * hold one of these codes. Codes 14 to 17 split a suspended application by permission kind and by
 * whether background use is enabled.
 */
package com.dormeren.smartms.lib.core.api_ktx.contact.model

/**
 * With SOURCE retention the annotation is dropped at compile time, so nothing checks at runtime
 * that a value is one of these codes.
 */
@Retention(AnnotationRetention.SOURCE)
annotation class GeolocationErrorReason {
    companion object{
        const val GEOLOCATION_ERROR_DEFAULT_REASON = 0.toLong()
        const val GEOLOCATION_ERROR_APP_NOT_INSTALLED = 1.toLong()
        const val GEOLOCATION_ERROR_FEATURE_NOT_ALLOWED = 2.toLong()
        const val GEOLOCATION_ERROR_NO_DATA = 3.toLong()
        const val GEOLOCATION_ERROR_NOT_ACCURATE = 4.toLong()
        const val GEOLOCATION_ERROR_RETRIEVAL_TIMEOUT = 5.toLong()
        const val GEOLOCATION_ERROR_APPLICATION_SUSPENDED = 6.toLong()
        const val GEOLOCATION_ERROR_LOCATION_SERVICE_DISABLED = 7.toLong()
        const val GEOLOCATION_ERROR_DEVICE_TURNED_OFF = 8.toLong()
        const val GEOLOCATION_ERROR_OUTSIDE_TRACKING_RULE = 9.toLong()
        const val GEOLOCATION_ERROR_LOCATION_APP_DISABLED = 10.toLong()
        const val GEOLOCATION_ERROR_DEVICE_NOT_READY = 11.toLong()
        const val GEOLOCATION_ERROR_POOR_GPS_SIGNAL = 12.toLong()
        const val GEOLOCATION_ERROR_DEVICE_SLEEP_MODE = 13.toLong()
        const val APPLICATION_SUSPENDED_ACTIVE_PERMISSION_ENABLED_BACKGROUND = 14.toLong()
        const val APPLICATION_SUSPENDED_ACTIVE_PERMISSION_DISABLED_BACKGROUND = 15.toLong()
        const val APPLICATION_SUSPENDED_ALWAYS_PERMISSION_ENABLED_BACKGROUND = 16.toLong()
        const val APPLICATION_SUSPENDED_ALWAYS_PERMISSION_DISABLED_BACKGROUND = 17.toLong()
        const val GEOLOCATION_ERROR_FAKE_LOCATION = 18.toLong()
    }
}
