/*
 * Deletes the view model's current conversation by its thread id and passes the API's deletion
 * flag on to the optional callback.
 */
package com.dormeren.smartms.messaging.viewmodel

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi

internal suspend fun MessageActivityViewModel.deleteConversation(
    context: Context,
    callback: ((Boolean) -> Unit)?
) {
    val conversationIds = arrayListOf<Int>()
    val conversation = this.conversation
    // With no conversation or no thread id, an empty id list is sent.
    conversation?.threadId?.toInt()?.let { conversationIds.add(it) }
    STWMessagesApi.deleteConversations(
        context,
        conversationIds
    ) { isDeleted -> callback?.invoke(isDeleted) }

}
