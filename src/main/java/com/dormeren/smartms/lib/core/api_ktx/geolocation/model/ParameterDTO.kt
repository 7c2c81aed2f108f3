package com.dormeren.smartms.lib.core.api_ktx.geolocation.model

import P9.b_2

/**
 * Same name/value shape as OptionDTO, kept as a separate type.
 */
data class ParameterDTO(
        @b_2("Name")
        val name: String,
        @b_2("Value")
        val value: String
)
