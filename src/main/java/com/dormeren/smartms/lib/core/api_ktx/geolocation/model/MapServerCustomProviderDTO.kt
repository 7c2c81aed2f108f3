package com.dormeren.smartms.lib.core.api_ktx.geolocation.model

import P9.b_2

/**
 * The wire field name is "Custom".
 */
data class MapServerCustomProviderDTO(
        @b_2("Custom")
        val custom: String
)
