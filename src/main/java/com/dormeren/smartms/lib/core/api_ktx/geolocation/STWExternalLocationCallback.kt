/*
 * Exposes a nullable current location and a nullable site extra key.
 */
package com.dormeren.smartms.lib.core.api_ktx.geolocation

import android.location.Location

interface STWExternalLocationCallback {
    val currentLocation: Location?
    val siteExtraKey: String?
}
