/*
 * Checks an attachment and the message that owns it before sending them. invoke loads the
 * attachment row by id and converts it with AttachmentMapper. It then loads the message that
 * references that attachment id and sends both through MessagingRepository2.sendAttachmentMessage,
 * with a SignatureWidget built from the callback, the id, onSuccess and onFailure. A null id, a
 * missing row, a missing message or an infected message each log a warning and stop without
 * sending.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.AttachmentMapper
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.core.data.db.room.dao.getMessageByAttachmentId
import database.DatabaseProvider
import kotlinx.coroutines.CoroutineScope
import app.messaging2.MessagingRepository2
import messaging.SignatureWidget

class UploadAttachmentLambda : suspend (CoroutineScope) -> Unit {

    val context: Context
    val attachmentId: Int?
    val callback: Function3<Any?, Any?, Any?, Unit>
    val onSuccess: Function1<Any?, Unit>
    val onFailure: Function1<Any?, Unit>

    constructor(
        context: Context,
        attachmentId: Int?,
        callback: Function3<Any?, Any?, Any?, Unit>,
        onSuccess: Function1<Any?, Unit>,
        onFailure: Function1<Any?, Unit>
    ) {
        this.context = context
        this.attachmentId = attachmentId
        this.callback = callback
        this.onSuccess = onSuccess
        this.onFailure = onFailure
    }

    override suspend fun invoke(scope: CoroutineScope) {
        // If the id is null or the row is missing, the run block logs a warning and returns from
        // invoke, so attachment is non-null afterwards.
        val attachment = attachmentId?.let {
            val attachmentEntity =
                DatabaseProvider.getInstance(context).attachmentDao().findAttachmentById(attachmentId)
            if (attachmentEntity != null) AttachmentMapper.toSTWAttachment(
                attachmentEntity
            ) else null
        } ?: run {
            Logger.w(Pair.create("AttachmentRepository", "uploadAttachment"),
                "ATTACHMENT|ATTACHMENT_UPLOAD", " attachment is null")
            return
        }

        // The !! cannot throw here, because a null id has already returned above.
        val message = DatabaseProvider.getInstance(context).messageDao().getMessageByAttachmentId(attachmentId!!)
        // The infected check comes first and needs a non-null message. For example, a message with
        // boxType 11 logs a warning and is not sent, while a message with any other boxType
        // reaches the send branch.
        when {
            // status 11 marks an infected message
            message != null && message.boxType == 11L -> {
                Logger.w(Pair.create("AttachmentRepository", "uploadAttachment"),
                    "ATTACHMENT|ATTACHMENT_UPLOAD", "related message status is infected")
            }
            message == null -> {
                Logger.w(Pair.create("AttachmentRepository", "uploadAttachment"),
                    "ATTACHMENT|ATTACHMENT_UPLOAD", "related message is null")
            }
            else -> {
                // None of callback, onSuccess or onFailure is called in this method. They are only
                // passed on inside the widget, so no callback is invoked on any of the warning
                // paths.
                MessagingRepository2.sendAttachmentMessage(
                    context,
                    message,
                    attachment,
                    SignatureWidget(callback, attachmentId, onSuccess, onFailure)
                )

            }
        }
    }
}
