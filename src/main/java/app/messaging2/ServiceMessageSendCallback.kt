/*
 * Makes the callback that runs once a conversation rename has succeeded on the server. Within the
 * matching local thread, it stores a read service message recording the old and new names, and it
 * saves the new group_name on the thread. It then dispatches a ConversationUpdated event and
 * always returns ApiResult.Success(true).
 */
package app.messaging2

import account.AccountManager
import android.content.ContentValues
import android.content.Context
import android.util.Pair
import app.media.DateUtil
import app.messaging3.ExtraParser
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.messages.events.ConversationUpdated
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.lib.core.data.item.ServiceMessage
import com.dormeren.smartms.lib.core.data.provider.MessageDataProvider
import com.dormeren.smartms.lib.core.data.provider.ThreadDataProvider
import com.dormeren.smartms.lib.core.service.SmartMSSender
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment

/**
 * A null or empty server date is not parsed, and the server date then falls back to the local
 * time.
 */
fun ServiceMessageSendCallback(context: Context,threadId: Int,newConversationName: String,messageUuid: String,conversation: STWConversation): Function1<String?, Any> = {
        serverDate: String? ->
    val serverDate = if(!serverDate.isNullOrEmpty()) DateUtil.parseDate(serverDate) else null
    SmartMSSender.getInstance().apply {
        val httpThreadId = threadId.toString()
        val localDate = System.currentTimeMillis().toString()
        // The parsed Date becomes epoch milliseconds as a string. If nothing was parsed, the
        // server date equals localDate, so both stored dates match.
        val serverDate = serverDate?.time?.toString() ?: localDate
        val threadById = ThreadDataProvider.getInstance().getThreadById(httpThreadId)
        // When the thread is missing, no message is stored and nothing is renamed. The event is
        // still dispatched and Success is still returned.
        if (threadById != null){
            val item = ServiceMessage().apply {
                _setThreadId(httpThreadId)
                threadById.groupId?.let { _setGroupId(it) }
                _setUuid(messageUuid)
                _setLocalDate(localDate)
                _setServerDate(serverDate)
                _setRead(true)
                _setBoxType(4)
                _setMessageType(23)
                _setSenderNumber(AccountManager.getUserName(context))
                // threadById.groupName is read here, before updateThread writes the new name, so
                // the extra records the previous name.
                _setExtra(ExtraParser.constructServiceMessageExtraWithConvNameChanged(threadById.groupName, newConversationName))
            }
            MessageDataProvider.getInstance().addMessage(SdkEnvironment.sdkState.context, item)
            val threadValues = ContentValues()
            threadValues.put("group_name", newConversationName)
            ThreadDataProvider.getInstance().updateThread(context, threadById, threadValues)
        } else {
            Logger.w(Pair.create("SmartMSSender", "handleServiceMessageResultCallBack"), "MESSAGE", "thread is null")
        }
    }
    conversation.threadId?.let {
        // The event uses the conversation's own threadId, not the threadId parameter, and it is
        // skipped when that is null.
        MessagingManager.dispatch(ConversationUpdated(it.toInt(),"conversation.name.changed"))
    }
    (ApiResult.Success(true))
}
