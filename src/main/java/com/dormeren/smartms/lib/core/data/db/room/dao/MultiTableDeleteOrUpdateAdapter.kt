package com.dormeren.smartms.lib.core.data.db.room.dao

import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import app.data.entity.AttachmentEntity
import app.data.entity.OperationalStatusEntity
import app.data.entity.ProcessEntity
import app.data.entity.ProcessTemplateEntity
import app.data.entity.SystemFavoriteContact

/**
 * Delete or update adapter chosen by kind, as the database hands them to its DAOs: 2 deletes an
 * operational_status row by _id, 3 updates every column of one by _id; 4 (replace) and 5 (abort on
 * conflict) update every column of an attachments row by attachment_id; 6 deletes a
 * sys_favorite_contact row by _id; 7 deletes a process row by process_uuid; 8 deletes a
 * process_templates row by its primary key template_uuid. The statement is built
 * only when the adapter is first used.
 */
class MultiTableDeleteOrUpdateAdapter(database: RoomDatabase, @JvmField val kind: Int) :
    EntityDeletionOrUpdateAdapter<Any>(database) {

    override fun createQuery(): String = when (kind) {
        2 -> "DELETE FROM `operational_status` WHERE `_id` = ?"
        3 -> "UPDATE OR ABORT `operational_status` SET `_id` = ?,`server_id` = ?,`code` = ?,`label` = ?,`description` = ?,`color` = ?,`default_filter` = ?,`allowed` = ? WHERE `_id` = ?"
        6 -> "DELETE FROM `sys_favorite_contact` WHERE `_id` = ?"
        7 -> "DELETE FROM `process` WHERE `process_uuid` = ?"
        8 -> "DELETE FROM `process_templates` WHERE `template_uuid` = ?"
        4, 5 -> "UPDATE OR ${if (kind == 4) "REPLACE" else "ABORT"} `attachments` SET `server_id` = ?,`type` = ?,`transfer_type` = ?,`attachment_mime_type` = ?,`original_path` = ?,`thumbnail_path` = ?,`attachment_size` = ?,`bytes_transfered` = ?,`attachment_status` = ?,`extra` = ?,`attachment_removed_reason` = ?,`request_id` = ?,`attachment_id` = ? WHERE `attachment_id` = ?"
        else -> throw IllegalStateException("No delete or update statement for kind $kind")
    }

    override fun bind(statement: SupportSQLiteStatement, entity: Any) {
        fun bindNullable(index: Int, value: Any?) = when (value) {
            null -> statement.bindNull(index)
            is String -> statement.bindString(index, value)
            else -> statement.bindLong(index, (value as Number).toLong())
        }
        if (kind == 6) {
            bindNullable(1, (entity as SystemFavoriteContact).id)
            return
        }
        if (kind == 8) {
            statement.bindString(1, (entity as ProcessTemplateEntity).templateUuid)
            return
        }
        if (kind == 7) {
            statement.bindString(1, (entity as ProcessEntity).processUuid)
            return
        }
        if (kind == 4 || kind == 5) {
            val a = entity as AttachmentEntity
            listOf<Any?>(
                a.serverId, a.type, a.transferType, a.attachmentMimeType, a.originalPath, a.thumbnailPath,
                a.attachmentSize, a.bytesTransfered, a.attachmentStatus, a.extra, a.attachmentRemovedReason,
                a.requestId, a.sortOrder, a.sortOrder
            ).forEachIndexed { i, value -> bindNullable(i + 1, value) }
            return
        }
        val status = entity as OperationalStatusEntity
        if (kind == 2) {
            bindNullable(1, status.rowId)
            return
        }
        bindNullable(1, status.rowId)
        statement.bindLong(2, status.serverId)
        statement.bindString(3, status.code)
        statement.bindString(4, status.label)
        bindNullable(5, status.description)
        bindNullable(6, status.color)
        bindNullable(7, status.defaultFilter)
        statement.bindLong(8, status.allowed.toLong())
        bindNullable(9, status.rowId)
    }
}
