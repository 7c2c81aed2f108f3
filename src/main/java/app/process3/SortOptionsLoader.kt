package app.process3

import androidx.fragment.app.FragmentActivity
import app.context.ProcessUtil
import app.filter.SortOption
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Loads the sort options of a process tab together with the tab's stored sort type (as the sort
 * dialog of SortClickListener reads them) and hands both to onLoaded, in the scope's dispatcher
 * (the view model's scope runs on Main, so onLoaded may fill views). Without an activity there is
 * no context to read them with, and nothing is loaded.
 */
fun loadSortOptions(
    scope: CoroutineScope,
    tabId: Int,
    activity: FragmentActivity?,
    onLoaded: @JvmSuppressWildcards (selected: Int, options: List<SortOption>) -> Unit,
) {
    val context = activity ?: return
    scope.launch {
        val selected = STWProcessApi.getSortType(context, tabId)
        onLoaded(selected, ProcessUtil.loadSortOptions(context, tabId))
    }
}
