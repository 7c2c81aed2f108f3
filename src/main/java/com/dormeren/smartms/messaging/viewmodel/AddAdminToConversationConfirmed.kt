/*
 * Assigns the given recipients as admins of the view model's current conversation thread through
 * the messages API, then reports back into the shared view model. On success it clears the loading
 * flag and logs the returned data. If that data is true and exitFromConversation is set, it then
 * runs the view model's exit flow. Any other result is logged, clears the loading flag and posts
 * an add-admin error effect to the recipient list.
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

internal class AddAdminToConversationConfirmed(
    private val viewModel: BaseMessagingViewModel,
    private val exitFromConversation: Boolean,
    private val context: Context,
    private val recipients: List<STWRecipientSingle>
) {
    suspend operator fun invoke() {
        // If the conversation or its threadId is null, no call is made, result is null and control
        // lands in the else branch, so the user sees the error effect.
        when (val result = viewModel.conversation?.threadId?.let { threadId ->
            STWMessagesApi.assignAdminsToConversation(
                context,
                threadId.toInt(),
                recipients
            )
        }) {
            is ApiResult.Success<*> -> {
                viewModel._loading.update { false }
                STWLoggerHelper.LOGGER.d(
                    Pair.create(
                        "BaseMessagingViewModel",
                        "addAdminToConversation"
                    ),
                    "MESSAGE",
                    "result.data = " + result.data + " , exitFromConversation = " + exitFromConversation
                )
                // A false or null data value on success leaves the user in the conversation
                // without any error effect.
                if (result.data == true && exitFromConversation) {
                    viewModel.onExitConversationConfirmed()
                } else {
                    Unit
                }
            }
            else -> {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("BaseMessagingViewModel", "addAdminToConversation"),
                    "MESSAGE",
                    "result = " + (result as? ApiResult.Error<Boolean>)?.error?.message
                )
                viewModel._loading.update { false }
                viewModel.setConversationRecipientListUIEffect { addAdminErrorEffect() }
            }
        }
    }

    companion object {
        private fun addAdminErrorEffect(): MessagingUIEffect.ConversationRecipientListUIEffect =
            MessagingUIEffect.ConversationRecipientListUIEffect.AddAdminToConversationError(R.string.message_add_admin_to_thread_error)
    }
}
