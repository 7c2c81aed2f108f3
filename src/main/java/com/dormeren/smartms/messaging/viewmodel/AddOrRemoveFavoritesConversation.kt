/*
 * Writes an info log entry and then passes the conversation list to the messages API, which adds
 * or removes the conversations from favorites. The view model's own state is not read or changed
 * here.
 */
package com.dormeren.smartms.messaging.viewmodel

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation

internal suspend fun ThreadViewModel.addOrRemoveFavoritesConversation(
    context: Context,
    stwConversations: List<STWConversation>
) {
    STWLoggerHelper.LOGGER.i(
        Pair.create("ContactListViewModel", "addOrRemoveFavoritesConversation"),
        "THREAD",
        "invoked"
    )

    STWMessagesApi.addOrRemoveConversationsFavorites(context, stwConversations)
}
