package app.contact.actions

import Fn.x0_2
import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api.account.ConnectionState
import app.flow.FlowUtils
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update

class MessagesByTypeCollector(private val owner: ContactNameViewModel) {

    /**
     * Publishes the message list as a state flow; each emitted chunk replaces the whole list.
     */
    suspend fun collect() {
        val context = MainApplication.context

        val STW_VoIP = 3
        // Requests a single message type, the value held in STW_VoIP.
        val messageType = listOf(STW_VoIP)
        val mAllMessages = STWMessagesApi.getAllMessagesByType(context, messageType)

        FlowUtils.stateIn(
            mAllMessages
                .map { chunk ->
                    chunk?.map { message ->
                        owner.buildMessageItem(message)
                    } ?: emptyList()
                }.map { items ->
                    ConnectionState.Success(items)
                },
            owner.viewModelScope
        ).also { stateFlow ->
            owner.state.update {
                x0_2.s(stateFlow)
            }
        }
    }
}
