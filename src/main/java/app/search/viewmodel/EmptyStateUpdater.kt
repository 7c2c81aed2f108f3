package app.search.viewmodel

class EmptyStateUpdater(private val viewModel: AcceptAllFilter) {

    suspend fun update() {
        // Stores the fetched list first so the empty check looks at the new data.
        viewModel.items.value = viewModel.repository.fetchItems()
        // Flags the empty state once the loaded list turns out empty.
        if (viewModel.itemsFlow.value.isEmpty()) {
            viewModel.emptyState.value = true
        }
    }
}
