package app.contact.ui

import com.dormeren.smartms.contact.activity.VoipSearchActivityKt
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContactDirectory

/**
 * Collects favorite list flow and updates adapter.
 */
class FavoriteListCollector(
    private val activity: VoipSearchActivityKt
) {
    fun collect(items: List<Any>) {
        // Unchecked cast; every item must be an STWContactDirectory or reading the list will
        // fail.
        activity.mFavoriteContactDirectoryAdapter.setFavorites(items as List<STWContactDirectory>)
    }
}
