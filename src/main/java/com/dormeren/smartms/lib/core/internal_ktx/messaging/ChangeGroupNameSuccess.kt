/*
 * Applies a confirmed group rename to local storage and announces it. Invoked with the server's
 * date string, it looks up the thread for conversationId. If the thread exists, it stores a read
 * service message describing the old and new names, then writes the new name into the thread's
 * group_name column; the old name is read before that update, so the order matters. A
 * ConversationUpdated event follows whether or not the thread existed, and the result is
 * Success(true).
 */
package com.dormeren.smartms.lib.core.internal_ktx.messaging

import android.content.ContentValues
import android.content.Context
import android.util.Pair
import account.AccountManager
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.messages.events.ConversationUpdated
import com.dormeren.smartms.lib.core.api_ktx.messages.model.MessagingError
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.lib.core.data.item.ServiceMessage
import com.dormeren.smartms.lib.core.data.item.ThreadItem
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import app.media.DateUtil
import app.messaging2.MessagingManager
import app.messaging3.ExtraParser
import com.dormeren.smartms.lib.core.data.provider.MessageDataProvider
import com.dormeren.smartms.lib.core.data.provider.ThreadDataProvider
import com.dormeren.smartms.lib.core.service.SmartMSSender

internal class ChangeGroupNameSuccess(
    private val context: Context,
    private val conversationId: Int,
    private val newConversationName: String,
    private val messageUuid: String,
    private val conversation: STWConversation
) : (String?) -> ApiResult<Boolean> {
    override fun invoke(serverDate: String?): ApiResult<Boolean> {
        val date =
            if (!serverDate.isNullOrEmpty()) DateUtil.parseDate(serverDate) else null
        SmartMSSender.getInstance()
        val localDate = System.currentTimeMillis().toString()
        // The server time is preferred: a parsed Date whose time is 5000 gives "5000", while a
        // null or empty serverDate makes sentDate equal localDate, the device's current millis as
        // a string.
        val sentDate = (date?.time ?: localDate).toString()
        val application = SdkEnvironment.sdkState.context
        val thread: ThreadItem? =
            ThreadDataProvider.getInstance().getThreadById(conversationId.toString())
        // A missing thread is only logged as a warning, so no message is stored and the name is
        // not updated, but the event below is still dispatched.
        if (thread == null) {
            Logger.w(
                Pair.create("SmartMSSender", "handleServiceMessageResultCallBack"),
                "MESSAGE",
                "thread is null"
            )
        } else {
            val serviceMessage = ServiceMessage()
            serviceMessage._setThreadId(conversationId.toString())
            // The group id is set only when the thread has one; otherwise the message keeps
            // whatever ServiceMessage holds by default.
            if (thread.groupId != null) {
                serviceMessage._setGroupId(thread.groupId)
            }
            serviceMessage._setUuid(messageUuid)
            serviceMessage._setLocalDate(localDate)
            serviceMessage._setServerDate(sentDate)
            serviceMessage._setRead(true)
            serviceMessage._setBoxType(4)
            serviceMessage._setMessageType(23)
            serviceMessage._setSenderNumber(AccountManager.getUserName(context))
            // thread.groupName still holds the old name here, because the thread row is updated
            // only afterwards.
            serviceMessage._setExtra(ExtraParser.constructServiceMessageExtraWithConvNameChanged(thread.groupName, newConversationName))
            MessageDataProvider.getInstance()
                .addMessage(SdkEnvironment.sdkState.context, serviceMessage)
            val dataToUpdate = ContentValues()
            dataToUpdate.put("group_name", newConversationName)
            ThreadDataProvider.getInstance().updateThread(context, thread, dataToUpdate)
        }
        // The event id comes from conversation.threadId rather than conversationId, and a null
        // threadId means no event is dispatched.
        conversation.threadId?.toInt()?.let {
            MessagingManager.dispatch(
                ConversationUpdated(
                    it,
                    "conversation.name.changed"
                )
            )
        }
        return ApiResult.Success(true)
    }
}
