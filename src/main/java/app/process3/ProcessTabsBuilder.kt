/*
 * Groups processes into tab models by their tab value and passes them to onResult on the main
 * thread. Grouping and sorting run on the caller's dispatcher, and only the callback switches
 * threads. Processes whose tab is not in the category list appear in no tab.
 */
package app.process3

import android.util.Pair

import app.mybusiness2.ProcessListCallback

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcessTabModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Builds the tab models from the process list, one per tab category.
 */
internal class ProcessTabsBuilder(
    private val processes: List<STWProcess>,
    private val filter: String?,
    private val onResult: (List<STWProcessTabModel>) -> Unit,
) {
    suspend fun build() {
        // This array sets the tab order, so with no filter six tabs come out as 5, 7, 1, 2, 3, 4,
        // whether or not they are empty.
        val categories = arrayOf(5, 7, 1, 2, 3, 4)
        val tabs = categories.map { category ->
            val categoryProcesses = processes.filter { it.tab == category }.let {
                // tabs 3 and 4 are shown sorted
                if (category == 3 || category == 4) {
                    it.sortedWith(ProcessComparator(1)).toMutableList()
                } else {
                    it
                }
            }
            // Empty tabs are dropped only while a filter is set. For example, with filter "x" and
            // no process in tab 7, five tabs remain.
            if (!filter.isNullOrEmpty() && categoryProcesses.isEmpty()) {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("ProcessListViewModel", "getCategoryModel"),
                    "MY_BUSINESS_PROCESS",
                    " tab =  $category : have an Empty process List"
                )
                null
            } else {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("ProcessListViewModel", "getCategoryModel"),
                    "MY_BUSINESS_PROCESS",
                    "Create tab =  $category"
                )
                STWProcessTabModel(category, categoryProcesses)
            }
        }.filterNotNull()
        withContext(Dispatchers.Main) {
            onResult(tabs)
        }
    }
}
