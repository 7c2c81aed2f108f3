/*
 * Streams the selected tab's filtered, sorted process list into a collector, with sort type and
 * filter state read once beforehand.
 */
package app.process3

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi

suspend fun LoadProcessListCoroutine(context: Context, listViewModel: ProcessListViewModel2) {
    val tabIndex = listViewModel.selectedIndex
    val sortType: Int = STWProcessApi.getSortType(context, tabIndex)
    val hasFilters = STWProcessApi.hasFilters(context, tabIndex)
    val orderUUID = listViewModel.processUUID
    // collect suspends for as long as the flow keeps emitting.
    STWProcessApi.getFilteredAndSortedProcessListByTabAsFlow(context, tabIndex, orderUUID)
        .collect(ProcessListCollector2(listViewModel, hasFilters, sortType))
}
