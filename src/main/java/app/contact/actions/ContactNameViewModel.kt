package app.contact.actions

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWVoIPMessage
import com.dormeren.smartms.messaging.util.MessageListItems
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class ContactNameViewModel : ViewModel() {

    /**
     * Holds the paged list shown to the view; it starts empty so collectors always have a value
     * before any page loads.
     */
    val state = MutableStateFlow(PagingData.empty<MessageListItems>())

    /**
     * Buffered so a send from a coroutine does not suspend while no one is collecting, up to the
     * buffer size.
     */
    val events = Channel<Any>(Channel.BUFFERED)

    /**
     * Returns the display name of the first contact of the conversation, followed by the
     * call count in parentheses when the message is a VoIP message with more than one call.
     */
    suspend fun getContactName(message: STWBaseMessage, threadId: Int): String? {
        // Stays null when the conversation has no contacts or the first contact has no display
        // name.
        var contactName: String? = null
        val contacts = STWMessagesApi.getContactsInConversation(MainApplication.context, threadId)
        if (contacts.isNotEmpty()) {
            val displayName = contacts[0]?.displayName
            if (displayName != null) {
                contactName = displayName
                if (message is STWVoIPMessage) {
                    val callCount = message.callCount?.toLong()
                    // A single call shows no count, so "Ann" stays as is while three calls give
                    // "Ann (3)".
                    if (callCount != null && callCount > 1L) {
                        contactName = "$displayName ($callCount)"
                    }
                }
            }
        }
        return contactName
    }

    /** The name shown on a history row: the conversation's first contact, with the call count. */
    suspend fun resolveContactName(message: STWBaseMessage, threadId: Int): String? = getContactName(message, threadId)

    /** One history row built from a call message. */
    suspend fun buildMessageItem(message: STWBaseMessage): MessageListItems = MessageItemBuilder(this).build(message)

    /**
     * Only OnCallsHistoryEvent and OnCallsHistoryItemClicked are handled; any other event type throws.
     */
    fun onEvent(event: Any) {
        when (event) {
            is OnCallsHistoryEvent -> viewModelScope.launch {
                MessagesByTypeCollector(this@ContactNameViewModel).collect()
            }
            is OnCallsHistoryItemClicked -> viewModelScope.launch(Dispatchers.IO) {
                ConversationContactsLoader(event.threadId, this@ContactNameViewModel).load()
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }
}
