/*
 * Wraps the android object of the security JSON, which is null if that key is missing.
 */
package app.items

import com.google.gson.annotations.SerializedName

data class SecurityDataItem(
    @SerializedName("android")
    val android: AndroidSecurityDataItem?
)
