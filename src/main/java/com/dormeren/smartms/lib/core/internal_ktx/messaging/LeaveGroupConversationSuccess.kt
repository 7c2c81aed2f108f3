/*
 * Handles a successful group leave: it parses the optional date, sends a service message for the
 * conversation, dispatches a conversation.left update to MessagingManager listeners, and returns
 * success.
 */
package com.dormeren.smartms.lib.core.internal_ktx.messaging

import android.content.Context

import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.messages.events.ConversationUpdated

import app.media.DateUtil
import app.messaging2.MessagingManager
import com.dormeren.smartms.lib.core.service.SmartMSSender

class LeaveGroupConversationSuccess(private val context: Context,
                                    private val conversationId: Int) : (String?) -> Any {
    override fun invoke(formattedDate: String?): Any {
        // Null and empty strings both become a null date, so DateUtil.parseDate only ever receives
        // a non-empty string.
        val messageDate = if (formattedDate.isNullOrEmpty()) null else DateUtil.parseDate(formattedDate)
        SmartMSSender.sendServiceMessage(context, conversationId.toString(), null, messageDate)
        MessagingManager.dispatch(ConversationUpdated(conversationId, "conversation.left"))
        return ApiResult.Success(true)
    }

}
