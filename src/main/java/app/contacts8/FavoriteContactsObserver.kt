/*
 * Collects the favorite directory contacts flow in the calling coroutine. Each emission passes
 * through the call permission gate into a FavoriteContactsCollector.
 */
package app.contacts8

import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class FavoriteContactsObserver(
    private val viewModel: PhoneContactsViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        STWContactApi.favoriteDirectoryContactsAsFlow.collect(
            CallAllowedFilter(
                FavoriteContactsCollector(viewModel) as FlowCollector<Any?>,
                viewModel,
                1
            )
        )
    }
}
