/*
 * Records a confirmed closing of a group conversation and announces it. Invoked with the server's
 * date string, it acts only when conversation.threadId is present. In that case it loads the
 * thread entity, stores a service message with a fresh random UUID, marks the thread closed and
 * inactive with no unread messages, and dispatches a ConversationUpdated event for that id. With
 * no threadId nothing is stored or dispatched, yet the result is still Success(true).
 */
package com.dormeren.smartms.lib.core.internal_ktx.messaging

import android.content.Context
import android.util.Pair
import account.AccountManager
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.messages.events.ConversationUpdated
import com.dormeren.smartms.lib.core.api_ktx.messages.model.MessagingError
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.lib.core.data.item.ServiceMessage
import com.dormeren.smartms.lib.logger.Logger
import java.util.UUID
import core.SdkEnvironment
import app.media.DateUtil
import app.messaging2.MessagingManager
import com.dormeren.smartms.lib.core.data.provider.MessageDataProvider
import com.dormeren.smartms.lib.core.service.SmartMSSender
import database.DatabaseProvider
import app.data.entity.ThreadEntity

internal class CloseGroupConversationSuccess(
    private val conversation: STWConversation,
    private val context: Context
) : (String?) -> ApiResult<Boolean> {
    override fun invoke(serverDate: String?): ApiResult<Boolean> {
        val date =
            if (!serverDate.isNullOrEmpty()) DateUtil.parseDate(serverDate) else null
        conversation.threadId?.toInt()?.let {
            SmartMSSender.getInstance()
            val localDate = System.currentTimeMillis().toString()
            // This uses the same fallback as the rename path: the server time in millis as a
            // string, or the local millis string when serverDate is null or empty.
            val sentDate = (date?.time ?: localDate).toString()
            val uuid = UUID.randomUUID().toString()
            val thread: ThreadEntity? =
                DatabaseProvider.getDatabase(context).threadDao().findById(it)
            // A missing thread is logged at debug level and skips both the message and the thread
            // update, but the event below is still dispatched.
            if (thread == null) {
                Logger.d(
                    Pair.create("SmartMSSender", "handleCloseConversationRequestResultCallBack"),
                    "MESSAGE",
                    "thread is null"
                )
            } else {
                val serviceMessage = ServiceMessage()
                serviceMessage._setThreadId(it.toString())
                // A null group id is stored as an empty string rather than being left unset.
                serviceMessage._setGroupId(
                    if (thread.groupId == null) "" else thread.groupId
                )
                serviceMessage._setUuid(uuid)
                serviceMessage._setLocalDate(localDate)
                serviceMessage._setServerDate(sentDate)
                serviceMessage._setMessageType(30)
                serviceMessage._setSenderNumber(AccountManager.getUserName(context))
                MessageDataProvider.getInstance()
                    .addMessage(SdkEnvironment.sdkState.context, serviceMessage)
                // The thread is read again after the message is stored, and the flags activeGroup
                // 0, isClosed 1 and unreadCount 0 are written to that fresh copy.
                val thread1: ThreadEntity? =
                    DatabaseProvider.getDatabase(context).threadDao().findById(it)
                thread1?.let { t ->
                    t.activeGroup = 0L
                    t.isClosed = 1L
                    t.unreadCount = 0L
                    DatabaseProvider.getDatabase(context).threadDao().update(t)
                }

            }
            // This is dispatched for any non-null threadId, whether or not the thread row existed.
            MessagingManager.dispatchEvent(
                ConversationUpdated(
                    it,
                    "conversation.closed"
                )
            )
        }
        return ApiResult.Success(true)
    }
}
