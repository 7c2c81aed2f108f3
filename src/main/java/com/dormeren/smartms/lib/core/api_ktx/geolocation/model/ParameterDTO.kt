/*
 * Has the same Name and Value JSON shape as OptionDTO but is a separate type, used for the
 * Parameters list.
 */
package com.dormeren.smartms.lib.core.api_ktx.geolocation.model

import com.google.gson.annotations.SerializedName

data class ParameterDTO(
        @SerializedName("Name")
        val name: String,
        @SerializedName("Value")
        val value: String
)
