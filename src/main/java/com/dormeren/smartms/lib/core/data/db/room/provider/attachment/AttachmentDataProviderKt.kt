/*
 * Both functions load one attachment row by id on the IO dispatcher, change one field, write the
 * row back and return the DAO's update count, or null when no row has that id; the cached entry
 * keyed by the id's string form is then evicted.
 */
package com.dormeren.smartms.lib.core.data.db.room.provider.attachment

import android.content.Context
import com.dormeren.smartms.lib.core.data.provider.AttachmentDataProvider
import database.DatabaseProvider
import app.data.entity.AttachmentEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun updateAttachmentStatus(context: Context, attachmentId: Int, status: Int): Int? = withContext(Dispatchers.IO) {
    val dao = DatabaseProvider.getDatabase(context).attachmentDao()
    val attachmentEntity: AttachmentEntity = dao.findAttachmentById(attachmentId) ?: return@withContext null

    // The Int status is widened to Long for the entity field, so 3 is stored as 3L.
    attachmentEntity.attachmentStatus = status.toLong()

    dao.updateAttachment(attachmentEntity).also {
        // Drop the cached copy once the row was actually updated
        if (it != 0) {
            AttachmentDataProvider.attachmentCache.remove(attachmentEntity.id.toString())
        }
    }
}

suspend fun updateAudioAttachmentAsPlayed(context: Context, attachmentId: Int): Int? = withContext(Dispatchers.IO) {
    val dao = DatabaseProvider.getDatabase(context).attachmentDao()
    val attachmentEntity: AttachmentEntity = dao.findAttachmentById(attachmentId) ?: return@withContext null
    // The extra JSON is rebuilt from scratch, so any keys besides duration and wasPlayed are
    // dropped.
    val detailsObject = JSONObject()

    attachmentEntity.extra?.let {
        // optString gives an empty string when duration is absent, and extra that is not valid
        // JSON makes the JSONObject constructor throw.
        detailsObject.put("duration", JSONObject(it).optString("duration"))
    }
    detailsObject.put("wasPlayed", true)

    attachmentEntity.extra = detailsObject.toString()

    dao.updateAttachment(attachmentEntity).also {
        // Drop the cached copy once the row was actually updated
        if (it != 0) {
            AttachmentDataProvider.attachmentCache.remove(attachmentEntity.id.toString())
        }
    }
}
