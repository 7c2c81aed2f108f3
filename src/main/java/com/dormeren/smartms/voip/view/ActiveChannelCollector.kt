/*
 * Stores each emitted flag as the view's multiChannelsAllowed. It then rebuilds the item as a
 * connected or a not-connected channel and refreshes its PTT buttons.
 */
package com.dormeren.smartms.voip.view

import kotlinx.coroutines.flow.FlowCollector

internal class ActiveChannelCollector(private val view: ChannelItemViewKt) :
    FlowCollector<Boolean> {

    override suspend fun emit(isActive: Boolean) {

        // Written first, so the emergency check below and the other collectors that gate on this
        // flag see the new value.
        view.multiChannelsAllowed = isActive

        if (view.stwVoipChannel.isChannelActive) {
            view.initConnectedChannel()
            val isEmergency = view.voipChannelItemUIFlow?.isEmergency
            if (isEmergency?.value == true && view.multiChannelsAllowed) {
                view.setBackgroundOfActiveEmergencyChannel()
            }
        } else {
            view.initNotConnectedChannel()
        }
        // Runs after both branches, so every emission ends with a button refresh for this
        // channel's session.
        view.handleAinaPttButtons(view.stwVoipChannel.channelSessionId.toString())
    }
}
