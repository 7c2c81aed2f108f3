/*
 * Combines the favourite and company contact flows and hands the latest pair to the fragment each
 * time either one emits. Nothing reaches the fragment until both flows have emitted at least once.
 */
package contact

import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine

class ViewModelStateCollector(private val fragment: ContactFragment) {

    suspend fun collect() {
        combine(
            fragment.viewModel.favoriteContacts,
            fragment.viewModel.companyContacts,
        ) { favoriteContacts, nonFavoriteContacts ->
            fragment.onContactsStateChanged(favoriteContacts, nonFavoriteContacts)
        }.collect()
    }
}
