/*
 * Logs the mark-as-read request, then hands the conversation to the repository on the IO
 * dispatcher; the outcome reaches the caller through the listener, not a return value.
 */
package com.dormeren.smartms.lib.core.internal_ktx.messaging

import android.content.Context
import android.util.Pair

import com.dormeren.smartms.lib.core.api_ktx.OperationListener
import com.dormeren.smartms.lib.core.api_ktx.messages.model.MessagingError
import com.dormeren.smartms.lib.logger.Logger

import app.messaging2.MessagingRepository2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Marks a conversation as read through the repository, on the IO dispatcher */
suspend fun markConversationAsRead(context: Context, conversationId: Int, listener: OperationListener<MessagingError>) {
    Logger.i(Pair.create("MessagingRepository", "markConversationAsRead"), "MESSAGING", "mark thread with id $conversationId as read")
    // withContext suspends the caller until the repository call returns, so that work runs off the
    // calling thread.
    withContext(Dispatchers.IO) { MessagingRepository2.markConversationAsRead(context, conversationId, listener) }
}
