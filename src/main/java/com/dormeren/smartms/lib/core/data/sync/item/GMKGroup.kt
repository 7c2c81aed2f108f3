/*
 * Gson model of one group entry, mapping the JSON keys CugTimestamp, GroupId and GmkIMessage to
 * typed fields.
 */
package com.dormeren.smartms.lib.core.data.sync.item

import com.google.gson.annotations.SerializedName

data class GMKGroup(
    @SerializedName("CugTimestamp")
    val cugTimestamp : Long,
    @SerializedName("GroupId")
    val groupId : Int,
    @SerializedName("GmkIMessage")
    val gmkIMessage : String
)
