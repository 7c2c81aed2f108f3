/*
 * Suspending wrapper that passes the context and the contact list straight to the conversation use
 * case.
 */
package app.contacts5

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.messaging.usecase.ConversationUseCase

internal suspend fun createOrOpenConversation(context: Context, list: List<STWContact>) {
    ConversationUseCase.createOrOpenConversation(context, list)
}
