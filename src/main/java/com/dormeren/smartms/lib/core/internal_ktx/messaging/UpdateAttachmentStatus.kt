/*
 * Loads an attachment by id, sets its status, and writes it back through the same attachment DAO.
 */
package com.dormeren.smartms.lib.core.internal_ktx.messaging

import android.content.Context
import database.DatabaseProvider

internal suspend fun updateAttachmentStatus(context: Context, attachmentId: Int, attachmentStatus: Long) {
    // An unknown id returns quietly, with no update and no error.
    val attachmentEntity = DatabaseProvider.getDatabase(context).attachmentDao().findAttachmentById(attachmentId)
        ?: return
    attachmentEntity.attachmentStatus = attachmentStatus
    DatabaseProvider.getDatabase(context).attachmentDao().updateAttachment(attachmentEntity)
}
