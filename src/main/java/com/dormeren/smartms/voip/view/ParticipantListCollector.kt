/*
 * Logs each participant list and refreshes the connected-contact count. The list itself is only
 * logged here.
 */
package com.dormeren.smartms.voip.view

import android.util.Pair
import kotlinx.coroutines.flow.FlowCollector
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import viewholders.UiParticipant

internal class ParticipantListCollector(
    private val view: ChannelItemViewKt,
) : FlowCollector<List<UiParticipant>> {

    override suspend fun emit(participantList: List<UiParticipant>) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("ChannelItemViewKt", "onAttachedToWindow"),
            "VOIP",
            "UIParticipantList : $participantList"
        )

        // The info text is set only when infoUpdaterDelegate is null. With a delegate set, only
        // the count is refreshed.
        if (view.infoUpdaterDelegate == null) view.setInfoText()

        view.refreshNumberContactConnected()
    }
}
