package app.ixnotro

import android.content.Context

class DeviceListLoadJob(
    private val viewModel: SettingFavoritesViewModel,
    private val context: Context
) {

    /**
     * The flow is set before publishing so anything reading favoritesState during publish sees the
     * new list.
     */
    suspend fun load() {
        val updatedList = SettingFavoritesViewModel.buildSettingList(viewModel, context)
        viewModel.favoritesState.value = updatedList
        SettingFavoritesViewModel.publishFavorites(viewModel, updatedList)
    }
}
