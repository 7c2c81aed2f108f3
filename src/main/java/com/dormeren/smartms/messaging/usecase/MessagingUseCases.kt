/*
 * Groups the search and open-message use cases so they can be passed together.
 */
package com.dormeren.smartms.messaging.usecase

data class MessagingUseCases(
    val searchConversationsUseCase: SearchConversationsUseCase,
    val searchMessagesUseCase: SearchMessagesUseCase,
    val openMessageUseCase: OpenMessageUseCase
)
