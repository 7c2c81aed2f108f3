/*
 * Bundles a state flow, PttUiData, and touch and instant-replay callbacks for a floating button.
 */
package com.dormeren.smartms.messaging.model

import kotlinx.coroutines.flow.StateFlow
import app.ptt3.PttUiData

data class FloatingButtonModel(
    val sessionUiEvents: StateFlow<*>,
    val pttUiData: PttUiData,
    val onTouch: (Any) -> Unit,
    val onClickInstantReplay: () -> Unit
)
