/*
 * Gson model for dedicated network settings: enabled and fallback flags plus a type string.
 */
package app.items

import com.google.gson.annotations.SerializedName

data class DedicatedNetworkDataItem(
    @field:SerializedName("enabled")
    val enabled: Boolean?,
    @field:SerializedName("type")
    val type: String?,
    @field:SerializedName("fallback")
    val fallback: Boolean?,
)
