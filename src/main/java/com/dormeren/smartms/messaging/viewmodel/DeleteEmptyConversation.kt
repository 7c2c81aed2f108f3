/*
 * Looks up a conversation by id using the application context and removes it only when
 * conversationHasMessageOrDraft reports it empty. The caller gets no result, because the deletion
 * outcome is only logged.
 */
package com.dormeren.smartms.messaging.viewmodel

import android.util.Pair
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi

// Deletes the conversation only when it exists and has neither messages nor a draft.
internal suspend fun MessageActivityViewModel.deleteEmptyConversation(conversationId: Int) {
    val conversation = STWMessagesApi.getConversationById(
        MainApplication.context, conversationId = conversationId
    )
    // A null lookup and a conversation with content both fall to the else branch, which logs the
    // same message for each.
    if (conversation != null && !conversationHasMessageOrDraft(conversation)) {
        // The single id is wrapped in a one-element list.
        STWMessagesApi.deleteConversations(
            MainApplication.context,
            conversationIds = arrayListOf(conversationId)
        ) { result ->
            STWLoggerHelper.LOGGER.d(
                Pair.create(
                    "MessageActivityViewModel",
                    "deleteEmptyConversation"
                ),
                "MESSAGE",
                "Empty conversation is deleted = $result"
            )

        }
    } else {
        STWLoggerHelper.LOGGER.d(
            Pair.create(
                "MessageActivityViewModel",
                "deleteEmptyConversation"
            ),
            "MESSAGE", "Conversation has message or draft message"
        )
    }

}
