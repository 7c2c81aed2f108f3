package app.process3

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess
import kotlinx.coroutines.flow.FlowCollector

/**
 * Publishes each process list of the selected tab to the view model, with the tab's filter flag
 * and sort type and the number of processes that have unread versions; a null list counts as empty.
 */
class ProcessListCollector2(
    private val viewModel: ProcessListViewModel2,
    private val hasFilters: Boolean,
    private val sortType: Int
) : FlowCollector<List<STWProcess>?> {

    override suspend fun emit(value: List<STWProcess>?) {
        val processes = value.orEmpty()
        val unreadCount = processes.count { !it.unreadVersions.isNullOrEmpty() }
        viewModel.processesState.value = FilterSortState(hasFilters, sortType, unreadCount, processes)
    }
}
