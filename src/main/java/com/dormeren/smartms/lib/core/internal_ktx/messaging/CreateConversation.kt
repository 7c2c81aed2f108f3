/*
 * Starts creating a conversation by passing every argument unchanged to
 * MessagingRepository2.createConversation. It returns nothing of its own, so results are left to
 * the repository and the supplied callback, and recipient entries may be null.
 */
package com.dormeren.smartms.lib.core.internal_ktx.messaging

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipient
import com.dormeren.smartms.lib.core.api_ktx.messages.callback.CreationConversationCallback
import app.messaging2.MessagingRepository2

internal suspend fun createConversation(
    context: Context,
    conversationName: String,
    conversationType: Int,
    recipients: List<STWRecipient?>,
    isAvailableOnlyRecipients: Boolean,
    callback: CreationConversationCallback,
) {
    // Named arguments tie each value to its parameter, so the two String/Int-like neighbours
    // cannot be silently swapped.
    MessagingRepository2.createConversation(
        context = context,
        conversationName = conversationName,
        conversationType = conversationType,
        recipients = recipients,
        isAvailableOnlyRecipients = isAvailableOnlyRecipients,
        callback = callback
    )
}
