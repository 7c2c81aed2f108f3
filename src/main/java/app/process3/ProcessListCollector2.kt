package app.process3

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess
import core.SdkEnvironment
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
        // The favourites are read at each emission, so a process marked meanwhile counts; in
        // favourite mode only they are shown.
        val favorites = ProcessFavoriteStore.favorites(SdkEnvironment.sdkState.context)
        val favoriteCount = processes.count { favorites.contains(it.processUUID) }
        val shown = if (viewModel.favoriteMode != 0) processes.filter { favorites.contains(it.processUUID) } else processes
        viewModel.processesState.value = FilterSortState(hasFilters, sortType, unreadCount, shown, viewModel.favoriteMode, favoriteCount)
    }
}
