/*
 * Wraps one string that Gson reads from the JSON key Custom.
 */
package com.dormeren.smartms.lib.core.api_ktx.geolocation.model

import com.google.gson.annotations.SerializedName

data class MapServerCustomProviderDTO(
        @SerializedName("Custom")
        val custom: String
)
