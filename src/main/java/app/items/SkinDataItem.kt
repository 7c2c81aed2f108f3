/*
 * Wraps the android object of the skin JSON, which is null if that key is missing.
 */
package app.items

import com.google.gson.annotations.SerializedName

data class SkinDataItem(
    @SerializedName("android")
    val android: AndroidSkinDataItem?
)
