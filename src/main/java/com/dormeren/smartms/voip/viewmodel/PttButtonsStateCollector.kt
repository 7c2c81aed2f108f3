/*
 * Logs each PTT button state from a flow and stores it in the view model's _pttButtonsStateFlow,
 * so readers of that flow see the latest state.
 */
package com.dormeren.smartms.voip.viewmodel

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.voip.model.ChannelPttButtonState
import kotlinx.coroutines.flow.FlowCollector

internal class PttButtonsStateCollector(private val viewModel: VoipChannelListViewModel)
    : FlowCollector<ChannelPttButtonState> {

    override suspend fun emit(channelPttButtonState: ChannelPttButtonState) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("VoipChannelViewModel", "initPttButtonsState"),
            "VOIP|VOIP_Channel",
            "channelPttButtonState = $channelPttButtonState"
        )
        // Each emitted state replaces the previous one; earlier values are not kept.
        viewModel._pttButtonsStateFlow.value = channelPttButtonState
    }
}
