package com.dormeren.smartms.lib.core.internal_ktx.messaging

import android.content.Context

import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle
import com.dormeren.smartms.lib.core.api_ktx.messages.events.ConversationRecipientUpdated

import dates.parse

import recipients.multiSpecialCharacterRange

import threads.MessageUuidGenerator

class RemoveMemberFromConversationSuccess(private val context: Context,
                                          private val conversationId: Int,
                                          private val user: STWRecipientSingle,
                                          private val myInternationalNumber: String) : (String?) -> Any {
    override fun invoke(formattedDate: String?): Any {
        // A null or empty date becomes null instead of being parsed.
        val messageDate = if (formattedDate.isNullOrEmpty()) null else parse(formattedDate)
        // This uses the same leaveGroup call as leaving, but passes the removed user's number
        // where the self-leave passes null.
        MessageUuidGenerator.instance().leaveGroup(context, conversationId.toString(), user.internationalNumber, messageDate)
        // Only the removed number goes through multiSpecialCharacterRange. myInternationalNumber
        // is passed as given.
        MessagingManagerKt.eventBus.publish(ConversationRecipientUpdated(conversationId, null,
                multiSpecialCharacterRange(user.internationalNumber), myInternationalNumber, "conversation.recipient.removed"))
        return ApiResult.Success(true)
    }

}
