package com.dormeren.smartms.voip.view

import app.callstate.Event2 as DelayedUpdateEvent
import kotlinx.coroutines.flow.FlowCollector

internal class DelayedUpdateCollector(
    private val view: ChannelItemViewKt,
) : FlowCollector<DelayedUpdateEvent> {

    override suspend fun emit(event: DelayedUpdateEvent) {
        if (view.multiChannelsAllowed) {
            // Assumes lifecycleOwner is set whenever this flow emits; a null here throws.
            val lifecycleOwner = view.lifecycleOwner!!
            view.onDelayedUpdate(event, lifecycleOwner)
        }
    }
}
