/*
 * Updates a draft's content through MessagingRepository2, then hands the updated entity to the
 * caller's suspend callback.
 */
package com.dormeren.smartms.lib.core.internal_ktx.messaging

import app.data.entity.MessageEntity
import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.messages.builder.MessageRequest
import app.messaging2.MessagingRepository2

internal suspend fun sendDraftMessage(
    onSuccessCallback: suspend (MessageEntity) -> Unit,
    context: Context,
    draftMessage: MessageEntity,
    messageRequest: MessageRequest,
    isReadConfirmationActivated: Boolean
) {
    // The callback gets the entity this call returns, not draftMessage itself; if this call
    // throws, the callback never runs.
    val message = MessagingRepository2.updateDraftMessageContent(
        context,
        draftMessage,
        messageRequest,
        isReadConfirmationActivated
    )
    onSuccessCallback(message)
}
