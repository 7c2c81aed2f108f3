package com.dormeren.smartms.messaging.viewmodel

import android.util.Pair
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

/**
 * Deletes a conversation and logs the result, then cancels the delete mode
 * and emits a [ThreadUIEffect.ConversationDeletionSuccess] effect when the
 * operation succeeded.
 */
suspend fun ThreadViewModel.deleteConversationInBackground(conversationId: Int) {
    STWLoggerHelper.LOGGER.i(
        Pair.create(
            ThreadViewModel::class.java.simpleName,
            "onDeleteConversation"
        ), "MESSAGE", "Deleting conversation..."
    )
    // Deletion is done through the list API with a single id.
    val success = deleteConversations(
        MainApplication.context, listOf(
            conversationId
        )
    )
    STWLoggerHelper.LOGGER.i(
        Pair.create(
            ThreadViewModel::class.java.simpleName,
            "onDeleteConversation"
        ), "MESSAGE", "Delete conversation result: $success"
    )
    // On failure, the result is only logged, and delete mode and the UI state stay as they are.
    if (success) {
        cancelDeleteMode()
        setEffect { ThreadUIEffect.ConversationDeletionSuccess }
    }
}
