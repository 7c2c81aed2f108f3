package app.contact.ui

import com.dormeren.smartms.contact.activity.VoipSearchActivityKt
import com.dormeren.smartms.contact.model.ContactSearchResultItem

/**
 * Collects favorite list flow and updates adapter.
 */
class FavoriteListCollector(
    private val activity: VoipSearchActivityKt
) {
    fun collect(items: List<Any>) {
        // Unchecked cast; every item must be a ContactSearchResultItem or reading the list will
        // fail.
        activity.mFavoriteContactDirectoryAdapter.updateItems(items as List<ContactSearchResultItem>)
    }
}
