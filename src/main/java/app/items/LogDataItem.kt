/*
 * Gson model for logging settings: a level string and a debug tools flag.
 */
package app.items

import com.google.gson.annotations.SerializedName

data class LogDataItem(
    @field:SerializedName("level")
    val level: String?,
    @field:SerializedName("debug_tools")
    val debugTools: Boolean?,
)
