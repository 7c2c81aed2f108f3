/*
 * Forwards each participant event to the view's delayed update, but only while multiple channels
 * are allowed.
 */
package com.dormeren.smartms.voip.view

import app.callstate.ParticipantEvent
import kotlinx.coroutines.flow.FlowCollector

internal class DelayedUpdateCollector(
    private val view: ChannelItemViewKt,
) : FlowCollector<ParticipantEvent> {

    override suspend fun emit(event: ParticipantEvent) {
        if (view.multiChannelsAllowed) {
            // Throws if the view has no lifecycle owner when an event passes the gate.
            val lifecycleOwner = view.lifecycleOwner!!
            view.onDelayedUpdate(event, lifecycleOwner)
        }
    }
}
