/*
 * Handles a successful administrator assignment for a conversation. Invoked with the server's date
 * string, it records the change locally through a helper call, then dispatches a
 * ConversationAdministratorUpdated event, and returns Success(true). The sender phone is read once
 * from AccountManager and used by both steps, and the local write always comes before the event.
 */
package com.dormeren.smartms.lib.core.internal_ktx.messaging

import android.content.Context
import account.AccountManager
import app.media.DateUtil
import app.messaging2.MessagingManager
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.messages.events.ConversationAdministratorUpdated
import com.dormeren.smartms.lib.core.api_ktx.messages.model.MessagingError
import com.facebook.imagepipeline.nativecode.b_2

internal class AssignAdminsSuccess(
    private val context: Context,
    private val conversationId: Int,
    private val phoneNumberList: List<String>
) : (String?) -> ApiResult<Boolean> {
    override fun invoke(serverDate: String?): ApiResult<Boolean> {
        val senderPhone = AccountManager.getUserName(context)
        // A null or empty serverDate gives a null date instead of a parse attempt, and the helper
        // call still runs with that null.
        val date = if (!serverDate.isNullOrEmpty()) DateUtil.parseDate(serverDate) else null
        // MessageCreatorHelper.handleAddServiceAssignAdminConversation, kept in the R8-merged b_2.
        b_2.handleAddServiceAssignAdminConversation(
            context,
            conversationId.toString(),
            phoneNumberList.toMutableList(),
            senderPhone,
            date
        )
        MessagingManager.dispatch(
            ConversationAdministratorUpdated(
                conversationId,
                phoneNumberList,
                senderPhone,
                "conversation.recipient.become.admin"
            )
        )
        // Success is returned on every path; nothing here reports a failure.
        return ApiResult.Success(true)
    }
}
