package app.data.entity

import androidx.room.ColumnInfo
import androidx.room.Ignore

/**
 * Room row describing one attachment and its transfer progress; bytesTransfered is fixed once the
 * object is built.
 */
data class AttachmentEntity(
    var serverId: String?,
    val type: Long,
    var transferType: Long,
    var attachmentMimeType: String?,
    var originalPath: String?,
    var thumbnailPath: String?,
    var attachmentSize: Long,
    val bytesTransfered: Long,
    var attachmentStatus: Long,
    var extra: String?,
    var attachmentRemovedReason: Long,
    var requestId: String?,
) {
    @Ignore
    @ColumnInfo(name = "sortOrder")
    var sortOrder: Int? = null
}
