/*
 * Logs each emitted active-call flag and, only while the view allows multiple channels, repaints
 * the channel item's background.
 */
package com.dormeren.smartms.voip.view

import android.util.Pair
import kotlinx.coroutines.flow.FlowCollector
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

internal class ActiveCallBackgroundCollector(
    private val view: ChannelItemViewKt,
) : FlowCollector<Boolean> {

    override suspend fun emit(isTheActiveCall: Boolean) {

        STWLoggerHelper.LOGGER.d(
            Pair.create("ChannelItemViewKt", "onAttachedToWindow"),
            "VOIP",
            "on Attached: isTheActiveCall = $isTheActiveCall"
        )

        if (view.multiChannelsAllowed) {
            // The emitted flag is only logged. The emergency flag on the view's UI flow picks the
            // background, and a null flow or value counts as non-emergency.
            if (view.voipChannelItemUIFlow?.isEmergency?.value == true) {
                view.setBackgroundOfActiveEmergencyChannel()
            } else {
                view.setBackgroundOfActiveChannel()
            }
        }
    }
}
