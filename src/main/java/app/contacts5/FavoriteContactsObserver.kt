/*
 * Collects the favorite directory contacts flow and passes each list through the view model's gate
 * collector into onFavoriteContactsLoaded.
 */
package app.contacts5

import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi

internal suspend fun favoriteContactsObserver(viewModel: ContactSelectViewModel) =
    STWContactApi.favoriteDirectoryContactsAsFlow
        .collect(
            viewModel.gateFlowCollector({ list -> viewModel.onFavoriteContactsLoaded(list) }),
        )
