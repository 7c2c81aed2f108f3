/*
 * Gson reads a map-server description with capitalized JSON keys into this holder; one key carries
 * provider configuration and five carry per-service settings.
 */
package com.dormeren.smartms.lib.core.api_ktx.geolocation.model

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to null, so any absent section stays null.
 */
data class STWMapServerDTO(
    @SerializedName("Configuration")
    val configuration: MapServerCustomProviderDTO? = null,
    @SerializedName("Search")
    val search: MapServerConfigurationDTO? = null,
    @SerializedName("Tiles")
    val tiles: MapServerConfigurationDTO? = null,
    @SerializedName("StaticMap")
    val staticMap: MapServerConfigurationDTO? = null,
    @SerializedName("Geocoding")
    val geocoding: MapServerConfigurationDTO? = null,
    @SerializedName("ReverseGeocoding")
    val reverseGeocoding: MapServerConfigurationDTO? = null
)
