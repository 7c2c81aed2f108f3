/*
 * One paging stage for ContactCallViewModel: each value it receives is converted with
 * MessageListItemsBuilder or given separators from SeparatorInserter, then emitted downstream.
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
class MessageMappingCollector(
    private val downstream: FlowCollector<Any>,
    private val viewModel: ContactCallViewModel,
    private val kind: Int
) : FlowCollector<Any> {

    /**
     * The cast checks only PagingData itself; a mismatched element type fails when rows are built.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: Any) {
        when (kind) {
            0 -> downstream.emit(
                (value as PagingData<STWBaseMessage>).map(MessageListItemsBuilder(viewModel))
            )
            else -> downstream.emit(
                (value as PagingData<MessageListItems.Messages>).insertSeparators(generator = SeparatorInserter(viewModel))
            )
        }
    }

}
