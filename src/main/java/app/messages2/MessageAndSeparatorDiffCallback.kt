/*
 * Tells a paging list how to match old and new rows when its data changes, in lists that mix
 * messages with date separators: message rows match by message id, separator rows by date, and
 * rows of different kinds never match.
 */
package app.messages2

import androidx.recyclerview.widget.DiffUtil
import com.dormeren.smartms.messaging.util.MessageListItems

class MessageAndSeparatorDiffCallback : DiffUtil.ItemCallback<MessageListItems>() {
    override fun areItemsTheSame(oldItem: MessageListItems, newItem: MessageListItems): Boolean {
        if (oldItem is MessageListItems.Messages && newItem is MessageListItems.Messages) {
            // Two message rows whose message is null both yield a null id and so count as the same
            // item.
            return (oldItem as MessageListItems.Messages).message?.messageId == (newItem as MessageListItems.Messages).message?.messageId
        } else if (oldItem is MessageListItems.SeparatorItem && newItem is MessageListItems.SeparatorItem) {
            return (oldItem as MessageListItems.SeparatorItem).date == (newItem as MessageListItems.SeparatorItem).date
        } else {
            return false
        }
    }

    override fun areContentsTheSame(oldItem: MessageListItems, newItem: MessageListItems): Boolean {
        if (oldItem is MessageListItems.Messages && newItem is MessageListItems.Messages) {
            val oldMessage = (oldItem as MessageListItems.Messages).message
            // A null old message makes the contents count as changed, so the row is rebound.
            return oldMessage?.contentEquals(newItem.message) ?: false
        } else {
            return if (oldItem is MessageListItems.SeparatorItem && newItem is MessageListItems.SeparatorItem) {
                (oldItem as MessageListItems.SeparatorItem).date == newItem.date
            } else {
                false
            }
        }
    }
}
