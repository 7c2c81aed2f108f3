/*
 * Gson model of one stored USB accessory; fields absent from the JSON keep their defaults, so name
 * is null and vendorId and channelNumber are zero.
 */
package com.dormeren.smartms.lib.core.api_ktx.hardware.model

import com.google.gson.annotations.SerializedName

data class StwUsbDevice(

    @SerializedName("name")
    var name: String? = null,
    @SerializedName("vendorId")
    var vendorId: Int = 0,
    @SerializedName("channelNumber")
    var channelNumber: Int = 0
)
