/*
 * Opens recipient details for the view model's current conversation through ConversationUseCase,
 * using an empty lambda when no participant-list action is given.
 */
package com.dormeren.smartms.messaging.viewmodel

import android.content.Context
import com.dormeren.smartms.messaging.usecase.ConversationUseCase

internal suspend fun MessageActivityViewModel.openRecipientDetails(
    context: Context,
    showParticipantList: (() -> Unit)?,
    callback: ((Boolean) -> Unit)? ) {
    ConversationUseCase.openRecipientDetail(context, conversation, showParticipantList ?: {}, callback)
}
