/*
 * Receives list results for a ProcessListFragment in two stages chosen by kind. Kind 0 hands the
 * raw processes to ProcessTabsBuilder and passes it a kind-1 instance as its callback; kind 1 puts
 * the built tab models into the fragment's adapter.
 */
package app.mybusiness2

import app.process3.ProcessTabsBuilder
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcessTabModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class ProcessListCallback(
    private val owner: ProcessListFragment,
    private val kind: Int
) : Function1<List<*>?, Unit> {

    /** Kind 0 gets the processes (List<STWProcess>) and builds the tabs; kind 1 gets the built tabs (List<STWProcessTabModel>). */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(processes: List<*>?) {
        when (kind) {
            0 -> {
                if (processes != null) {
                    // Runs on Dispatchers.Default in the view model's scope, so the build is
                    // cancelled if the view model is cleared. A null list skips building and
                    // clears the adapter instead.
                    owner.mProcessViewModel.viewModelScope.launch(Dispatchers.Default) {
                        ProcessTabsBuilder(processes as List<STWProcess>, null, ProcessListCallback(owner, 1)).build()
                    }
                } else {
                    owner.mAdapter.setProcessList(null)
                }
            }
            else -> owner.mAdapter.setProcessList(processes as List<STWProcessTabModel>?)
        }
    }
}
