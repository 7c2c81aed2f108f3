package app.data.entity

import androidx.room.ColumnInfo
import androidx.room.Ignore
import androidx.room.PrimaryKey

/**
 * Room row describing one attachment and its transfer progress; bytesTransfered is fixed once the
 * object is built.
 */
data class AttachmentEntity(
    var serverId: String?,
    var type: Long,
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

    /** The `attachments` table's attachment_id primary key (autoincrement), null until the row is stored. */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "attachment_id")
    var id: Int? = null
}
