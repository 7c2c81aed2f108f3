/*
 * Wraps the list in a FavoriteAdapter whose switch callbacks go through a SwitchCallbackAdapter of
 * kind 15, stores the adapter in subscriptionJob and attaches it to the recycler view.
 */
package app.callbacks

import app.callback.SwitchCallbackAdapter
import com.dormeren.smartms.ui.activity.FavoriteActivity
import ui.myrules.FavoriteAdapter

fun List<Any>.setupFavoriteList(favoriteActivity: FavoriteActivity) {
    val favoriteAdapter = FavoriteAdapter(
        this,
        SwitchCallbackAdapter(
            favoriteActivity,
            kind = 15
        )
    )
    favoriteActivity.subscriptionJob = favoriteAdapter
    favoriteActivity.mRecyclerView.setAdapter(favoriteAdapter)
}
