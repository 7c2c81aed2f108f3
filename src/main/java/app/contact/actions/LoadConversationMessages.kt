/*
 * Loads a contact's call history into ContactCallViewModel.state. It finds the conversation
 * thread, pages its messages of type 3, turns each message into a row with MessageListItemsBuilder
 * and adds separators from SeparatorInserter. The result is cached in the view model scope.
 */
package app.contact.actions

import androidx.lifecycle.viewModelScope
import androidx.paging.cachedIn
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import androidx.paging.PagingData
import androidx.paging.insertSeparators
import androidx.paging.map
import com.dormeren.smartms.messaging.util.MessageListItems
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage

class LoadConversationMessages(
    private val contact: STWSingleContact?,
    private val viewModel: ContactCallViewModel
) {

    suspend operator fun invoke() {
        // A null contact or a contact with no conversation ends the load and leaves state as it
        // was.
        val contact = contact ?: return
        val threadId = STWMessagesApi.getConversationBySingleContact(
            MainApplication.context,
            contact
        )?.threadId?.toInt() ?: return
        // listOf(3) limits the query to that one message type; cachedIn keeps the transformed
        // pages alive in viewModelScope.
        val flow: Flow<PagingData<MessageListItems>> = STWMessagesApi.getMessagesByTypeInConversation(
            MainApplication.context,
            threadId,
            listOf(3)
        )
            .map { page: PagingData<STWBaseMessage> -> page.map(MessageListItemsBuilder(viewModel)) }
            .map { items: PagingData<MessageListItems.Messages> -> items.insertSeparators(generator = SeparatorInserter(viewModel)) }
            .cachedIn(viewModel.viewModelScope)
        // On each emission, collectLatest cancels any store still running, and
        // ContactStateCollector writes the flow's first value into state.
        flow.collectLatest {
            ContactStateCollector(viewModel, flow)()
        }
    }

}
