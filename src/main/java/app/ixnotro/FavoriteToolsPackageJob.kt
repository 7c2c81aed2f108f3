/*
 * Marks a favorite as selected in the settings view model and republishes the list, first adding
 * the title as a favorite package through the tools API when its rank is 2.
 */
package app.ixnotro

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.myrules.STWMyToolsApi
import ui.myrules.FavoriteSetting

class FavoriteToolsPackageJob(
    private val favorite: FavoriteSetting,
    private val context: Context,
    private val viewModel: SettingFavoritesViewModel
) {

    suspend fun run() {
        if (favorite.rank == 2) {
            STWMyToolsApi.addPackageToFavorites(context, favorite.title)
        }
        val currentList = viewModel.favoritesState.value
        // Items are matched by title, so every entry sharing the favorite's title gets
        // setSelected(true), and the same item objects go into the new list.
        val updatedList = currentList.map { item ->
            if (item.title == favorite.title) {
                item.setSelected(true)
            }
            item
        }
        viewModel.favoritesState.value = updatedList
        SettingFavoritesViewModel.publishFavorites(viewModel, updatedList)
    }
}
