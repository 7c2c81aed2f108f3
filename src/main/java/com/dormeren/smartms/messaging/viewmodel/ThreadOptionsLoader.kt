/*
 * Prepares a conversation's option list for the UI. loadThreadOptions fetches the thread's
 * contacts and builds the list on the IO dispatcher. It then stores the conversation and contacts
 * on the view model and emits a PrepareConversationOptions effect with the list.
 */
package com.dormeren.smartms.messaging.viewmodel

import android.content.Context
import android.util.Pair
import app.config5.ContextAction
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

fun createPrepareOptionsEffect(list: List<ContextAction>): ThreadUIEffect {
    return ThreadUIEffect.PrepareConversationOptions(list)
}

suspend fun ThreadViewModel.loadThreadOptions(
    conversation: STWConversation?,
    context: Context
) {
    // A null conversation or thread id ends the call with no effect emitted.
    val conv = conversation ?: return
    val threadId = conv.threadId?.toInt() ?: return

    val contacts = getContactsOfConversation(
        context = context,
        conversationId = threadId
    )

    val options = withContext(Dispatchers.IO) { dialogOptionList(context, conv, contacts, this@loadThreadOptions) }
        ?: return
    // A null or empty list also returns before any state changes, so earlier stored values stay as
    // they were.
    if (options.isEmpty())
        return

    // The stored values always match the options sent in the effect.
    this._conversation = conv
    this._contacts = contacts
    STWLoggerHelper.LOGGER.d(
        Pair.create("ThreadViewModel", "onThreadItemLongClicked"),
        "APPLICATION",
        "_conversation =${this._conversation}"
    )
    setEffect { createPrepareOptionsEffect(options) }
}
