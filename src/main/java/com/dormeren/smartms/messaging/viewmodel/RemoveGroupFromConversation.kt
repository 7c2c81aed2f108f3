/*
 * Removes a batch of groups from the current conversation thread through the messages API and
 * shows progress through the shared _loading flow. The flag is raised before the request and
 * lowered in both branches, so observers see it drop whether or not the call succeeded. Failures
 * are logged and surface as a RemoveGroupFromConversationError effect.
 */
package com.dormeren.smartms.messaging.viewmodel

import com.dormeren.smartms.R

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientGroup
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import kotlinx.coroutines.flow.update

internal suspend fun MessageActivityViewModel.removeGroupFromConversationRequest(
    context: Context,
    groupIds: List<STWRecipientGroup>
) {
    _loading.update { true }
    // Null when there is no conversation or thread id; no request is made and the else branch
    // reports an error.
    val result = conversation?.let {
        it.threadId?.let {
            STWMessagesApi.removeGroupsFromConversation(
                context,
                it.toInt(),
                groupIds
            )
        }
    }
    if (result is ApiResult.Success) {
        _loading.update { false }
        STWLoggerHelper.LOGGER.d(
            Pair.create("MessageActivityViewModel", "removeGroupFromConversation"),
            "MESSAGE",
            "result.data = ${result.data}"
        )
    } else {
        _loading.update { false }
        STWLoggerHelper.LOGGER.w(Pair.create("MessageActivityViewModel", "removeGroupFromConversation"), "MESSAGE", "result = " + (result as? ApiResult.Error)?.error?.message)
        setConversationRecipientListUIEffect {
            MessagingUIEffect.ConversationRecipientListUIEffect.RemoveGroupFromConversationError(
                R.string.unable_to_perform_action
            )
        }
    }
}
