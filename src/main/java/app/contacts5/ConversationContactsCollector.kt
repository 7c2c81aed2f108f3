/*
 * Collects the single contacts of one conversation from a flow, passing every emission to a
 * SingleMembersCollector built around the given RecipientValidator.
 */
package app.contacts5

import android.content.Context
import app.contact.ui.RecipientValidator
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi

class ConversationContactsCollector(
    private val context: Context,
    private val conversationId: Int,
    private val onContacts: RecipientValidator
) {
   suspend fun collect() = STWMessagesApi.getSingleContactsOfConversationAsFlow(
        context = context,
        conversationId
    ).collect(SingleMembersCollector(onContacts))
}
