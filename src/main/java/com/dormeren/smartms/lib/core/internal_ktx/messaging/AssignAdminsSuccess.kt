package com.dormeren.smartms.lib.core.internal_ktx.messaging

import android.content.Context
import session.ConnectivityChecker
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.messages.events.ConversationAdministratorUpdated
import com.dormeren.smartms.lib.core.api_ktx.messages.model.MessagingError
import admins.ConversationAdminSender
import dates.DateParser

/**
 * Success handler for the admin-assignment request: stores the new admins locally, then posts
 * ConversationAdministratorUpdated for the same phone numbers.
 */
internal class AssignAdminsSuccess(
    private val context: Context,
    private val conversationId: Int,
    private val phoneNumberList: List<String>
) : (String?) -> ApiResult<Boolean> {
    override fun invoke(serverDate: String?): ApiResult<Boolean> {
        val senderPhone = ConnectivityChecker.sessionHolder.getSenderNumber(context)
        // A null or empty server date is passed on as null instead of being parsed.
        val date = if (!serverDate.isNullOrEmpty()) DateParser.parse(serverDate) else null
        ConversationAdminSender.assignAdmins(
            context,
            conversationId.toString(),
            phoneNumberList,
            senderPhone,
            date
        )
        // The event is posted only after assignAdmins returns, so listeners run after the local
        // update.
        eventBus.post(
            ConversationAdministratorUpdated(
                conversationId,
                phoneNumberList,
                senderPhone,
                "conversation.recipient.becomeadmin"
            )
        )
        return ApiResult.Success(true)
    }
}
