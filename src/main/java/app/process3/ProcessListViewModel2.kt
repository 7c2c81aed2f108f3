package app.process3

import android.content.Context
import android.util.Pair

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessDeleteCallback
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.Job
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import core.SdkEnvironment

class ProcessListViewModel2 : ViewModel() {

    /**
     * Starts with no items, so processesMarkReadCoroutine sends an empty list until a load fills
     * it.
     */
    val processesState = MutableStateFlow(FilterSortState(false, 0, 0, emptyList()))
    val processesFlow = processesState
    /**
     * -1 means no item selected.
     */
    var selectedIndex = -1
    var searchQuery = ""
    /** The sort type of the shown tab, as the fragment keeps it (equal to processesState's sortType). */
    var selectedSortValue = 0

    /** The running list collection of loadProcesses. */
    private var loadJob: Job? = null

    /**
     * The sort sheet picked another sort type for the shown tab (selectedIndex): it is stored for
     * the tab, as SortClickListener does for the other list, and the list is loaded again, the
     * load reading the tab's sort type.
     */
    fun updateProcessesFlowSortType(sortType: Int) {
        selectedSortValue = sortType
        val context = SdkEnvironment.sdkState.context
        viewModelScope.launch {
            STWProcessApi.setSortType(context, selectedIndex, sortType)
            loadProcesses(context)
        }
    }
    var processUUID: String? = null

    /** 1 while the tab shows only its favourite processes (the favourite icon, ProcessByTabActivity.onFavoriteClick). */
    var favoriteMode = 0

    /**
     * Marks the process favourite, or unmarks it when it is one (ProcessFavoriteStore); onSuccess
     * runs once it is stored, onError when it could not be.
     */
    fun changeProcessFavorite(context: Context, process: STWProcess, onError: () -> Unit, onSuccess: () -> Unit) {
        viewModelScope.launch {
            val stored = withContext(Dispatchers.IO) { ProcessFavoriteStore.toggle(context, process.processUUID) }
            if (stored) onSuccess() else onError()
        }
    }

    /** The list after a favourite change: loaded again, so its favourite count and favourite mode show it. */
    fun updateProcessItemFavorite(process: STWProcess, isFavorite: Boolean) {
        STWLoggerHelper.LOGGER.i(Pair.create("ProcessTabListViewModel", "updateProcessItemFavorite"), "MY_BUSINESS_PROCESS",
            "process ${process.processUUID} favorite = $isFavorite")
        loadProcesses(SdkEnvironment.sdkState.context)
    }

    /**
     * The load runs in viewModelScope and is cancelled when the ViewModel is cleared.
     */
    fun loadProcesses(context: Context) {
        // A new load replaces the previous collection, so only one sort order feeds processesState.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            LoadProcessListCoroutine(context, this@ProcessListViewModel2)
        }
    }

    /**
     * Deletes one process of the list (ProcessTabListFragment's delete confirmation) through
     * STWProcessApi: on success onCountDeleted hears the number deleted and the list is loaded again;
     * on failure the error is logged and onFailed runs.
     */
    suspend fun deleteProcess(process: STWProcess, context: Context, onCountDeleted: (Int) -> Unit, onFailed: () -> Unit) {
        STWProcessApi.deleteProcess(context, listOf(process), object : STWProcessDeleteCallback {
            override fun onDeleted(nbrOfDeletedProcess: Int) {
                onCountDeleted(nbrOfDeletedProcess)
                loadProcesses(context)
            }

            override fun error(error: MyBusinessError) {
                STWLoggerHelper.LOGGER.w(Pair.create("ProcessTabListViewModel", "deleteProcess"), "MY_BUSINESS_PROCESS",
                    "delete process failed : ${error.message}")
                onFailed()
            }
        })
    }
}
