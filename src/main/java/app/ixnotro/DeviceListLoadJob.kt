package app.ixnotro

import android.content.Context

class DeviceListLoadJob(
    private val viewModel: SettingFavoritesViewModel,
    private val context: Context
) {

    /**
     * The flow is set before publishing so anything reading favoritesFlow during publish sees the
     * new list.
     */
    suspend fun load() {
        val updatedList = viewModel.buildSettingList(context)
        viewModel.favoritesFlow.value = updatedList
        viewModel.publishFavorites(updatedList)
    }
}
