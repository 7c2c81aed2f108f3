/*
 * Logs each emergency flag with the current multi-channel gate. When the gate is open, it switches
 * the item between the emergency and normal active backgrounds. Unlike
 * EmergencyBackgroundCollector, it uses the emitted value and restores the normal background when
 * the value is false.
 */
package com.dormeren.smartms.voip.view

import android.util.Pair
import kotlinx.coroutines.flow.FlowCollector
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

internal class EmergencyLogCollector(
    private val view: ChannelItemViewKt
) : FlowCollector<Boolean> {

    override suspend fun emit(isEmergency: Boolean) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("ChannelItemViewKt", "onAttachedToWindow"),
            "VOIP",
            "on Attached: isEmergency = $isEmergency , multiChannelsAllowed = ${view.multiChannelsAllowed}"
        )
        if (view.multiChannelsAllowed) {
            if (isEmergency) view.setBackgroundOfActiveEmergencyChannel() else view.setBackgroundOfActiveChannel()
        }
    }
}
