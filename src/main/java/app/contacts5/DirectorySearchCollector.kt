package app.contacts5

import kotlin.coroutines.Continuation

/**
 * The action onInitDirectoryContactsSearch runs for each debounced, distinct search query: the
 * directory search of that query (ContactListViewModel3.searchDirectory, which cancels the search
 * of an older query), as ContactSelectViewModel.observeSearchQuery searches each settled query.
 */
internal class DirectorySearchCollector(
    private val viewModel: ContactListViewModel3,
    completion: Continuation<Any?>?
) : suspend (String) -> Unit {

    override suspend fun invoke(query: String) {
        viewModel.searchDirectory(query)
    }
}
