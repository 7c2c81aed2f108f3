/*
 * Keeps the filter screen's state in one MutableStateFlow. filtersFlow, mutableFilters and uiState
 * are that same flow object, so a write through any of them reaches every collector.
 */
package app.process3

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class FilterViewModel : ViewModel() {
    /**
     * Starts with empty lists and no action until ProcessFilterLoader fills the state.
     */
    val filters = MutableStateFlow(
        FiltersUiState(false, emptyList(), emptyList(), null, emptyList())
    )
    val filtersFlow = filters
    val mutableFilters = filters
    val uiState = filters
    var tabIndex = -1

    fun applyFilters(filterView: ProcessOptionsAction) {
        // copy keeps the other fields, so only the chosen action changes.
        filters.value = filters.value.copy(filterView = filterView)
    }

    fun resetFilters(context: Context) {
        viewModelScope.launch {
            ProcessFilterLoader(
                context,
                this@FilterViewModel
            ).load()
        }
    }
}
