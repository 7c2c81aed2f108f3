/*
 * Builds the action list for a conversation's options dialog. It passes the conversation, its
 * contacts and three permission flags from the thread view model to ThreadUtil, and returns
 * whatever list ThreadUtil gives back, which may be null.
 */
package com.dormeren.smartms.messaging.viewmodel

import android.content.Context
import app.config5.ContextAction
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.messaging.util.ThreadUtil

suspend fun dialogOptionList(
    context: Context,
    conversation: STWConversation,
    contacts: List<STWContact>?,
    vm: ThreadViewModel
): List<ContextAction>? {
    return ThreadUtil.getDialogConversationOptionList(
        context = context,
        conversation = conversation,
        contacts = contacts,
        isPinConversationAllowed = vm.isPinConversationsAllowed(context),
        isMuteConversationFeatureAllowed = vm.isMuteUnMuteConversationsAllowed(context),
        isMyBusinessAllowed =  vm.isMyBusinessAllowed.value
    )
}
