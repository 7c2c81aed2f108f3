/*
 * Holds one entry of a location attachment's list, with every field kept as text, and builds an
 * instance from one JSON object of that list. As a data class, its equality compares all six
 * fields, which STWLocationAttachment.contentEquals depends on when it compares lists.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages.attachments

import org.json.JSONObject

data class STWLocationItem(
    val latitude: String?,
    val longitude: String?,
    val address: String?,
    val info: String?,
    val color: String?,
    val icon: String?
) {
    companion object {
        const val EXTRA_LOCATION_LATITUDE = "mLocationLatitude"

        const val EXTRA_LOCATION_LONGITUDE = "mLocationLongitude"

        const val EXTRA_LOCATION_ADDRESS = "mLocationAddress"

        const val EXTRA_LOCATION_INFO = "mLocationInfo"

        const val EXTRA_LOCATION_COLOR = "mLocationColor"

        const val EXTRA_LOCATION_ICON = "mLocationIcon"

        /**
         * optString turns each missing key into an empty string, so items built here never hold
         * null fields.
         */
        internal fun toSTWLocationItem(json: JSONObject): STWLocationItem {
            return STWLocationItem(
                json.optString(EXTRA_LOCATION_LATITUDE),
                json.optString(EXTRA_LOCATION_LONGITUDE),
                json.optString(EXTRA_LOCATION_ADDRESS),
                json.optString(EXTRA_LOCATION_INFO),
                json.optString(EXTRA_LOCATION_COLOR),
                json.optString(EXTRA_LOCATION_ICON)
            )
        }
    }
}
