/*
 * Holds one immutable snapshot of cloud storage settings for the UI; the numeric sizes are in
 * megabytes, while attachment and process sizes are preformatted strings.
 */
package app.ixnotro

data class SettingStorageUIState(
    val isMyBusinessAllowed: Boolean,
    val isCloudStorageEnabled: Boolean,
    val usedSize: Double,
    val fillPercentage: Int,
    val warningValue: Int,
    val alertValue: Int,
    val isMessageAttachmentsCountedInStorage: Boolean,
    val isProcessesCountedInStorage: Boolean,
    val maxSizeForQuota: Int,
    val sizeAttachment: String,
    val sizeProcess: String,
)
