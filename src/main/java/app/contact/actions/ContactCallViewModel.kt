/*
 * Holds one contact's paged call history and handles the call button. OnInitCallHistoryDetails
 * runs LoadConversationMessages, which fills state and calls resolveVoipIcons for each row.
 * OnCallButtonClicked either reports a self call on events or starts a call chosen by the
 * contact's first phone.
 */
package app.contact.actions

import androidx.core.util.Pair
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import com.dormeren.smartms.ui.viewmodel.BaseViewModel
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWVoIPMessage
import com.dormeren.smartms.messaging.util.MessageListItems
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class ContactCallViewModel : BaseViewModel() {

    /**
     * Starts empty; ContactStateCollector replaces it with each loaded page.
     */
    val state = MutableStateFlow(PagingData.empty<MessageListItems>())
    /**
     * Buffered, so SendSelfCallEvent suspends only once the buffer is full.
     */
    val events = Channel<Any>(Channel.BUFFERED)


    /**
     * Returns drawable and string resource ids; non-VoIP messages get 0 for both.
     */
    fun resolveVoipIcons(message: STWBaseMessage): Pair<Int, Int> {
        var icon: Int
        var iconDescription: Int
        if (message is STWVoIPMessage) {
            // Type 1 gets the missed-outgoing arrow and type 9 the missed-incoming arrow; every
            // other type falls back to the incoming arrow.
            when(message.voipType) {
                1L-> {
                    icon = R.drawable.ic_arrow_missed_outgoing
                    iconDescription = R.string.icon_history_call
                }
                9L-> {
                    icon = R.drawable.ic_arrow_missed_incoming
                    iconDescription = R.string.missed_call
                }
                else -> {
                    icon = R.drawable.ic_arrow_incoming
                    iconDescription = R.string.incoming_call
                }
            }
        } else {
            icon = 0
            iconDescription = 0
        }
        return Pair(
            icon,
            iconDescription
        )
    }

    fun onAction(action: UiAction) {
        when (action) {
            is OnInitCallHistoryDetails ->
                viewModelScope.launch {
                    LoadConversationMessages(action.contact, this@ContactCallViewModel)()
                }

            is OnCallButtonClicked -> {
                val contact = action.contact
                // Calling yourself only posts StartCallError, and the return skips placing a call.
                if (contact is STWSubscriber && contact.isMe(MainApplication.context)) {
                    viewModelScope.launch {
                        SendSelfCallEvent(this@ContactCallViewModel, StartCallError())()
                    }
                    return
                }
                // A null phone list, an empty list or an empty fqdn on the first phone leads to
                // startCallout; only a non-empty fqdn picks startFreeCall.
                if (getPhones(contact)?.firstOrNull()?.fqdn.isNullOrEmpty()) {
                    startCallout(MainApplication.context, contact)
                } else {
                    startFreeCall(MainApplication.context, contact)
                }
            }

            else -> throw NoWhenBranchMatchedException()
        }
    }

}
