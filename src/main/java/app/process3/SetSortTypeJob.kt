/*
 * Saves the sort type for the view model's selected index through the process API, then reloads
 * the processes so the list uses it.
 */
package app.process3

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi

internal suspend fun SetSortTypeJob(
    context: Context,
    viewModel: ProcessListViewModel2,
    sortType: Int
) {

        STWProcessApi.setSortType(context, viewModel.selectedIndex, sortType)
        viewModel.loadProcesses(context)
    
}
