package app.process3

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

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
    var processUUID: String? = null

    /**
     * The load runs in viewModelScope and is cancelled when the ViewModel is cleared.
     */
    fun loadProcesses(context: Context) {
        viewModelScope.launch {
            LoadProcessListCoroutine(context, this@ProcessListViewModel2)
        }
    }
}
