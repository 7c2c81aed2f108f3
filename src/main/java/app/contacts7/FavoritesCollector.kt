/*
 * Builds a new list for the CallManager's favoritesAdapter on every emission. For example,
 * favorites [a, b] are submitted as [null, a, b], and an empty list as []. Nothing is submitted
 * while the adapter is null.
 */
package app.contacts7

class FavoritesCollector(private val fragment: CallManager) : suspend (List<Any?>) -> Unit {
    override suspend fun invoke(favorites: List<Any?>) {
        val contactsAdapter = fragment.favoritesAdapter
        if (contactsAdapter != null) {
            val items = mutableListOf<Any?>()
            // A non-empty favorites list is preceded by a null entry
            if (favorites.isNotEmpty()) {
                items.add(null)
            }
            items.addAll(favorites)
            contactsAdapter.submitList(items)
        }
    }
}
