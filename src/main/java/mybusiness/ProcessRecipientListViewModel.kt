package mybusiness

import app.contacts5.ContactActionsViewModel
import app.process3.RecipientsUiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * State of the process recipient list screen: the process UUID it lists the recipients of and the
 * loading state, group label and recipients the recipients job publishes.
 */
class ProcessRecipientListViewModel : ContactActionsViewModel() {
    var filterText: String? = null
    val optionsState = MutableStateFlow(RecipientsUiState(false, "", emptyList()))
    val optionsFlow: StateFlow<RecipientsUiState> = optionsState
}
