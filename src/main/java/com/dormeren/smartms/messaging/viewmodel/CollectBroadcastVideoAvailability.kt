package com.dormeren.smartms.messaging.viewmodel

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update

/**
 * Suspends while the broadcast video permission flow keeps emitting, and writes each latest value
 * into _isBroadcastVideoAllowed; any disposable the API hands back is registered on the view
 * model.
 */
internal suspend fun ThreadViewModel.collectBroadcastVideoAvailability() {
    STWCallApi.getAllowedFeaturesAsFlow(
        "broadcast.video.voip.feature.allowed",
        viewModelScope,
        { disposable -> registerDisposable(disposable) }
    ).collectLatest { isAllowed ->
        _isBroadcastVideoAllowed.update { isAllowed }
    }
}
