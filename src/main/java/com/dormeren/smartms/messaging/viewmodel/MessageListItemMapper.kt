/*
 * Wraps each base message in a MessageListItems.Messages entry so the paged list can hold messages
 * alongside separator items.
 */
package com.dormeren.smartms.messaging.viewmodel

import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage
import com.dormeren.smartms.messaging.util.MessageListItems

internal class MessageListItemMapper {
    suspend operator fun invoke(message: STWBaseMessage): MessageListItems.Messages {
        return MessageListItems.Messages(message)
    }
}
