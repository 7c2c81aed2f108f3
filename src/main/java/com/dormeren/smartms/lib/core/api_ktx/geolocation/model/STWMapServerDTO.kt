package com.dormeren.smartms.lib.core.api_ktx.geolocation.model

import P9.b_2

/**
 * Each field maps to a capitalised key such as "Search" or "Tiles". Every section defaults to
 * null, so an absent key leaves that section null rather than failing.
 */
data class STWMapServerDTO(
    @b_2("Configuration")
    val configuration: MapServerCustomProviderDTO? = null,
    @b_2("Search")
    val search: MapServerConfigurationDTO? = null,
    @b_2("Tiles")
    val tiles: MapServerConfigurationDTO? = null,
    @b_2("StaticMap")
    val staticMap: MapServerConfigurationDTO? = null,
    @b_2("Geocoding")
    val geocoding: MapServerConfigurationDTO? = null,
    @b_2("ReverseGeocoding")
    val reverseGeocoding: MapServerConfigurationDTO? = null
)
