/*
 * Looks up the contacts of one conversation and, if there is at least one, queues an
 * OpenContactHistoryDetail event for the first contact on the owner's events channel. The send
 * runs in a coroutine launched in the owner's viewModelScope.
 */
package app.contact.actions

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import kotlinx.coroutines.launch

class ConversationContactsLoader(
    private val conversationId: Int,
    private val owner: ContactNameViewModel,
) {

    suspend fun load() {
        val context = MainApplication.context
        val mContactsInConversation = STWMessagesApi.getContactsInConversation(context, conversationId)
        if (mContactsInConversation.isEmpty()) return

        // The first entry is cast to STWSingleContact, so any other contact subtype throws
        // ClassCastException here.
        val mContact = mContactsInConversation[0] as STWSingleContact
        val OPEN_CONTACT_HISTORY = OpenContactHistoryDetail(mContact)
        val outputEvent = OPEN_CONTACT_HISTORY
        owner.viewModelScope.launch {
            owner.events.send(outputEvent)
        }
    }
}
