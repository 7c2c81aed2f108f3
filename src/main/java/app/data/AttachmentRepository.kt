package app.data

import android.content.Context
import app.data.entity.AttachmentEntity
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.AttachmentMapper
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWBaseAttachment
import com.dormeren.smartms.lib.core.data.provider.AttachmentDataProvider
import database.DatabaseProvider.DatabaseHolder

object AttachmentRepository {

    /**
     * Deletes [AttachmentEntity] to  local database and return updated value.
     * @param attachmentEntity the [AttachmentEntity] to delete.
     * @param context the Application [Context]
     * @return the number of affected rows.
     */
    fun deleteAttachment(attachmentEntity: AttachmentEntity, context: Context): Int {
        // The entity is updated rather than deleted, so the row stays in the database; the count
        // reports the affected rows.
        val affectedRows = DatabaseHolder.getDatabase(context).attachmentDao()
                .updateAttachment(attachmentEntity)
        if (affectedRows != 0) {
            // The cache is keyed by the id as a string; it is evicted only when
            // a row changed.
            AttachmentDataProvider.attachmentCache.remove(attachmentEntity.id.toString())
        }
        return affectedRows
    }

    fun getAttachment(pAttachmentId: Int, context: Context):
            STWBaseAttachment? {
        val attachmentEntity = DatabaseHolder.getDatabase(context).attachmentDao().findAttachmentById(pAttachmentId)
        // Returns null when no row has that id.
        return if (attachmentEntity != null) {
            AttachmentMapper.toSTWAttachment(attachmentEntity)
        } else null
    }

    /**
     * Gets an [AttachmentEntity] searching on local database.
     * @param pAttachmentId the ID of [AttachmentEntity] to get from local database.
     * @param context the Application [Context]
     * @return the [AttachmentEntity].
     */
    fun getAttachmentEntity(pAttachmentId: Int, context: Context): AttachmentEntity? {
        return DatabaseHolder.getDatabase(context).attachmentDao().findAttachmentById(pAttachmentId)
    }

    /**
     * Delete a list of [AttachmentEntity] from local database..
     * @param context the Application [Context].
     * @param pAttachments the [AttachmentEntity] list to delete.
     */
    suspend fun deleteAttachments(context: Context, pAttachments: ArrayList<AttachmentEntity>): Int {
        val affectedRows = DatabaseHolder.getDatabase(context)
                .attachmentDao()
                .deleteAttachments(pAttachments)
        // Any nonzero count evicts every listed entry, even if fewer rows were removed than
        // entries given.
        if (affectedRows != 0) {
            for (attachment in pAttachments) {
                AttachmentDataProvider.attachmentCache.remove(attachment.id.toString())
            }
        }
        return affectedRows
    }
}
