/*
 * Keeps searchIsShown in step with the allowed features. The flow, bound to the view model's
 * scope, maps each feature list to whether any entry has the id "search.toggle". Because
 * collectLatest only returns when the flow ends, this call suspends for as long as the flow keeps
 * emitting.
 */
package app.meetingroom2

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update

suspend fun observeAllowedFeaturesCoroutine(
    viewModel: EditMeetingRoomViewModel
) {
    STWContactApi.getAllowedFeaturesAsFlow(
        "contact.feature.external-user.changed", viewModel.viewModelScope
    ) { searchToggleContinuation ->
        searchToggleContinuation.any { it.featureId == "search.toggle" }
    }.collectLatest { searchToggleAllShown ->
        viewModel.mutableUiState.update {
            it.copy(
                searchIsShown = searchToggleAllShown
            )
        }
    }
}
