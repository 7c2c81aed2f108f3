package app.data.entity

import androidx.room.ColumnInfo
import androidx.room.Ignore

/**
 * Room row describing one attachment and its transfer progress; bytes_transfered is fixed once the
 * object is built.
 */
data class AttachmentEntity(
    var server_id: String?,
    val type: Long,
    var transfer_type: Long,
    var attachment_mime_type: String?,
    var original_path: String?,
    var thumbnail_path: String?,
    var attachment_size: Long,
    val bytes_transfered: Long,
    var attachment_status: Long,
    var extra: String?,
    var attachment_removed_reason: Long,
    var request_id: String?,
) {
    @Ignore
    @ColumnInfo(name = "sortOrder")
    var sortOrder: Int? = null
}
