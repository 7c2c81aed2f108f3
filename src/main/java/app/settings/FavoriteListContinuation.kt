/*
 * Attaches click handlers to favourite settings and then hands the whole list to the fragment's
 * options view.
 */
package app.settings

import ui.myrules.FavoriteSetting
import app.voip.click.FavoriteSettingClickListener
import app.channel.ValviRoSettings2

class FavoriteListContinuation(val fragment: IxnoTroFragment) {
    fun apply(favoriteList: MutableList<FavoriteSetting>){
        for (i in favoriteList) {
            // Rank 2 is checked first, so an item with rank 2 never gets the LONE_WORKER callback
            // even if it has that title.
            if (i.rank == 2) {
                i.clickListener = FavoriteSettingClickListener(
                        fragment ,
                        i
                )
            } else if ("LONE_WORKER" ==
                    i.title
            ) {
                // skipped only when lone worker access is blocked and the feature is enabled
                if (!fragment.viewModel.uiState.value.isAccessToValviRoBlocked ||
                        !ValviRoSettings2.isEnabled()) {
                    val items = i.items
                    i.items = items
                    i.callback = FavoriteSelectedItemCallback(fragment, 7)
                }
            }
        }
        // Items that match neither case are passed to the view unchanged, along with the updated
        // ones.
        fragment.binding.ixnoTroSettingOptionsList.also {
            it.setFavoriteList(favoriteList)
        }
    }

}
