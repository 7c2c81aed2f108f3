package app.contacts5

import kotlinx.coroutines.CoroutineScope

class ConversationSubmitRunner(private val viewModel: ContactListViewModel3, private val contact: Any) : suspend (CoroutineScope) -> Unit {

    /** The view model's callers pass a third (completion) argument, which a launched block does not take. */
    constructor(viewModel: ContactListViewModel3, contact: Any, completion: Any?) : this(viewModel, contact)

    override suspend fun invoke(scope: CoroutineScope) {
        // Suspends until the channel accepts the contact; the scope argument is unused.
        viewModel.uiEvents.send(contact)
    }
}
