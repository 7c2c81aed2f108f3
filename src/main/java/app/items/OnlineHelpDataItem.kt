/*
 * Gson model for online help: an enabled flag, an integer type and a source string.
 */
package app.items

import com.google.gson.annotations.SerializedName

data class OnlineHelpDataItem(
    @field:SerializedName("enabled")
    val enabled: Boolean?,
    @field:SerializedName("type")
    val type: Int?,
    @field:SerializedName("source")
    val source: String?,
)
