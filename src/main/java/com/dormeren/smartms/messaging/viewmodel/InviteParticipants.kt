/*
 * Invites a list of contacts to an existing conversation and reports through the optional callback
 * whether the request succeeded. MessageUtil first turns the contacts into a recipients string. An
 * empty string ends the call with false before any request is sent.
 */
package com.dormeren.smartms.messaging.viewmodel

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import com.dormeren.smartms.messaging.util.MessageUtil

internal suspend fun MessageActivityViewModel.inviteParticipantsToConversation(
    participants: List<STWContact>,
    context: Context,
    conversationId: Int,
    callback: ((Boolean) -> Unit)?,
) {
    val recipientsArrayString = MessageUtil.prepareParticipantArrayString(participants)
    if (recipientsArrayString.isEmpty()) {
        callback?.invoke(false)
        return
    }

    val groupInvitationResponse = STWMessagesApi.inviteParticipantToConversation(context, conversationId, recipientsArrayString)

    // Any result other than Success is cast to ApiResult.Error<Boolean>. Its error message,
    // possibly null, is logged, and the callback receives false.
    if (groupInvitationResponse is ApiResult.Success) {
        STWLoggerHelper.LOGGER.d(Pair.create("MessageActivityViewModel", "inviteParticipants"), "MESSAGE", "inviteParticipants: SUCCESS")
        callback?.invoke(true)
    } else {
        STWLoggerHelper.LOGGER.d(Pair.create("MessageActivityViewModel", "inviteParticipants"), "MESSAGE", "inviteParticipants: FAILED: Error = ${(groupInvitationResponse as ApiResult.Error<Boolean>).error?.message}")
        callback?.invoke(false)
    }
}
