/*
 * Logs each PTT button state. While multiple channels are allowed, it applies the state's two
 * configured channel ids to the view and re-evaluates the PTT buttons for this channel's session
 * id.
 */
package com.dormeren.smartms.voip.view

import android.util.Pair
import kotlinx.coroutines.flow.FlowCollector
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.voip.model.ChannelPttButtonState

internal class PttButtonsStateCollector(private val view: ChannelItemViewKt) :
    FlowCollector<ChannelPttButtonState> {

    override suspend fun emit(pttButtonsState: ChannelPttButtonState) {

        STWLoggerHelper.LOGGER.d(
            Pair.create("ChannelItemViewKt", "onAttachedToWindow"),
            "VOIP",
            "on Attached: pttButtonsStateFlow = $pttButtonsState"
        )

        if (view.multiChannelsAllowed) {
            view.setConfiguredPTT(pttButtonsState.pttOneChannelId, pttButtonsState.pttTwoChannelId)
            // This is the same refresh that ActiveChannelCollector runs after each gate change, so
            // both paths end with updated buttons.
            view.handleAinaPttButtons(view.stwVoipChannel.channelSessionId.toString())
        }
    }
}
