/*
 * Passes a list of contact directories straight to the activity's favorite-directory adapter
 * through setFavorites, with no filtering here.
 */
package app.contact.ui

import com.dormeren.smartms.contact.activity.VCardSearchActivityKt
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContactDirectory

class FavoriteListUpdater constructor(
    val activity: VCardSearchActivityKt,
) {

    suspend fun update(directories: List<STWContactDirectory>) {
        activity.mFavoriteContactDirectoryAdapter.setFavorites(directories)

    }
}
