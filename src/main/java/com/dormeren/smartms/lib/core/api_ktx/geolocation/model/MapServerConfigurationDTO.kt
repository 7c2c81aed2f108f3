/*
 * Gson maps this data holder from JSON, reading each field from the capitalized key given in its
 * @SerializedName.
 */
package com.dormeren.smartms.lib.core.api_ktx.geolocation.model

import com.google.gson.annotations.SerializedName

/**
 * Parameters and options are lists of name and value string pairs.
 */
data class MapServerConfigurationDTO(
        @SerializedName("Fqdn")
        val fqdn: String,
        @SerializedName("Type")
        val type: String,
        @SerializedName("Url")
        val url: String,
        @SerializedName("Parameters")
        val parameters: List<ParameterDTO>,
        @SerializedName("Options")
        val options: List<OptionDTO>
)
