package app.mybusiness.process

import android.content.Context
import android.util.Pair
import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import app.flow.ProcessRepository
import app.media.CommonUtil
import com.dormeren.smartms.lib.logger.Logger
import model.ProcessItem

private suspend fun getFilteredAndSortedProcessList(
    context: Context,
    filter: Int,
    sortFilter: String,
): LiveData<PagedList<ProcessItem>> {
    // The sort type is derived from the filter value, not from sortFilter, so both arguments
    // affect the query.
    val sortTag: Int = CommonUtil.getSortType(filter, context)
    Logger.d(
        Pair.create("ProcessManager", "getFilteredAndSortedProcessList"),
        "MY_BUSINESS_PROCESS",
        "$sortTag sortTag = "
    )
    // The trailing true is passed unchanged to the repository query.
    return ProcessRepository.fetchProcessesFiltered(context, sortFilter, filter, sortTag, true)
}
