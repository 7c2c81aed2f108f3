package contact

import kotlinx.coroutines.flow.collectLatest

/**
 * Collects the load state of the fragment's search adapter with a [LoadStateCollector].
 */
class LoadStateCollector2(val fragment: ContactFragment) {
    /**
     * Collection is skipped when the adapter or its flow is null, and collectLatest cancels an
     * unfinished state handler when a newer state arrives.
     */
    suspend fun collectLoadState() = fragment.searchAdapter?.loadStateFlow?.collectLatest(LoadStateCollector(fragment)::onLoadState)
}
