/*
 * Exposes the pager UI state as a read-only StateFlow whose ack flag follows the allowed-features
 * flow for the ack setting key, collected from construction until viewModelScope is cancelled.
 */
package com.dormeren.smartms.messaging.viewmodel

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import voip.viewmodel.DisposableViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MessagePagerViewModel : DisposableViewModel() {

    // region Variables
    private val _uiState: MutableStateFlow<MessagePagerUIState> = MutableStateFlow(
        MessagePagerUIState()
    )
    // endregion

    val uiState: StateFlow<MessagePagerUIState>
        get() = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            STWMessagesApi.getAllowedFeaturesAsFlow(
                "settings.ack.allow.changed",
                viewModelScope,
                {
                    // Each value the API hands to this callback is registered through
                    // addDisposable.
                    addDisposable(it)
                }
            ).collect {
                // update swaps in a copy atomically, leaving any other fields unchanged.
                _uiState.update { currentState ->
                    currentState.copy(isMessageAckAllowed = it)
                }
            }
        }
    }
}
