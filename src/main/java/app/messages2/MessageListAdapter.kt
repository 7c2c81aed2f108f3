/*
 * Shows a paged list of call entries and date separators, diffed by message id through the shared
 * MessageDiffCallback. getItemViewType picks a row kind from each item, and onCreateViewHolder
 * inflates the matching binding. onBindViewHolder then fills the holder from the item at that
 * position, keyed by the holder's view type. Call rows take their icon, call type, duration and
 * time straight from the item and carry no click action.
 */
package app.messages2

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ContactInfoBinding
import app.databinding.TextValueBinding
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage
import com.dormeren.smartms.messaging.util.MessageListItems
import ui.actions.BindingViewHolder
import ui.actions.ItemViewHolder
import androidx.paging.PagingDataAdapter

// View types shared by the message list adapters
internal const val TYPE_CALL_ITEM = 3
/**
 * Separator view type. It is kept apart from TYPE_CALL_ITEM and from the 0 returned for every
 * other item, so the when branches in both adapters stay distinct.
 */
internal const val TYPE_MESSAGE_SEPARATOR = 10

class MessageListAdapter(val context: Context) : PagingDataAdapter<MessageListItems, RecyclerView.ViewHolder>(DIFF_CALLBACK) {

    override fun getItemViewType(position: Int): Int {
        // getItem may return null for a placeholder while a page loads; a null item falls through
        // both checks to 0.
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
        var result: RecyclerView.ViewHolder? = null
        when (i) {
            TYPE_CALL_ITEM -> {
                val binding = ContactInfoBinding.inflate(inflater, parent, false)
                result = ItemViewHolder(binding)
            }
            TYPE_MESSAGE_SEPARATOR -> {
                val binding = TextValueBinding.inflate(inflater, parent, false)
                result = BindingViewHolder(binding)
            }
        }
        return result!!
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The type checks below skip binding when the item at this position does not fit the
        // holder's kind, and the holder then keeps its old content.
        val item = getItem(position)
        when (holder.itemViewType) {

            TYPE_CALL_ITEM -> {
                if (item is MessageListItems.Messages && item.message != null) {
                    val viewHolder = holder as ItemViewHolder
                    val call = item.callType
                    val drawable = item.callIcon
                    val callDuration = item.callDuration
                    val title = item.messageTime
                    ItemViewHolder.bind(
                        viewHolder,
                        this.context,
                        drawable,
                        call,
                        callDuration,
                        subtitle = title,
                        action = null
                    )
                }
            }
            TYPE_MESSAGE_SEPARATOR -> {
                if (item is MessageListItems.SeparatorItem) {
                    val viewHolder = holder as BindingViewHolder
                    // A null date leaves the previous title in a recycled holder.
                    item.date?.also {
                        viewHolder.binding.title = it
                    }
                }
            }
        }
    }

    companion object {

        /**
         * The [DiffUtil.ItemCallback] for [MessageListItems]. This is used to compute updates between
         * two [MessageListItems].
         */
        val DIFF_CALLBACK: MessageDiffCallback = MessageDiffCallback()
    }
}
