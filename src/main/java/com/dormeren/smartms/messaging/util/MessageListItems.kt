/*
 * Row models for a message list: a message row with optional thread, recipient, time and call
 * details, or a date separator with its unread count; the sealed parent lets a when cover both
 * kinds.
 */
package com.dormeren.smartms.messaging.util

import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage

sealed class MessageListItems {

    data class Messages(
        val message: STWBaseMessage? = null,
        val threadId: Int? = null,
        val recipientName: String? = null,
        val messageTime: String? = null,
        val callDuration: String? = null,
        val callIcon: Int? = null,
        val callType: Int? = null
    ) : MessageListItems()

    data class SeparatorItem(
        val date: String?, val unreadCount: Int
    ) : MessageListItems()
}
