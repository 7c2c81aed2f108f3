package app.process3

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcessTabModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Collects the locally stored processes matching searchText (all of them when it is null) while
 * lifecycle is at least STARTED, and hands each emission to onLoaded as process tabs (built by
 * ProcessTabsBuilder on Dispatchers.Default; onLoaded runs on Main). The caller cancels the
 * returned job before starting a new search, so only one collection feeds the list.
 */
fun loadProcesses(
    scope: CoroutineScope,
    context: Context,
    lifecycle: Lifecycle,
    searchText: String?,
    onLoaded: @JvmSuppressWildcards (List<STWProcessTabModel>?) -> Unit,
): Job = scope.launch {
    STWProcessApi.getAllProcessAsFlow(context, searchText)
        .flowWithLifecycle(lifecycle)
        .collect { processes ->
            withContext(Dispatchers.Default) {
                ProcessTabsBuilder(processes, searchText, onLoaded).build()
            }
        }
}
