package com.dormeren.smartms.lib.core.api_ktx.geolocation.model

import P9.b_2

data class MapServerConfigurationDTO(
        @b_2("Fqdn")
        val fqdn: String,
        @b_2("Type")
        val type: String,
        @b_2("Url")
        val url: String,
        @b_2("Parameters")
        val parameters: List<ParameterDTO>,
        @b_2("Options")
        val options: List<OptionDTO>
)
