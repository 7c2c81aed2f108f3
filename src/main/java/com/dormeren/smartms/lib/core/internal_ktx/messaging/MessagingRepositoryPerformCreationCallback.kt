/*
 * Hands a conversation id, which may be null, to an optional creation callback, and does nothing
 * when no callback is given.
 */
package com.dormeren.smartms.lib.core.internal_ktx.messaging

import com.dormeren.smartms.lib.core.api_ktx.messages.callback.CreationConversationCallback
import app.messaging2.MessagingRepository2

internal suspend fun MessagingRepository2.performCreationCallback(callback: CreationConversationCallback?, conversationId: Int?) {
    callback?.completion(conversationId)
}
