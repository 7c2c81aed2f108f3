package com.dormeren.smartms.lib.core.api_ktx.geolocation.model

import P9.b_2

/**
 * Name and Value are both carried as strings.
 */
data class OptionDTO(
        @b_2("Name")
        val name: String,
        @b_2("Value")
        val value: String
)
