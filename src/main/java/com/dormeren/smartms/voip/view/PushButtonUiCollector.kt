/*
 * Rebuilds the push button UI on every emission. The dispatcher flag is ignored and no
 * multi-channel gate applies.
 */
package com.dormeren.smartms.voip.view

import kotlinx.coroutines.flow.FlowCollector

internal class PushButtonUiCollector(
    private val view: ChannelItemViewKt,
) : FlowCollector<Boolean> {

    override suspend fun emit(isDispatcher: Boolean) {
        view.initPushButtonUI()
    }
}
