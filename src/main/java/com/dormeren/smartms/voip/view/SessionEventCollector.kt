/*
 * Passes each call state to the view's session event handler. Events that arrive while multiple
 * channels are not allowed are dropped and never replayed.
 */
package com.dormeren.smartms.voip.view

import app.callstate.CallState
import kotlinx.coroutines.flow.FlowCollector

internal class SessionEventCollector(
    private val view: ChannelItemViewKt,
) : FlowCollector<CallState> {

    override suspend fun emit(event: CallState) {
        if (view.multiChannelsAllowed) {
            view.handleSessionEvent(event)
        }
    }
}
