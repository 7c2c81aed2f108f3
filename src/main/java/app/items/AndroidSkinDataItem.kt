/*
 * Gson model for Android skin settings, with color and icons as nullable strings.
 */
package app.items

import com.google.gson.annotations.SerializedName

data class AndroidSkinDataItem(
    @field:SerializedName("color")
    val color: String?,
    @field:SerializedName("icons")
    val icons: String?,
)
