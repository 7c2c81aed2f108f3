/*
 * Shows a fixed list of conversations, diffed by thread id, whose rows toggle selection through an
 * optional AdapterSelector keyed by the conversation object itself. getItemViewType picks a thread
 * row for items with a conversation name and a bordered separator for the rest, and
 * onCreateViewHolder builds the matching holder. onBindViewHolder paints a thread row checked when
 * its conversation is in selectedConversations. It also sends taps on the row or its select button
 * to handleThreadItemClick, which lets the selector toggle the conversation and repaints the row
 * from the reported state. This class only reads selectedConversations and never changes it.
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
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.messaging.view.ThreadItemViewKt
import com.dormeren.smartms.messaging.viewholder.ThreadViewHolder
import com.dormeren.smartms.messaging.viewmodel.ThreadViewModel
import app.attachment2.DateSectionIndexer
import app.res.DrawableLoader
import com.l4digital.fastscroll.FastScroller
import app.contact.ui2.AdapterSelector

class SelectedPinConversationAdapter(
    val context: Context,
    val viewModel: ThreadViewModel,
    var mSelector: AdapterSelector? = null
) : ListAdapter<STWConversation, RecyclerView.ViewHolder>(CONVERSATION_COMPARATOR), FastScroller.SectionIndexer,
    SectionIndexer {

    /**
     * Membership is a HashSet lookup, so it depends on STWConversation's equals and hashCode, not
     * on threadId. A change to the set shows only when the row is bound again.
     */
    var selectedConversations: MutableSet<STWConversation> = HashSet()
    private var mSectionIndexer: DateSectionIndexer? = null
    private lateinit var mThreadItemView: ThreadItemViewKt

    companion object {
        private const val VIEW_TYPE_SEPARATOR = 1
        private const val VIEW_TYPE_Normal = 2

        /**
         * Rows match by threadId and are redrawn only when contentEquals reports a change.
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
        // An item whose conversationName is null is drawn as a separator.
        return when (getItem(position)?.conversationName != null) {
            true -> VIEW_TYPE_Normal
            false -> VIEW_TYPE_SEPARATOR
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        STWLoggerHelper.LOGGER.d(
            Pair.create("SelectedConversationAdapter", "onCreateViewHolder"),
            "SelectedConversation",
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
        if (conversation == null) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("SelectedConversationAdapter", "onBindViewHolder"),
                "SelectedConversation",
                "conversation is null"
            )
            return
        }
        /**
         * Only ThreadItemViewKt rows are bound; separators stay as created.
         */
        if (threadViewHolder.itemView is ThreadItemViewKt) {
            mThreadItemView = threadViewHolder.itemView as ThreadItemViewKt

            (threadViewHolder as ThreadViewHolder).apply {
                bind(getItem(position), viewModel, null, false)
                // The first checked state comes from selectedConversations, while later taps
                // repaint from what mSelector reports.
                if (selectedConversations.contains(conversation)) {
                    setCheckedBackground(true, true, true)
                } else {
                    setCheckedBackground(true, false, true)
                }

                // The listeners are reset on every bind, so a recycled holder always toggles its
                // current conversation, captured here together with this holder.
                mThreadItemView.threadDeleteItemSelectButton?.setOnClickListener {
                    handleThreadItemClick(conversation, this)
                }
                mThreadItemView.setOnClickListener {
                    handleThreadItemClick(conversation, this)
                }
            }
        }
    }

    // Lets the selector toggle the conversation, then refreshes the row with the reported checked state
    private fun handleThreadItemClick(mSTWConversation: STWConversation, threadViewHolder: ThreadViewHolder) {
        // With no selector a tap does nothing. The selection and deselect flags are read only when
        // the callback fires.
        mSelector?.onItemSelected(
            context,
            mSTWConversation,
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
     * Every position gives the fast scroller the same label.
     */
    override fun getSectionText(position: Int): String {
        return "#"
    }

    /**
     * No sections are reported: lookups return -1 and getSections returns null.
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
