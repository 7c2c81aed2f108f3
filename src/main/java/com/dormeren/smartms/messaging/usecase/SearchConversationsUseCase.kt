/*
 * Exposes conversation search as a callable use case that passes its arguments to
 * flowSearchConversations, defaulting to no query, onlyUnread false, ascOrder false and size 100.
 */
package com.dormeren.smartms.messaging.usecase

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi

class SearchConversationsUseCase(private val messagingApi: STWMessagesApi) {

    operator fun invoke(
        context: Context,
        query: String? = null,
        onlyUnread: Boolean = false,
        ascOrder: Boolean = false,
        size: Int = 100
    ) =
        messagingApi.flowSearchConversations(
            context,
            query,
            onlyUnread,
            ascOrder,
            size
        )
}
