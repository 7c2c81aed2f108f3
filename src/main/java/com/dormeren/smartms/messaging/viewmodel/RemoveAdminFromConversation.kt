/*
 * Asks the messages API to drop one admin from the current conversation thread, sending the
 * recipient as a single-item list, and reports the outcome. Success is only logged; anything else
 * logs a warning and posts a RemoveAdminFromConversationError effect for the recipient list
 * screen. Unlike the other removal requests, it leaves the loading flag alone.
 */
package com.dormeren.smartms.messaging.viewmodel

import com.dormeren.smartms.R

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi

internal suspend fun MessageActivityViewModel.removeAdminFromConversationRequest(
    context: Context,
    removedRecipient: STWRecipientSingle
) {
    // Stays null without a conversation or thread id, which the check below treats as a failure.
    val result = conversation?.let {
        it.threadId?.let {

            STWMessagesApi.removeAdminFromConversation(
                context,
                it.toInt(),
                listOf(removedRecipient)
            )
        }
    }
    if (result is ApiResult.Success<*>) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("MessageActivityViewModel", "removeAdminFromConversation"),
            "MESSAGE",
            "result.data = ${result.data}"
        )
    } else {
        STWLoggerHelper.LOGGER.w(Pair.create("MessageActivityViewModel", "removeAdminFromConversation"), "MESSAGE", "result = " + (result as? ApiResult.Error<*>)?.error?.message)

        setConversationRecipientListUIEffect {
            MessagingUIEffect.ConversationRecipientListUIEffect.RemoveAdminFromConversationError(
                R.string.unable_to_perform_action
            )
        }
    }
}
