package com.dormeren.smartms.messaging.viewmodel

import android.util.Pair
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Handles the confirmation of the "delete conversations" dialog.
 *
 * When the network is available, it goes through every selected conversation and
 * either leaves it, then deletes it (active, open dispatch groups with more than
 * one member and an admin initiator), or deletes it. When the
 * network is unavailable, it cancels the delete mode and emits a
 * [ThreadUIEffect.NetworkConnectivityError] effect instead.
 */
suspend fun ThreadViewModel.confirmDeleteConversationDialogButtonClicked() {
    val context = MainApplication.context
    // Without network, nothing is deleted; the delete mode is cancelled and an error effect is
    // shown.
    if (!isNetworkAvailable(context)) {
        cancelDeleteMode()
        setEffect {
            ThreadUIEffect.NetworkConnectivityError(
                Pair.create(
                    R.string.unable_to_connect_service,
                    R.string.error_operation_not_aloud_network_down
                )
            )
        }
        return
    }
    // The loop runs over a copy of the selection, so changes to selectedList during deletion do
    // not affect this pass.
    for (conversationId in selectedList.toList()) {
        val conversationTmp =
            STWMessagesApi.getConversationById(MainApplication.context, conversationId)
        // Ids that no longer resolve to a conversation are skipped.
        if (conversationTmp == null) continue
        // The contact lookup runs on the IO dispatcher.
        val contacts = withContext(Dispatchers.IO) {
            STWMessagesApi.getContactsInConversation(MainApplication.context, conversationId!!)
        }
        // Only active, open conversations with groupCallType 2, subtype 0, more than one contact
        // and an admin initiator are left before they are deleted.
        if (conversationTmp.groupCallType == 2
            && conversationTmp.conversationSubType == 0
            && contacts.size > 1
            && !conversationTmp.isClosed
            && conversationTmp.isActive
            && conversationTmp.adminInitiator != null
        ) {
            // Deletion is passed as the follow-up action, so it runs after the leave step.
            onLeaveConversation(
                conversationId!!,
                { onDeleteConversation(conversationId!!) }
            )
        } else {
            onDeleteConversation(conversationId!!)
        }
    }

}
