/*
 * Holds Int reason codes for geolocation errors as compile-time constants, numbered from 0 to 18
 * in order with no value repeated.
 */
package com.dormeren.smartms.lib.core.api_ktx.geolocation.model

/**
 * Each const val is copied into calling code at compile time, so a renumbered code only reaches
 * callers once they are recompiled; keep the codes distinct, or checks against them cannot tell
 * reasons apart.
 */
object GeolocationErrorReasonValue {
  const val GEOLOCATION_ERROR_DEFAULT_REASON: Int = 0
  const val GEOLOCATION_ERROR_APP_NOT_INSTALLED: Int = 1
  const val GEOLOCATION_ERROR_FEATURE_NOT_ALLOWED: Int = 2
  const val GEOLOCATION_ERROR_NO_DATA: Int = 3
  const val GEOLOCATION_ERROR_NOT_ACCURATE: Int = 4
  const val GEOLOCATION_ERROR_RETRIEVAL_TIMEOUT: Int = 5
  const val GEOLOCATION_ERROR_APPLICATION_SUSPENDED: Int = 6
  const val GEOLOCATION_ERROR_LOCATION_SERVICE_DISABLED: Int = 7
  const val GEOLOCATION_ERROR_DEVICE_TURNED_OFF: Int = 8
  const val GEOLOCATION_ERROR_OUTSIDE_TRACKING_RULE: Int = 9
  const val GEOLOCATION_ERROR_LOCATION_APP_DISABLED: Int = 10
  const val GEOLOCATION_ERROR_DEVICE_NOT_READY: Int = 11
  const val GEOLOCATION_ERROR_POOR_GPS_SIGNAL: Int = 12
  const val GEOLOCATION_ERROR_DEVICE_SLEEP_MODE: Int = 13
  /**
   * Codes 14 to 17 drop the GEOLOCATION_ERROR_ prefix but continue the same numbering.
   */
  const val APPLICATION_SUSPENDED_ACTIVE_PERMISION_ENABLED_BACKGROUND: Int = 14
  const val APPLICATION_SUSPENDED_ACTIVE_PERMISION_DISABLED_BACKGROUND: Int = 15
  const val APPLICATION_SUSPENDED_ALWAYS_PERMISION_ENABLED_BACKGROUND: Int = 16
  const val APPLICATION_SUSPENDED_ALWAYS_PERMISION_DISABLED_BACKGROUND: Int = 17
  const val GEOLOCATION_ERROR_FAKE_LOCATION: Int = 18
}
