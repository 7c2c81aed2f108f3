package com.dormeren.smartms.lib.core.internal_ktx.messaging

import android.content.Context

import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.messages.events.ConversationAdministratorUpdated

import admins.ConversationAdminSender

import dates.parse

import session.SessionHolder

/**
 * Success callback for removing admins: it sends the change first, then publishes the event.
 */
class RemoveAdminFromConversationSuccess(
        private val context: Context,
        private val conversationId: Int,
        private val phoneNumberList: List<String>
) : (String?) -> Any {

    override fun invoke(formattedDate: String?): Any {
        // The identity is read once, so the sent change and the published event carry the same
        // number.
        val myInternationalNumber = SessionHolder.instance.identity(context)
        // A null or empty date becomes null instead of being parsed.
        val messageDate = if (formattedDate.isNullOrEmpty()) null else parse(formattedDate)
        ConversationAdminSender.send(context, conversationId.toString(), phoneNumberList, myInternationalNumber, messageDate)
        MessagingManagerKt.eventBus.publish(ConversationAdministratorUpdated(conversationId, phoneNumberList,
                myInternationalNumber, "conversation.recipient.nolongeradmin"))
        return ApiResult.Success(true)
    }

}
