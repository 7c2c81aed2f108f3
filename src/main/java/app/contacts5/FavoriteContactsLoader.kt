/*
 * Collects the favourite directory contacts flow into a FavoritesCollector for the view model. A
 * null flow means nothing happens.
 */
package app.contacts5

import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi

internal class FavoriteContactsLoader(private val viewModel: ContactListViewModel3) {
    suspend fun loadFavoriteContacts() {
        val flow = STWContactApi.getFavoriteDirectoryContactsAsFlow()
        flow?.collect(FavoritesCollector(viewModel))
    }
}
