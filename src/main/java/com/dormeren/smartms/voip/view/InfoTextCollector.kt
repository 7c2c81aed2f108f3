/*
 * Recomputes the view's info text on every emission. The flag is ignored and no multi-channel gate
 * applies.
 */
package com.dormeren.smartms.voip.view

import kotlinx.coroutines.flow.FlowCollector

internal class InfoTextCollector(private val view: ChannelItemViewKt) :
    FlowCollector<Boolean> {

    override suspend fun emit(isActiveCall: Boolean) {
        view.setInfoText()
    }
}
