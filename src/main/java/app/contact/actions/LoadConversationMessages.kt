package app.contact.actions

import androidx.lifecycle.viewModelScope
import androidx.paging.cachedIn
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import kotlinx.coroutines.flow.collectLatest

class LoadConversationMessages(
    private val contact: STWSingleContact?,
    private val viewModel: ContactCallViewModel
) {

    suspend operator fun invoke() {
        // Returns without touching the state when the contact has no conversation.
        val threadId = STWMessagesApi.getConversationBySingleContact(
            MainApplication.context,
            contact
        )?.threadId?.toInt() ?: return
        // The inner stage maps messages to items first, then the outer stage adds separators to
        // those items.
        val flow = MessageMappingFlow(
            MessageMappingFlow(
                STWMessagesApi.getMessagesByTypeInConversation(
                    MainApplication.context,
                    threadId,
                    listOf(3)
                ),
                viewModel,
                0
            ),
            viewModel,
            1
        ).cachedIn(viewModel.viewModelScope)
        // Each new emission cancels the previous state update still in progress.
        flow.collectLatest {
            ContactStateCollector(viewModel, flow)()
        }
    }

}
