/*
 * Gson model pairing a group id with its CugTimestamp value.
 */
package com.dormeren.smartms.lib.core.data.sync.item

import com.google.gson.annotations.SerializedName

data class KmsItem(
  @SerializedName("CugTimestamp") val kmsCugTimestamp: Long,
  @SerializedName("GroupId") val groupId: Int
)
