/*
 * Pages STWConversation search results into ThreadItemViewKt rows. Each row is bound with the view
 * model and the search text most recently passed to setSearchContent. Every bind attaches click
 * and long-click listeners that forward the conversation, false, the row view and the bind-time
 * position to threadItemClick or threadItemLongClick. The companion's handleItemClick performs the
 * same enabled check and click forwarding for a caller that supplies the arguments itself. Its
 * diff callback treats every item matched by threadId as changed.
 */
package com.dormeren.smartms.messaging.adapter

import android.util.Pair
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.messaging.view.ThreadItemViewKt
import com.dormeren.smartms.messaging.viewholder.ThreadViewHolder
import com.dormeren.smartms.messaging.viewmodel.ThreadViewModel
import androidx.paging.PagingDataAdapter

class ThreadSearchAdapterKt(val viewModel: ThreadViewModel) :
    PagingDataAdapter<STWConversation, ThreadViewHolder>(CONVERSATION_DIFF_CHECKER) {

    var threadItemClick: ((conversation: STWConversation, threadViewIsSelect: Boolean, threadItemView: ThreadItemViewKt, position: Int) -> Unit)? =
        null
    var threadItemLongClick: ((conversation: STWConversation, threadViewIsSelect: Boolean, threadItemView: ThreadItemViewKt, position: Int) -> Unit)? =
        null
    /**
     * Read only during bind. A new value reaches a row only when that row is next bound, because
     * setSearchContent triggers no rebind by itself.
     */
    private var mSearchContent: String = ""



    override fun onBindViewHolder(holder: ThreadViewHolder, position: Int) {

        val threadItemView = holder.itemView as ThreadItemViewKt
        // For a null item, such as a paging placeholder, this returns before binding. The row then
        // keeps whatever it showed and listened for last time.
        val conversation = getItem(position) ?: return

        holder.bind(getItem(position), viewModel, mSearchContent)

        // click listener
        threadItemView.setOnClickListener {


            // holder.itemView is the same view as threadItemView, so this checks the row itself.
            if (!holder.itemView.isEnabled) {
                STWLoggerHelper.LOGGER.i(
                    Pair.create(CLASS_NAME, "onClick"),
                    "THREAD",
                    "Disabled thread item view is pressed"
                )
                return@setOnClickListener
            }
            // The position is the argument from bind time. It is not re-read when the row is
            // clicked.
            threadItemClick?.invoke(
                conversation,
                false,
                threadItemView,
                position
            )
        }

        // Long click listener
        threadItemView.setOnLongClickListener {
            // True consumes the long press. With no callback set, false leaves it to the view.
            if (threadItemLongClick != null) {
                threadItemLongClick?.invoke(
                    conversation,
                    false,
                    threadItemView,
                    position
                )
                true
            } else {
                false
            }
        }
    }

    fun setSearchContent(searchContent: String) {
        this.mSearchContent =  searchContent
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ):ThreadViewHolder {

        // viewType is ignored, since every result row uses the same ThreadItemViewKt holder.
        return ThreadViewHolder(
            ThreadItemViewKt(parent.context)
        )
    }

    companion object {
        private const val CLASS_NAME = "ThreadSearchAdapterKt"

        /** A click on a result row, as the bound row listener handles it. */
        @JvmStatic
        fun handleItemClick(
            adapter: ThreadSearchAdapterKt,
            conversation: STWConversation,
            threadItemView: ThreadItemViewKt,
            position: Int,
            view: View?
        ) {
            // When the row is disabled, this only logs. When enabled and no callback is set,
            // nothing happens.
            if (!threadItemView.isEnabled) {
                STWLoggerHelper.LOGGER.i(Pair.create(CLASS_NAME, "onClick"), "THREAD", "Disabled thread item view is pressed")
                return
            }
            adapter.threadItemClick?.invoke(conversation, false, threadItemView, position)
        }
        val CONVERSATION_DIFF_CHECKER = object : DiffUtil.ItemCallback<STWConversation>() {
            override fun areItemsTheSame(oldItem: STWConversation, newItem: STWConversation): Boolean {
                // Rows are matched by threadId alone.
                return oldItem.threadId == newItem.threadId
            }

            override fun areContentsTheSame(oldItem: STWConversation, newItem: STWConversation): Boolean {
                // This is always false. DiffUtil therefore reports every matched row as changed
                // and rebinds it whenever new data is submitted, and that rebind picks up the
                // current mSearchContent.
                return false
            }
        }
    }
}
