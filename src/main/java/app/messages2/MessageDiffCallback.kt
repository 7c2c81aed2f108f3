/*
 * Matches old and new rows of a paging list by message id and compares their contents. Only
 * message rows are handled: any other row kind, separators included, never matches, so it is
 * removed and re-added on each update.
 */
package app.messages2

import androidx.recyclerview.widget.DiffUtil
import com.dormeren.smartms.messaging.util.MessageListItems

class MessageDiffCallback : DiffUtil.ItemCallback<MessageListItems>() {
    override fun areItemsTheSame(oldItem: MessageListItems, newItem: MessageListItems): Boolean {

        return if (oldItem is MessageListItems.Messages && newItem is MessageListItems.Messages) {
            (oldItem as MessageListItems.Messages).message?.messageId == (newItem as MessageListItems.Messages).message?.messageId
        } else {
            false
        }
    }

    override fun areContentsTheSame(oldItem: MessageListItems, newItem: MessageListItems): Boolean {

        if (oldItem is MessageListItems.Messages && newItem is MessageListItems.Messages) {
            val oldMessage = (oldItem as MessageListItems.Messages).message
            // A null old message counts as changed.
            return oldMessage?.contentEquals(newItem.message) ?: false
        } else {
            return false
        }
    }
}
