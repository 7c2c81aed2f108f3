/*
 * Removes one member from the current conversation thread, passing the recipient on its own rather
 * than in a list. It uses the same loading, logging and error-effect flow as the group removal.
 */
package com.dormeren.smartms.messaging.viewmodel

import com.dormeren.smartms.R

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import kotlinx.coroutines.flow.update

internal suspend fun MessageActivityViewModel.removeMemberFromConversationRequest(
    context: Context,
    removedRecipient: STWRecipientSingle
) {
    _loading.update { true }
    // A missing conversation or thread id leaves this null, which skips the request and lands in
    // the error branch.
    val result = conversation?.let {
        it.threadId?.let {

            STWMessagesApi.removeMemberFromConversation(
                context,
                it.toInt(),
                removedRecipient
            )
        }
    }
    if (result is ApiResult.Success<*>) {
        _loading.update { false }
        STWLoggerHelper.LOGGER.d(
            Pair.create("MessageActivityViewModel", "removeMemberFromConversation"),
            "MESSAGE",
            "result.data = ${result.data}"
        )
    } else {
        _loading.update { false }
        // For a null result the safe cast yields null, so the warning reads "result = null"; only
        // an Error contributes its message.
        STWLoggerHelper.LOGGER.w(Pair.create("MessageActivityViewModel", "removeMemberFromConversation"), "MESSAGE", "result = " + (result as? ApiResult.Error<*>)?.error?.message)

        setConversationRecipientListUIEffect {
            MessagingUIEffect.ConversationRecipientListUIEffect.RemoveMemberFromConversationError(
                R.string.unable_to_perform_action
            )
        }
    }
}
