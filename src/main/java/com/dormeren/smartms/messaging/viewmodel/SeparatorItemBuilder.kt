/*
 * Builds the separator between two adjacent message items, combining a relative date label with an
 * unread count. The unread flag lives on the shared view model, so once a positive count is
 * emitted, later calls add no further unread count.
 */
package com.dormeren.smartms.messaging.viewmodel

import android.content.Context
import app.util.DateUtils2
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWMGMMessage
import com.dormeren.smartms.messaging.util.MessageListItems
import com.dormeren.smartms.messaging.util.MessageUtil
import java.util.Date

internal class SeparatorItemBuilder(
    private val viewModel: BaseMessagingViewModel,
    private val conversation: STWConversation,
    private val context: Context
) {
    suspend operator fun invoke(
        curr: MessageListItems.Messages?,
        prev: MessageListItems.Messages?
    ): MessageListItems? {

        // Paging passes the item before the gap as curr and the one after as prev; with no curr,
        // at the head of the list, no separator is returned.
        val currMessage = curr?.message ?: return null
        val prevMessage = prev?.message

        // An unread MGM message whose neighbour is missing, not MGM or read marks the unread
        // boundary; an unreadCount of 3 yields 3 and sets the flag, while 0 leaves it unset.
        val unreadMessagesCount = if (!viewModel.unreadSeparatorShown
            && currMessage is STWMGMMessage
            && !currMessage.isRead
            && (prevMessage == null || prevMessage !is STWMGMMessage || prevMessage.isRead)
        ) {
            conversation.unreadCount.toInt().also { unreadCount ->
                if (unreadCount > 0) {
                    viewModel.unreadSeparatorShown = true
                }
            }
        } else {
            0
        }

        // A date label appears only when prev is absent or on another date; Date reads serverdate
        // as epoch milliseconds.
        val date = if (prevMessage?.let { prev ->
                MessageUtil.isMessageInSameDate(currMessage, prev)
            } == true
        ) {
            null
        } else {
            currMessage.serverdate?.let { current ->
                DateUtils2.formatRelativeDate(context, Date(current.toLong()))
            }
        }

        return if (!date.isNullOrBlank() || unreadMessagesCount > 0) {
            MessageListItems.SeparatorItem(date, unreadMessagesCount)
        } else {
            null
        }
    }
}
