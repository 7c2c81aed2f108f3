/*
 * Resets the filters of the view model's tabIndex through STWProcessApi, then reloads the filter
 * state.
 */
package app.process3

import android.content.Context

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi

suspend fun resetTabFiltersCoroutine(
    context: Context,
    viewModel: FilterViewModel
) {
    STWProcessApi.resetTabFilters(context, viewModel.tabIndex)
    viewModel.resetFilters(context)
}
