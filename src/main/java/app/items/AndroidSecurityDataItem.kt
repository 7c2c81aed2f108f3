/*
 * Gson model for Android security flags; each is nullable, so an absent JSON key leaves it null.
 */
package app.items

import com.google.gson.annotations.SerializedName

data class AndroidSecurityDataItem(
    @field:SerializedName("check_vulnerability")
    val checkVulnerability: Boolean?,
    @field:SerializedName("check_disk_encryption")
    val checkDiskEncryption: Boolean?,
    @field:SerializedName("screen_capture")
    val screenCapture: Boolean?,
)
