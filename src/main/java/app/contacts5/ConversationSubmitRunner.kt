package app.contacts5

import kotlinx.coroutines.CoroutineScope

class ConversationSubmitRunner(private val viewModel: ContactListViewModel3, private val contact: ContactUiModel) {

    suspend operator fun invoke(scope: CoroutineScope) {
        // Suspends until the channel accepts the contact; the scope argument is unused.
        viewModel.contactChannel.send(contact)
    }
}
