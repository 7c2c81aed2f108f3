/*
 * Pages STWConversation items into a RecyclerView. Items with a threadId show as ThreadItemViewKt
 * rows, and those without show as fixed-height divider rows. Each bind wires the row's click,
 * select-button and long-click listeners to threadItemClick and threadItemLongClick, passes
 * joinCallButtonClicked to the view, and binds the holder through ThreadViewHolder with the view
 * model. A shared ObservableBoolean, set by setAllowUserAvailability, holds one change callback
 * per bound holder. That callback rebinds its holder when the flag changes while the holder's view
 * is attached.
 */
package com.dormeren.smartms.messaging.adapter

import com.dormeren.smartms.R

import android.util.Pair
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.databinding.Observable
import androidx.databinding.ObservableBoolean
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.content.res.AppCompatResources
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.messaging.view.ThreadItemViewKt
import com.dormeren.smartms.messaging.viewholder.ThreadViewHolder
import com.dormeren.smartms.messaging.viewmodel.ThreadViewModel
import androidx.paging.PagingDataAdapter

private const val CLASS_NAME = "ThreadAdapter"

class ThreadAdapter(
    val viewModel: ThreadViewModel,
    joinButtonClicked: ((STWConversation?) -> Unit)? = null) :
    PagingDataAdapter<STWConversation, RecyclerView.ViewHolder>(differCallback) {

    /**
     * Receives the conversation captured at bind time, false, the row view, and the holder's
     * bindingAdapterPosition read at click time. Both the row and its select button call it.
     */
    var threadItemClick: ((conversation: STWConversation?, threadViewIsSelect: Boolean, threadItemView: ThreadItemViewKt, position: Int) -> Unit)? =
        null
    var threadItemLongClick: ((conversation: STWConversation?, threadViewIsSelect: Boolean, threadItemView: ThreadItemViewKt, position: Int) -> Unit)? =
        null
    /**
     * Never read directly during bind. Changing it fires every callback stored in
     * availabilityCallbacks.
     */
    private val mAllowUserAvailability = ObservableBoolean()
    /**
     * Keyed by holder, so each holder keeps at most one registration on mAllowUserAvailability.
     * The entry is swapped out each time that holder is bound.
     */
    private val availabilityCallbacks = HashMap<RecyclerView.ViewHolder, Observable.OnPropertyChangedCallback>()
    /**
     * Points only at the most recently bound row. The listeners use the captured holder instead.
     */
    private lateinit var mThreadItemView: ThreadItemViewKt


    var joinCallButtonClicked: ((STWConversation?) -> Unit)? = joinButtonClicked

    /**
     * A null item, such as a paging placeholder, and an item whose threadId is null both give a
     * separator.
     */
    override fun getItemViewType(position: Int): Int {
        return if (getItem(position)?.threadId != null) {
            VIEW_TYPE_Normal
        } else {
            VIEW_TYPE_SEPARATOR
        }
    }

    override fun onBindViewHolder(threadViewHolder: RecyclerView.ViewHolder, position: Int) {
        val conversation = getItem(position)
        // Separator holders fail this check, so they get no listeners, no binding and no
        // availability callback.
        if (threadViewHolder.itemView is ThreadItemViewKt) {
            STWLoggerHelper.LOGGER.i(
                Pair.create(CLASS_NAME, "onBindViewHolder"),
                "THREAD",
                "threadViewHolder.itemView is  threadItemViewKt"
            )
            //change to threadItemViewKt
            mThreadItemView = threadViewHolder.itemView as ThreadItemViewKt
            // The button is nullable. When it is absent, only the row listeners are set.
            mThreadItemView.threadDeleteItemSelectButton?.setOnClickListener {

                // The select button checks its own enabled state, whereas the row listener below
                // checks the row's itemView.
                if (!it.isEnabled) {
                    STWLoggerHelper.LOGGER.i(
                        Pair.create(CLASS_NAME, "onCheck"),
                        "THREAD",
                        "Check thread item view is pressed"
                    )
                    return@setOnClickListener
                }
                threadItemClick?.invoke(
                    conversation,
                    false,
                    threadViewHolder.itemView as ThreadItemViewKt,
                    threadViewHolder.bindingAdapterPosition
                )
            }
            mThreadItemView.setOnClickListener {

                if (!threadViewHolder.itemView.isEnabled) {
                    STWLoggerHelper.LOGGER.i(
                        Pair.create(CLASS_NAME, "onClick"),
                        "THREAD",
                        "Disabled thread item view is pressed"
                    )
                    return@setOnClickListener
                }
                threadItemClick?.invoke(
                    conversation,
                    false,
                    threadViewHolder.itemView as ThreadItemViewKt,
                    threadViewHolder.bindingAdapterPosition
                )
            }
            mThreadItemView.joinCallButtonClicked = joinCallButtonClicked

            // Returning true consumes the long press. With no callback set, false leaves the press
            // to the view's default handling.
            mThreadItemView.setOnLongClickListener {
                if (threadItemLongClick != null) {
                    threadItemLongClick?.invoke(
                        conversation,
                        false,
                        threadViewHolder.itemView as ThreadItemViewKt,
                        threadViewHolder.bindingAdapterPosition
                    )
                    true
                } else {
                    false
                }
            }

            (threadViewHolder as ThreadViewHolder).bind(
                getItem(threadViewHolder.bindingAdapterPosition),
                viewModel
            )
            // The holder's previous callback is replaced on every bind, so a recycled holder
            // keeps one callback that rebinds it.
            availabilityCallbacks.remove(threadViewHolder)?.let {
                mAllowUserAvailability.removeOnPropertyChangedCallback(it)
            }
            // When this fires, it reads the item at the holder's current bindingAdapterPosition.
            // So it binds whatever the holder shows at that moment, not the item from this bind.
            mAllowUserAvailability.addOnPropertyChangedCallback(object :
                Observable.OnPropertyChangedCallback() {
                override fun onPropertyChanged(
                    sender: Observable?,
                    propertyId: Int,
                ) {
                    // Nothing to do if the threadViewHolder is not attached to window
                    if (threadViewHolder.itemView.isAttachedToWindow)
                        (threadViewHolder as ThreadViewHolder).bind(
                            getItem(threadViewHolder.bindingAdapterPosition),
                            viewModel
                        )
                }
            }.also { availabilityCallbacks[threadViewHolder] = it })
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        var threadViewHolder: RecyclerView.ViewHolder

        STWLoggerHelper.LOGGER.d(
            Pair.create(CLASS_NAME, "onCreateViewHolder"),
            "THREAD",
            "viewType = " + viewType + " "
        )
        // Any view type other than VIEW_TYPE_Normal builds a separator row.
        if (viewType == VIEW_TYPE_Normal) {
            threadViewHolder = ThreadViewHolder(
                ThreadItemViewKt(parent.context)
            )
        } else {
            val separatorView = LinearLayout(parent.context)
            // The 50 is a raw pixel height, because LayoutParams sizes are given in pixels.
            val layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                50
            )

            separatorView.layoutParams = layoutParams
            separatorView.background = AppCompatResources.getDrawable(parent.context, R.drawable.ic_calendar_divider)
            threadViewHolder = SeparatorViewHolder(separatorView)
        }


        return threadViewHolder
    }

    /**
     * ObservableBoolean only notifies when the value actually changes. Setting true twice
     * therefore rebinds the attached rows once.
     */
    fun setAllowUserAvailability(allowUserAvailability: Boolean) {
        mAllowUserAvailability.set(allowUserAvailability)
    }

    inner class SeparatorViewHolder(view: View) : RecyclerView.ViewHolder(view)

    companion object {
        private const val VIEW_TYPE_Normal = 2
        private const val VIEW_TYPE_SEPARATOR = 1

        /**
         * Items are matched by threadId. Content equality is left to
         * STWConversation.contentEquals, and a true result there keeps the row without a rebind.
         */
        val differCallback = object : DiffUtil.ItemCallback<STWConversation>() {
            override fun areContentsTheSame(
                oldItem: STWConversation,
                newItem: STWConversation,
            ): Boolean {
                return oldItem.contentEquals(newItem)
            }

            override fun areItemsTheSame(oldItem: STWConversation, newItem: STWConversation): Boolean {
                // Two separators, whose threadId values are both null, compare as the same item.
                return oldItem.threadId == newItem.threadId
            }
        }
    }
}
