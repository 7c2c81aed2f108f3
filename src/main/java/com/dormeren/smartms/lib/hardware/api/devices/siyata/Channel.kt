/*
 * Holds one channel's id and optional display name, read from JSON keys by Gson.
 */
package com.dormeren.smartms.lib.hardware.api.devices.siyata

import com.google.gson.annotations.SerializedName

data class Channel(
    @SerializedName("channelDisplayName")
    var name: String? = null,
    @SerializedName("channelId")
    var id: Long
)
