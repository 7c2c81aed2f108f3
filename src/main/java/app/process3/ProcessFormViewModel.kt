/*
 * Holds the option screen's UI states as mutable state flows, each exposed as a read-only
 * StateFlow over the same object. The date-based states take their times from the clock when the
 * view model is created. setTimestamp changes only the end date of the repeat state.
 */
package app.process3

import androidx.lifecycle.ViewModel
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.ProcessForm
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class ProcessFormViewModel : ViewModel() {


    var processUuid: String? = null
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var process: STWProcess


    var searchQuery: String = ""

    val filterSortFlow = MutableStateFlow(
        PriorityUiState(0, 2, false)
    )
    val filterSortStream: StateFlow<PriorityUiState> = filterSortFlow


    val timestampFlow = MutableStateFlow(
        ScheduleDateUiState(
            false,
            System.currentTimeMillis()
        )
    )
    val timestampStream: StateFlow<ScheduleDateUiState> = timestampFlow


    val syncStateFlow = MutableStateFlow(
        DueDateUiState(
            false,
            0,
            false,
            System.currentTimeMillis(),
            System.currentTimeMillis(),
            0L
        )
    )
    val syncStateStream: StateFlow<DueDateUiState> = syncStateFlow


    private val processFormFlow = MutableStateFlow(
        RepeatUIState(
            isAllowed = false,
            isEnabled = false,
            startTime = System.currentTimeMillis(),
            frequency = 1,
            value = 1,
            repeatOn = emptyList<String>(),
            // one hour ahead
            endDateTimestamp = System.currentTimeMillis() + 3600000
        )
    )
    val processFormStream: StateFlow<RepeatUIState> = processFormFlow
    /** The repeat state as the options screen sets it. */
    val emailToCaseFlow = processFormFlow

    private val conversationFlow = MutableStateFlow<STWConversation?>(null)
    private val processFormDataFlow = MutableStateFlow<ProcessForm?>(null)


    fun setTimestamp(newTimestamp: Long) {
        // StateFlow already ignores a value equal to the current one; this check also avoids
        // building the copy.
        if (newTimestamp != processFormFlow.value.endDateTimestamp) {
            processFormFlow.value = processFormFlow.value.copy(endDateTimestamp = newTimestamp)
        }
    }
}
