/*
 * Suspends until ConversationUseCase.createNewGroupConversation returns, passing it the context
 * and contact list unchanged, without checking the list first.
 */
package com.dormeren.smartms.ui.viewmodel

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.messaging.usecase.ConversationUseCase

suspend fun createNewConversation(context: Context, stwContactList: List<STWContact>) {
    ConversationUseCase.createNewGroupConversation(context, stwContactList)
}
