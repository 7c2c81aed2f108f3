/*
 * Removes one favorite by deselecting its entry in the view model's list, assigning a new list to
 * favoritesState and then starting a save through publishFavorites.
 */
package app.ixnotro

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.myrules.STWMyToolsApi
import ui.myrules.FavoriteSetting

class RemoveFavoriteAndRefresh(
    private val favorite: FavoriteSetting,
    private val context: Context,
    private val viewModel: SettingFavoritesViewModel
) {
    suspend fun invoke() {
        // Only rank 2 entries, the MyTools packages from buildSettingList, are also removed
        // through STWMyToolsApi; rank 1 features are only deselected.
        if (favorite.rank == 2) STWMyToolsApi.removePackageFromFavorites(
            context,
            favorite.title
        )
        val favoriteSettingList = ArrayList<FavoriteSetting>()
        for (f in viewModel.favoritesState.value) {
            if (f.title == favorite.title) f.setSelected(false)
            favoriteSettingList.add(f)
        }
        viewModel.favoritesState.value = favoriteSettingList
        SettingFavoritesViewModel.publishFavorites(viewModel, favoriteSettingList)
    }
}
