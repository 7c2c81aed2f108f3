/*
 * Looks up a conversation by id through STWMessagesApi and, when it has a one-to-one recipient
 * phone number, hands that number to the repository's refreshContact.
 */
package app.voip.onetoone

import android.content.Context

import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation

/** Loads a conversation by id and refreshes the cached recipient contact. */
internal class RecipientPhoneLoader(
    private val context: Context,
    private val conversationId: Int?,
    private val owner: OneToOneCallRepository,
) {
    suspend fun load() {
        val conversation: STWConversation? = STWMessagesApi.getConversationById(context, conversationId)

        // If there is no conversation or no recipient number, the cached contact is left
        // unchanged.
        conversation?.recipientOneToOnePhoneNumber?.let { recipientNumber ->
            owner.refreshContact(context, recipientNumber)
        }
    }
}
