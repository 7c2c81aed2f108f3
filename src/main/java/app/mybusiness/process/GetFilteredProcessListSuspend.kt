/*
 * Builds a coroutine block that loads the stored processes matching a search tag, ordered by the
 * given sort type, and wraps them in an IndexedContextFlow with the argument 20. The sort type is
 * first resolved to a tag, logged, and then passed with the search tag to the query builder.
 */
package app.mybusiness.process

import Fn.x0_2
import android.content.Context
import android.util.Pair
import app.contact.mapping.IndexedContextFlow
import app.media.CommonUtil
import app.process.util.ProcessQueryHelper
import com.dormeren.smartms.lib.logger.Logger
import database.DatabaseProvider
import kotlinx.coroutines.CoroutineScope

fun getFilteredAndSortedProcessListSuspend(
    context: Context,
    sortType: Int,
    searchTag: String
): suspend CoroutineScope.() -> IndexedContextFlow = {
    val sortTag = CommonUtil.getSortType(sortType, context)
    Logger.d(
        Pair.create("ProcessManager", "getFilteredAndSortedProcessList"),
        "MY_BUSINESS_PROCESS",
        " sortTag = $sortTag"
    )

    val query = ProcessQueryHelper.buildFilteredProcessQuery(context, sortType, true, sortTag, searchTag)
    val processes = x0_2.p(DatabaseProvider.getInstance(context).processDao().getAndSortedProcesses(query))
    IndexedContextFlow(processes, context, 20)
}
