/*
 * Streams the paged list of messages of type 3, held in STW_VoIP, into the owner's state. Each
 * page item is mapped through owner.buildMessageItem, and the paging flow is cached in the owner's
 * viewModelScope. Every emitted PagingData then replaces the state value.
 */
package app.contact.actions

import androidx.paging.cachedIn
import androidx.paging.map
import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage
import com.dormeren.smartms.messaging.util.MessageListItems
import kotlinx.coroutines.flow.collectLatest
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update

class MessagesByTypeCollector(private val owner: ContactNameViewModel) {

    suspend fun collect() {
        val context = MainApplication.context

        val STW_VoIP = 3
        val messageType = listOf(STW_VoIP)
        val mAllMessages = STWMessagesApi.getAllMessagesByType(context, messageType)

        mAllMessages
            .map { chunk ->
                chunk.map<STWBaseMessage, MessageListItems> { message ->
                    owner.buildMessageItem(message)
                }
            }
            .cachedIn(owner.viewModelScope)
            .collectLatest { pagingData ->
                owner.state.update { pagingData }
            }
    }
}
