/*
 * Passes a context and a nullable attachment id straight to AttachmentRepository.pauseDownload. It
 * does not look up or validate the id.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import app.messaging2.AttachmentRepository

class SyncAttachmentLambda : suspend (CoroutineScope) -> Unit {
    val context: Context
    val attachmentId: Int?

    constructor(context: Context, attachmentId: Int?) {
        this.context = context
        this.attachmentId = attachmentId
    }

    override suspend fun invoke(scope: CoroutineScope) {
        AttachmentRepository.pauseDownload(context, attachmentId)
    }
}
