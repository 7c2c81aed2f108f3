/*
 * Holds a map position as optional, mutable strings: coordinates, address and place id.
 */
package com.dormeren.smartms.lib.googlemap.model

data class GooglePosition(
    var latitude: String? = null,
    var longitude: String? = null,
    var address: String? = null,
    var placeId: String? = null,
)
