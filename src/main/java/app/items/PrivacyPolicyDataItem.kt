/*
 * Maps the privacy policy JSON keys enabled, type and source by name, and each field is null when
 * its key is missing.
 */
package app.items

import com.google.gson.annotations.SerializedName

data class PrivacyPolicyDataItem(
    @SerializedName("enabled")
    val enabled: Boolean?,
    @SerializedName("type")
    val type: Int?,
    @SerializedName("source")
    val source: String?
)
