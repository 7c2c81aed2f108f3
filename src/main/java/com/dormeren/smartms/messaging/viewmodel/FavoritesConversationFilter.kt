package com.dormeren.smartms.messaging.viewmodel

import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import kotlin.jvm.internal.Ref

/**
 * Mapping operator that inserts a marker [STWConversation] placeholder before the
 * first non-favorite conversation when the favorite conversations list is not
 * empty, signaling the separation between favorite and non-favorite chats
 * to the UI.
 */
fun ThreadViewModel.favoritesConversationFilter(
    isFirstFavorite: Ref.BooleanRef,
    conversation: STWConversation,
): Iterable<STWConversation> {
    // The shared flag is cleared after the first insertion, so one separator appears at most once
    // per pass, and only when favorites exist.
    return if (isFirstFavorite.element && !conversation.isFavorite && favoriteConversations.value.isNotEmpty()) {
        isFirstFavorite.element = false
        // An empty STWConversation is emitted ahead of the first non-favorite conversation as the
        // separator marker.
        arrayOf(STWConversation(), conversation).asSequence().asIterable()
    } else
        arrayOf(conversation).asSequence().asIterable()
}
