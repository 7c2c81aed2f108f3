package app.messages

/**
 * What the storage settings screen shows, as StorageInfoTaskLoader counts it: firstCount = instant
 * messages sent, secondCount = instant messages received, firstSizeMb = total size, secondSizeMb =
 * received attachments, thirdSizeMb = sent attachments (sizes in MB).
 */
data class StorageInfo(
    val firstCount: Int,
    val secondCount: Int,
    val firstSizeMb: Double,
    val secondSizeMb: Double,
    val thirdSizeMb: Double
)
