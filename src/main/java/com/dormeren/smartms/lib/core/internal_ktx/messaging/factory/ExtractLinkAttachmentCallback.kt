/*
 * Turns the result of a link metadata lookup into a stored link attachment and hands it to a
 * suspending block. Both callbacks launch a new coroutine on the IO dispatcher, so the database
 * work runs there and the callback itself returns at once. On success, the metadata is serialized
 * as JSON into the attachment row with id attachmentId, the row is saved, mapped to
 * STWBaseAttachment and passed on; every other path passes null.
 */
package com.dormeren.smartms.lib.core.internal_ktx.messaging.factory

import android.content.Context
import android.util.Pair
import com.google.gson.Gson
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.AttachmentMapper
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWBaseAttachment
import com.dormeren.smartms.lib.core.data.item.LinkMetadataModel
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.template.link.ILinkProvider
import com.dormeren.smartms.lib.template.link.LinkModel
import database.DatabaseProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.util.StringUtils

internal class ExtractLinkAttachmentCallback(
    private val block: suspend (STWBaseAttachment?) -> Unit,
    private val link: String?,
    private val context: Context,
    private val attachmentId: Int?
) : ILinkProvider.IMetadataCallback {

    override fun onFailed() {
        Logger.d(Pair.create("AttachmentFactory", "extractLinkAttachment"), "ATTACHMENT", "onFailed")
        // The scope is created per call and not kept, so the launched job cannot be cancelled from
        // this class.
        CoroutineScope(Dispatchers.IO).launch {
            block(null)
        }
    }

    override fun onSuccess(linkModel: LinkModel?) {
        Logger.d(Pair.create("AttachmentFactory", "extractLinkAttachment"), "ATTACHMENT", "onSuccess")
        CoroutineScope(Dispatchers.IO).launch {
            // A model missing its link or title is handled like a failure, and block receives
            // null.
            if (linkModel == null || StringUtils.isEmpty(linkModel.link) || StringUtils.isEmpty(linkModel.title)) {
                block(null)
                return@launch
            }

            val linkMetadataModel = LinkMetadataModel()
            linkMetadataModel.description = linkModel.description
            // The stored link is the constructor's link; linkModel.link is only checked for
            // emptiness.
            linkMetadataModel.link = link
            linkMetadataModel.title = linkModel.title
            linkMetadataModel.status = 1
            linkMetadataModel.setThumbnail(linkModel.thumbnail)

            val attachmentEntity = DatabaseProvider.getDatabase(context).attachmentDao().findAttachmentById(attachmentId)
            // If no row matches attachmentId, the block receives null, so a caller waiting on it
            // still gets an answer.
            if (attachmentEntity != null) {
                attachmentEntity.type = 3L
                attachmentEntity.extra = Gson().toJson(linkMetadataModel)
                attachmentEntity.attachmentStatus = 5L
                DatabaseProvider.getDatabase(context).attachmentDao().updateAttachment(attachmentEntity)
                // Mapping runs after updateAttachment, so block receives the values just written.
                val attachment = AttachmentMapper.toSTWAttachment(attachmentEntity)
                block (attachment)
            } else {
                block(null)
            }
        }
    }
}
