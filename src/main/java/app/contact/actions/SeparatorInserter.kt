package app.contact.actions

import app.util.DateUtils2
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage
import com.dormeren.smartms.messaging.util.MessageListItems
import com.dormeren.smartms.messaging.util.MessageUtil
import java.util.Date

/**
 * Decides whether a date separator goes between two adjacent message items in a paged list
 * (the separator generator of the contact call screen's message list).
 */
class SeparatorInserter(
    @Suppress("unused") private val owner: ContactCallViewModel
) : suspend (MessageListItems.Messages?, MessageListItems.Messages?) -> MessageListItems? {

    override suspend fun invoke(
        previous: MessageListItems.Messages?,
        current: MessageListItems.Messages?
    ): MessageListItems? {
        // No current item means the end of the list; no separator is added.
        if (current == null) return null
        // The first item always gets a separator so the list opens with its date.
        if (previous == null) return separatorFor(current.message)
        // A separator is inserted when the current message is missing or falls on a different
        // day than the previous one.
        if (current.message == null || !MessageUtil.isMessageInSameDate(previous.message, current.message)) {
            return separatorFor(current.message)
        }
        return null
    }

    /**
     * Server date is epoch milliseconds as text; a non-numeric value throws
     * NumberFormatException. A null or empty date yields a separator with no label.
     */
    private fun separatorFor(message: STWBaseMessage?): MessageListItems {
        val serverDate = message?.serverdate
        val date = serverDate?.takeIf { it.isNotEmpty() }?.let { DateUtils2.formatRelativeDate(MainApplication.context, Date(it.toLong())) }
        return MessageListItems.SeparatorItem(date, 0)
    }
}
