/*
 * Shows a paged list of conversations whose rows toggle their selection through an optional
 * AdapterSelector. getItemViewType decides whether an item gets a thread row or a thin bordered
 * separator, and onCreateViewHolder builds the matching holder. onBindViewHolder binds a thread
 * row, paints its checked state from the selector's items (keyed by thread id as an Int), and
 * sends taps on the row or its select button to handleThreadItemClick. handleThreadItemClick asks
 * the selector to toggle the id and repaints the row with the state the selector reports back.
 * handleCheckResult does the same repaint for callers outside the class.
 */
package com.dormeren.smartms.messaging.adapter

import com.dormeren.smartms.R

import android.content.Context
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.SectionIndexer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.messaging.view.ThreadItemViewKt
import com.dormeren.smartms.messaging.viewholder.ThreadViewHolder
import com.dormeren.smartms.messaging.viewmodel.ThreadViewModel
import app.attachment2.DateSectionIndexer
import androidx.paging.PagingDataAdapter
import app.res.DrawableLoader
import com.l4digital.fastscroll.FastScroller
import app.contact.ui2.AdapterSelector

/**
 * Without a selector, rows still bind, but taps change nothing, because every selection path goes
 * through mSelector.
 */
class SelectedConversationAdapter(
    val context: Context,
    val viewModel: ThreadViewModel,
    var mSelector: AdapterSelector? = null
) : PagingDataAdapter<STWConversation, RecyclerView.ViewHolder>(CONVERSATION_COMPARATOR), FastScroller.SectionIndexer, SectionIndexer {

    private var mSectionIndexer: DateSectionIndexer? = null
    private lateinit var mThreadItemView: ThreadItemViewKt

    companion object {
        /** Shows the row's new checked state once the selector has toggled the thread. */
        @JvmStatic
        fun handleCheckResult(adapter: SelectedConversationAdapter, threadViewHolder: ThreadViewHolder, checked: Boolean) {
            // Does nothing when no selector is attached. The selection-enabled flag and the
            // deselect rule come from the selector, not from the caller.
            adapter.mSelector?.let { selector ->
                threadViewHolder.setCheckedBackground(selector.selectionEnabled.get(), checked, selector.canDeselect)
            }
        }

        /**
         * Item view types: separators are for items with no conversation name, thread rows for all
         * others.
         */
        private const val VIEW_TYPE_SEPARATOR = 1
        private const val VIEW_TYPE_Normal = 2

        /**
         * Items with equal threadId count as the same row, and that row is redrawn only when
         * contentEquals reports a change. Two items with null ids also count as the same.
         */
        private val CONVERSATION_COMPARATOR =
            object : DiffUtil.ItemCallback<STWConversation>() {
                override fun areItemsTheSame(
                    oldItem: STWConversation,
                    newItem: STWConversation
                ): Boolean {
                    return oldItem.threadId == newItem.threadId
                }

                override fun areContentsTheSame(
                    oldItem: STWConversation,
                    newItem: STWConversation
                ): Boolean {
                    return oldItem.contentEquals(newItem)
                }
            }
    }

    override fun getItemViewType(position: Int): Int {
        // A not-yet-loaded placeholder (a null item) has no name, so it gets the separator type
        // until it loads.
        return when (getItem(position)?.conversationName != null) {
            true -> VIEW_TYPE_Normal
            false -> VIEW_TYPE_SEPARATOR
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        STWLoggerHelper.LOGGER.d(
            Pair.create("SelectedConversationAdapter", "onCreateViewHolder"),
            "THREAD",
            "viewType = $viewType "
        )
        var viewHolder: RecyclerView.ViewHolder
        // Any view type other than the thread type falls back to a separator.
        when (viewType) {
            VIEW_TYPE_Normal -> {
                val v = ThreadItemViewKt(parent.context).apply {
                }
                viewHolder = ThreadViewHolder(v)
            }
            else -> {
                val v = LinearLayout(parent.context).apply {
                    layoutParams =
                        LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 50)
                    background =
                        DrawableLoader.getDrawable(parent.context, R.drawable.bottom_border_background)
                }
                viewHolder = SeparatorViewHolder(v)
            }
        }
        return viewHolder
    }

    inner class SeparatorViewHolder(view: View) :
        RecyclerView.ViewHolder(view)

    override fun onBindViewHolder(threadViewHolder: RecyclerView.ViewHolder, position: Int) {
        val conversation = getItem(position)
        /**
         * A placeholder returns before any binding, so the holder keeps whatever it last showed.
         */
        if (conversation == null) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("SelectedConversationAdapter", "onBindViewHolder"),
                "VOIP|VOIP_Channel",
                "conversation is null"
            )
            return
        }
        /**
         * Separator holders skip binding. The cast below relies on onCreateViewHolder always
         * pairing ThreadItemViewKt rows with a ThreadViewHolder.
         */
        if (threadViewHolder.itemView is ThreadItemViewKt) {
            // This field is shared by all bindings and holds only the most recently bound row.
            mThreadItemView = threadViewHolder.itemView as ThreadItemViewKt

            (threadViewHolder as ThreadViewHolder).bind(
                getItem(position), viewModel, null, true
            )
            mThreadItemView.run {

                // Rows whose thread id is null get their click listeners cleared and are shown
                // unchecked. toInt() truncates ids
                // beyond the Int range, and two threads could then share one selection key.
                with(conversation.threadId?.toInt()) {
                    // With an id, the checked state is read from the selector's items, so a
                    // recycled holder shows the current selection. For example, thread id 42 is
                    // shown checked when items contains 42.
                    this?.let { integer ->
                        val selector = mSelector
                        selector?.let { selector_ ->
                            threadViewHolder.setCheckedBackground(
                                true,
                                selector_.items.contains(
                                    integer
                                ),
                                true
                            )
                        }
                        // The select button and the whole row both route to the same toggle, and
                        // each captures this id and holder.
                        threadDeleteItemSelectButton?.setOnClickListener {
                            handleThreadItemClick(integer, threadViewHolder)
                        }
                        setOnClickListener {
                            handleThreadItemClick(integer, threadViewHolder)
                        }
                    } ?: run {
                        mSelector?.let {
                            threadViewHolder.setCheckedBackground(true, false, true)
                        }
                        // Clearing these listeners stops a recycled holder from toggling the
                        // thread it showed before.
                        threadDeleteItemSelectButton?.setOnClickListener(null)
                        setOnClickListener(null)
                    }
                }
            }
        }
    }

    /** A tap on the row at position or on its select button, as the bound listeners handle it. */
    fun onItemViewClick(position: Int, threadViewHolder: RecyclerView.ViewHolder) {
        // Does nothing for a placeholder or an item without a thread id. The holder must be a
        // ThreadViewHolder, or the cast throws.
        getItem(position)?.threadId?.toInt()?.let { handleThreadItemClick(it, threadViewHolder as ThreadViewHolder) }
    }

    // Lets the selector toggle the thread, then refreshes the row with the reported checked state
    private fun handleThreadItemClick(threadId: Int, threadViewHolder: ThreadViewHolder) {
        // The callback reads selectionEnabled and canDeselect when it fires, not at tap time.
        mSelector?.onItemSelected(
            context,
            threadId,
            { checked: Boolean ->
                mSelector?.let { selector ->
                    threadViewHolder.setCheckedBackground(
                        selector.selectionEnabled.get(),
                        checked,
                        selector.canDeselect
                    )
                }
            },
            false
        )
    }

    /**
     * Every position gives the fast scroller the same label, so its bubble text never changes
     * while dragging.
     */
    override fun getSectionText(position: Int): String {
        return "#"
    }

    /**
     * The platform section indexing reports no sections: both lookups return -1 and getSections
     * returns null.
     */
    override fun getSectionForPosition(position: Int): Int {
        return -1
    }

    override fun getPositionForSection(sectionIndex: Int): Int {
        return -1
    }

    override fun getSections(): Array<Any?>? {
        return null
    }
}
