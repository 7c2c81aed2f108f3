package app.mybusiness.process

import android.content.Context
import android.util.Pair
import app.flow.ProcessRepository
import app.media.CommonUtil
import app.messaging2.LocalQueries
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess
import com.dormeren.smartms.lib.logger.Logger
import database.DatabaseProvider
import kotlinx.coroutines.flow.Flow

/** The processes of the tab matching the keyword (all of the tab without one), sorted as the tab's sort type says. */
suspend fun getFilteredAndSortedProcessListByTab(
    context: Context,
    filter: Int,
    sortFilter: String?,
): List<STWProcess> {
    // The sort type is derived from the filter value, not from sortFilter, so both arguments
    // affect the query.
    val sortTag: Int = CommonUtil.getSortType(filter, context)
    Logger.d(
        Pair.create("ProcessManager", "getFilteredAndSortedProcessList"),
        "MY_BUSINESS_PROCESS",
        "$sortTag sortTag = "
    )
    // The trailing true is passed unchanged to the repository query.
    return ProcessRepository.fetchProcessesFiltered(context, sortFilter ?: "", filter, sortTag, true)
}

/** getFilteredAndSortedProcessListByTab, read again each time the process table changes. */
fun getFilteredAndSortedProcessListByTabAsFlow(context: Context, filter: Int, sortFilter: String?): Flow<List<STWProcess>> =
    LocalQueries.observe(DatabaseProvider.getInstance(context), arrayOf("process")) {
        getFilteredAndSortedProcessListByTab(context, filter, sortFilter)
    }
