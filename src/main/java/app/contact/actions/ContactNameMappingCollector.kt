/*
 * Adapts one stage of a paging flow for ContactNameViewModel: each value it receives is either
 * turned into rows or given separators, then passed to the downstream collector.
 */
package app.contact.actions

import androidx.paging.PagingData
import androidx.paging.insertSeparators
import androidx.paging.map
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage
import com.dormeren.smartms.messaging.util.MessageListItems
import kotlinx.coroutines.flow.FlowCollector

/**
 * Kind 0 maps the messages to list items, any other kind inserts the separators.
 */
class ContactNameMappingCollector(
    private val downstream: FlowCollector<Any>,
    private val viewModel: ContactNameViewModel,
    private val kind: Int
) : FlowCollector<Any> {

    /**
     * Only the PagingData class is checked at the cast; a wrong element type shows up later, when
     * items are mapped or separated.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: Any) {
        when (kind) {
            0 -> downstream.emit(
                (value as PagingData<STWBaseMessage>).map(AttendingParticipantListListener(viewModel))
            )
            else -> downstream.emit(
                (value as PagingData<MessageListItems.Messages>).insertSeparators(generator = LogUploader(viewModel))
            )
        }
    }

}
