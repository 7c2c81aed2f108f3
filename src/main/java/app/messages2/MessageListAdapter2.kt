/*
 * Shows a paged list of calls and date separators, using a diff callback passed in by the caller;
 * MessageAndSeparatorDiffCallback is offered as the companion default. It picks row kinds and
 * inflates holders the same way as MessageListAdapter. Call rows are bound with the recipient name
 * as footer and the duration as title, and get a TaggedAction built from the item and this adapter
 * as the row's action.
 */
package app.messages2

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.call.ambient.TaggedAction
import app.databinding.ContactInfoBinding
import app.databinding.TextValueBinding
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage
import com.dormeren.smartms.messaging.util.MessageListItems
import ui.actions.BindingViewHolder
import ui.actions.ItemViewHolder
import androidx.paging.PagingDataAdapter

class MessageListAdapter2(diffCallback: DiffUtil.ItemCallback<MessageListItems>) :
    PagingDataAdapter<MessageListItems, RecyclerView.ViewHolder>(
        diffCallback
    ) {

    var onMessageClick: ((Any?) -> Unit)? = null

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        if (item is MessageListItems.SeparatorItem)
            return TYPE_MESSAGE_SEPARATOR
        if (item is MessageListItems.Messages) {
            // message type 2 is a call
            if ((item.message as STWBaseMessage).messageType == 2) return TYPE_CALL_ITEM
        }
        return 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        return when (i) {
            TYPE_CALL_ITEM -> {
                val binding = ContactInfoBinding.inflate(inflater, parent, false)
                ItemViewHolder(binding)
            }
            TYPE_MESSAGE_SEPARATOR -> {
                val binding = TextValueBinding.inflate(inflater, parent, false)
                BindingViewHolder(binding)
            }
            else -> null
        }!!
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Binding happens only when the item's kind fits the holder's view type; otherwise the
        // holder keeps what it showed before.
        val item = getItem(position)
        when (holder.itemViewType) {

            TYPE_CALL_ITEM -> {
                if (item is MessageListItems.Messages && item.message != null) {
                    val viewHolder = holder as ItemViewHolder
                    val contactName = item.recipientName
                    val call = item.callType
                    val drawable = item.callIcon
                    val callDuration: String? = item.callDuration
                    val title = item.messageTime
                    // Built anew on every bind, so a recycled holder gets an action tied to the
                    // item now at this position.
                    val action = TaggedAction(
                        2,
                        item,
                        this
                    )
                    // Named arguments map the item onto the row: call icon as image, call type as
                    // text, duration as title, recipient as footer and message time as subtitle.
                    ItemViewHolder.bind(
                        viewHolder,
                        imageRes = drawable,
                        textRes = call,
                        title = callDuration,
                        footer = contactName,
                        subtitle = title,
                        action = action as () -> Unit
                    )
                }
            }
            TYPE_MESSAGE_SEPARATOR -> {
                if (item is MessageListItems.SeparatorItem) {
                    val viewHolder = holder as BindingViewHolder
                    // A null date leaves the title from the holder's last use.
                    item.date?.also {
                        viewHolder.binding.title = it
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Default callback for callers of this adapter, matching separators by date as well as
         * messages by id.
         */
        val DIFF_CALLBACK: MessageAndSeparatorDiffCallback = MessageAndSeparatorDiffCallback()
    }
}
