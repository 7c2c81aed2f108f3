/*
 * Starts MessageActivity for a conversation, optionally pointing it at a searched message, from
 * the stored context.
 */
package com.dormeren.smartms.messaging.usecase

import android.content.Context
import android.content.Intent
import com.dormeren.smartms.messaging.activity.MessageActivity

class OpenMessageUseCase(
    private val context: Context
) {
    operator fun invoke(
        conversationId: Int? = null,
        messageId: Int? = null,
        messagePosition: Int? = null,
        searchQuery: String? = null
    ) {
        // redirect user to message details
        val messageIntent = Intent(context, MessageActivity::class.java)
        messageIntent.putExtra("conversation_id", conversationId)
        messageIntent.putExtra("search_message_id", messageId)
        messageIntent.putExtra("search_message_position", messagePosition)
        messageIntent.putExtra("search_content", searchQuery)
        // NEW_TASK lets a non-activity context start the activity; CLEAR_TOP reuses an existing
        // MessageActivity in the task, removing activities above it.
        messageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(messageIntent)
    }
}
