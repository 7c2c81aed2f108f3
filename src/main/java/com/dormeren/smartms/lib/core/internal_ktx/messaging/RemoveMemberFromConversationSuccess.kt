package com.dormeren.smartms.lib.core.internal_ktx.messaging

import android.content.Context

import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle
import com.dormeren.smartms.lib.core.api_ktx.messages.events.ConversationRecipientUpdated

import app.media.DateUtil
import app.messaging2.MessagingManager
import com.dormeren.smartms.lib.core.service.SmartMSSender

class RemoveMemberFromConversationSuccess(private val context: Context,
                                          private val conversationId: Int,
                                          private val user: STWRecipientSingle,
                                          private val myInternationalNumber: String) : (String?) -> Any {
    override fun invoke(formattedDate: String?): Any {
        // A null or empty date becomes null instead of being parsed.
        val messageDate = if (formattedDate.isNullOrEmpty()) null else DateUtil.parseDate(formattedDate)
        // This uses the same service-message call as leaving, but passes the removed user's number
        // where the self-leave passes null.
        SmartMSSender.sendServiceMessage(context, conversationId.toString(), user.internationalNumber, messageDate)
        // Only the removed number is listed. myInternationalNumber is passed as given.
        MessagingManager.dispatch(ConversationRecipientUpdated(conversationId, null,
                listOf(user.internationalNumber), myInternationalNumber, "conversation.recipient.removed"))
        return ApiResult.Success(true)
    }

}
