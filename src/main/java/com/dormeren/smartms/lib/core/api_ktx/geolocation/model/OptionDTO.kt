/*
 * Gson maps this name and value string pair from the JSON keys Name and Value.
 */
package com.dormeren.smartms.lib.core.api_ktx.geolocation.model

import com.google.gson.annotations.SerializedName

data class OptionDTO(
        @SerializedName("Name")
        val name: String,
        @SerializedName("Value")
        val value: String
)
