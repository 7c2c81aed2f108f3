/*
 * Leaves a group conversation through STWMessagesApi.leaveGroupConversation while the shared
 * _loading state is true, and clears that state on either outcome before emitting an effect.
 * Success goes to the activity-level channel through setEffect, and failure goes to the recipient
 * list through setConversationRecipientListUIEffect.
 */
package com.dormeren.smartms.messaging.viewmodel

import android.util.Pair
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation

/**
 * Leaves the given group conversation, showing the loading state while the request runs.
 *
 * @param conversation Conversation to exit
 */
suspend fun BaseMessagingViewModel.exitConversationCoroutine(
    conversation: STWConversation
) {
    // Sets _loading to true with a compare-and-set retry loop, which re-reads the value and
    // retries until no concurrent writer changed it in between.
    do {
        val ov = _loading.value
        val nv: Boolean = true
    } while (!_loading.compareAndSet(ov, nv))

    // A missing thread id makes result null, and the else branch treats that like a failed
    // request, so loading is still cleared and the error effect is shown.
    val result = conversation.threadId?.let {
        STWMessagesApi.leaveGroupConversation(MainApplication.context, it.toInt())
    }
    // Loading is reset in both branches before the effect is emitted, so the UI sees loading off
    // when it handles the effect.
    if (result is ApiResult.Success) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("BaseMessagingViewModel", "exitConversation"),
            "MESSAGE", "Success result "
        )
        do {
            val ov = _loading.value
            val nv: Boolean = false
        } while (!_loading.compareAndSet(ov, nv))
        setEffect { exitConversationSuccessEffect() }
    } else {
        // The safe cast logs "result = null" instead of throwing when result is null or not an
        // Error.
        STWLoggerHelper.LOGGER.d(
            Pair.create("BaseMessagingViewModel", "exitConversation"),
            "MESSAGE",
            "result = " + (result as? ApiResult.Error<Boolean>)?.error?.message
        )
        do {
            val ov = _loading.value
            val nv: Boolean = false
        } while (!_loading.compareAndSet(ov, nv))
        setConversationRecipientListUIEffect { conversationExitErrorEffect() }
    }
}

/**
 * This is the success effect, which goes to the activity rather than to the recipient list.
 */
fun BaseMessagingViewModel.exitConversationSuccessEffect(
) = MessagingUIEffect.MessagingActivityUIEffect.ExitConversationSuccess

fun BaseMessagingViewModel.conversationExitErrorEffect(
) = MessagingUIEffect.ConversationRecipientListUIEffect.ConversationExitError(R.string.error_message)
