/*
 * Stores a draft message, writes the generated id back onto the entity and reports that id through
 * the request's completion callback.
 */
package com.dormeren.smartms.lib.core.internal_ktx.messaging

import app.data.entity.MessageEntity
import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.messages.builder.MessageRequest
import app.messaging2.MessagingRepository2

internal suspend fun MessagingRepository2.saveDraftMessage(
        context: Context,
        messageEntity: MessageEntity,
        request: MessageRequest
) {
    // insert
    val messageId: Long = insertMessageWithTrigger(context, messageEntity)
    // Only a positive id is copied; otherwise the entity keeps its existing id, and that is what
    // the callback receives.
    if (messageId > 0) {
        messageEntity.id = messageId.toInt()
    }
    // call the callback
    request.callback.performCompletionCallback(messageEntity.id)
}
