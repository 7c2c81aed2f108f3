/*
 * Runs a place search for the query through the view model, logs the raw response and then
 * branches on its ApiResult type. Errors reach the user only for one error code. A success fills
 * the search adapter and shows the result list only if the toolbar mode still matches once the
 * search returns. The UI work runs on the main dispatcher, so the caller's dispatcher does not
 * matter.
 */
package app.geolocation.search

import android.util.Pair
import android.view.View
import android.widget.Toast
import app.map2.MapLocation
import com.dormeren.smartms.R
import com.dormeren.smartms.geolocation.ui.activity.MapContainerActivity
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Searches places for the typed text. Error code 16 shows a toast; results are shown
 * on the main thread while the toolbar is still in search mode (2).
 */
suspend fun MapContainerActivity.handleTextSearch(query: String) {
    val response = viewModel.searchForPlace(query)
    STWLoggerHelper.LOGGER.d(
        Pair.create("MapContainerActivity", "onTextSearchChanged"),
        "GEOLOCATION",
        "query to search result is $response",
    )
    when (response) {
        is ApiResult.Error<*> -> {
            val error = response.error
            // A null error or any other code is dropped silently, with no toast.
            if (error != null && error.code == 16) {
                Toast.makeText(this@handleTextSearch, getString(R.string.error_search_query_too_short), Toast.LENGTH_SHORT).show()
            }
        }
        is ApiResult.Success<*> -> {
            // Checked after the suspending search, so results that arrive after the toolbar has
            // left this mode are discarded.
            if (binding.mapToolbar.toolbarMode == 2) {
                withContext(Dispatchers.Main) {
                    // Erasure makes this cast unchecked, so a list of another element type fails
                    // only when its items are read.
                    @Suppress("UNCHECKED_CAST")
                    mapSearchAdapter.setItems(response.data as List<MapLocation>?)
                    binding.itemList.visibility = View.VISIBLE
                }
            }
        }
        else -> {}
    }
}
