package selectcontact

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContactDirectory

/** The favourites page: no favourites at all, none matching the search, or the matching ones. */
sealed class FavoriteListState {
    object Empty : FavoriteListState()

    object EmptySearch : FavoriteListState()

    data class Success(val contacts: List<STWContactDirectory>) : FavoriteListState()
}
