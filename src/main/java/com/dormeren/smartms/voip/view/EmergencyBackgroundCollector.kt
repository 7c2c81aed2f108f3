/*
 * Applies the emergency background only when multiple channels are allowed and the UI flow reports
 * an emergency. The emitted value is ignored, and nothing resets the background here.
 */
package com.dormeren.smartms.voip.view

import kotlinx.coroutines.flow.FlowCollector

internal class EmergencyBackgroundCollector(
    private val view: ChannelItemViewKt
) : FlowCollector<Boolean> {

    override suspend fun emit(isEmergencyStarted: Boolean) {
        if (!view.multiChannelsAllowed) return
        if (view.voipChannelItemUIFlow?.isEmergency?.value == true) {
            view.setBackgroundOfActiveEmergencyChannel()
        }
    }
}
