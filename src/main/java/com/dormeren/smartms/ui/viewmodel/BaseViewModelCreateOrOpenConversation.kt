/*
 * Hands a create-or-open conversation request, with optional forwarded text, attachment, MIME type
 * and message ids, to ConversationUseCase.createOrOpenConversation.
 */
package com.dormeren.smartms.ui.viewmodel

import android.content.Context
import android.net.Uri
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.messaging.usecase.ConversationUseCase

suspend fun createOrOpenConversation(
    context: Context,
    contactList: List<STWContact>,
    forwardedMessage: String?,
    forwardedAttachmentId: Int?,
    forwardedAttachmentUri: Uri?,
    mimeType: String?,
    forwardedMessageIds: List<Int>?,
    completion: (() -> Unit)?
) {

    // Arguments keep their declared order, and any null forwarded field or missing completion is
    // passed on as null, so the use case alone decides what those mean.
    ConversationUseCase.createOrOpenConversation(
        context,
        contactList,
        forwardedMessage,
        forwardedAttachmentId,
        forwardedAttachmentUri,
        mimeType,
        forwardedMessageIds,
        completion
    )
}
