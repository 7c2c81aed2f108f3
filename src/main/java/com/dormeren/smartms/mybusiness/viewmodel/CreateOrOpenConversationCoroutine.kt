/*
 * Holds every argument needed to open a conversation with a list of contacts, plus optional
 * forwarded text, attachment and message IDs, then makes one suspending call to
 * ConversationUseCase.createOrOpenConversation.
 */
package com.dormeren.smartms.mybusiness.viewmodel

import android.content.Context
import android.net.Uri

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.messaging.usecase.ConversationUseCase

class CreateOrOpenConversationCoroutine(
    private val context: Context,
    private val contactList: List<STWContact>,
    private val forwardedMessage: String?,
    private val forwardedAttachmentId: Int?,
    private val forwardedAttachmentUri: Uri?,
    private val mimeType: String?,
    private val forwardedMessageIds: List<Int>
) {
    suspend fun invokeSuspend() {
        // The arguments pass through unchanged, in constructor order, nulls included.
        ConversationUseCase.createOrOpenConversation(
            context,
            contactList,
            forwardedMessage,
            forwardedAttachmentId,
            forwardedAttachmentUri,
            mimeType,
            forwardedMessageIds
        )
    }
}
