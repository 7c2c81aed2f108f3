package app.contact.actions

import androidx.paging.PagingData
import com.dormeren.smartms.messaging.util.MessageListItems
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

/**
 * Replaces the view model state with the first value of the given flow.
 */
class ContactStateCollector(
    private val viewModel: ContactCallViewModel,
    private val flow: Flow<PagingData<MessageListItems>>
) {

    private val state = viewModel.state
    private val source = flow

    /**
     * Retries until the state has not changed between reading it and writing the new value.
     */
    suspend operator fun invoke() {
        do {
            val previousValue = state.value
            // Only the first emission of the flow is taken on each attempt.
            val value = source.first()
        } while (!state.compareAndSet(previousValue, value))
    }

}
