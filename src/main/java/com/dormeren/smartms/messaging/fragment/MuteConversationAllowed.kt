/*
 * Logs whether muting a conversation is allowed, then reloads the conversation list through the
 * view model.
 */
package com.dormeren.smartms.messaging.fragment

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.messaging.viewmodel.ThreadViewModel

private suspend fun ThreadFragmentKt.observeMuteConversationAllowed(model: ThreadViewModel, isMuteConversationAllowed: Boolean) {
    STWLoggerHelper.LOGGER.i(Pair.create("ThreadFragmentKt", "initObservers"), "THREAD", "isMuteConversationAllowed: $isMuteConversationAllowed ")
    // The flag is only logged, and the fetch runs with the same arguments whatever its value.
    model.fetchConversations(requireContext(), true)
}
