/*
 * Loads one attachment row by id and starts its download. invoke reads the row through the
 * attachment DAO, wraps the context, id, callback and row in a SignatureWidget, and passes the row
 * and the widget to DownloadManager.download. A null id and an id with no stored row end the same
 * way: one warning is logged and nothing is downloaded.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.logger.Logger
import database.DatabaseProvider
import app.attachment.download.DownloadManager
import kotlinx.coroutines.CoroutineScope
import messaging.SignatureWidget

class DownloadAttachmentLambda : suspend (CoroutineScope) -> Unit {

    val context: Context
    /**
     * Nullable. A null value skips the database lookup entirely.
     */
    val attachmentId: Int?
    val callback: Function3<Any?, Any?, Any?, Unit>

    constructor(context: Context, attachmentId: Int?, callback: Function3<Any?, Any?, Any?, Unit>) {
        this.context = context
        this.attachmentId = attachmentId
        this.callback = callback
    }

    override suspend fun invoke(scope: CoroutineScope) {
        // The let block runs only for a non-null id. The return inside it, like the one in the run
        // block, leaves invoke itself, so attachment is never null below.
        val attachment = attachmentId?.let {
            var attachmentEntity = DatabaseProvider.getInstance(context).attachmentDao().findAttachmentById(attachmentId)
            if (attachmentEntity != null) {
                attachmentEntity
            } else {
                Logger.w(Pair.create("AttachmentRepository", "downloadAttachment"),
                    "ATTACHMENT|ATTACHMENT_DOWNLOAD", " attachment is null")
                return
            }

        } ?: run {
            Logger.w(Pair.create("AttachmentRepository", "downloadAttachment"),
                "ATTACHMENT|ATTACHMENT_DOWNLOAD", " attachment is null")
            return
        }
        // callback is not called here. It is only handed to the widget together with the id and
        // the row.
        val signatureWidget = SignatureWidget(context, attachmentId, callback, attachment)
        DownloadManager.download(context, attachment, signatureWidget)
    }
}
