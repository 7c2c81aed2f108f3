package com.dormeren.smartms.messaging.activity

import android.util.Pair

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.messaging.adapter.MessagePagedAdapter

/**
 * Refreshes neighbouring rows when items are inserted or removed and decides whether to scroll to
 * the newest message.
 */
internal class MessageItemsObserver(
    private val adapter: MessagePagedAdapter,
    private val activity: BaseMessageActivity
) : RecyclerView.AdapterDataObserver() {

    override fun onItemRangeInserted(
        positionStart: Int,
        itemCount: Int
    ) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("BaseMessageActivity", "onItemRangeInserted"),
            "MESSAGE",
            "new items inserted from position  : $positionStart"
        )
        // Rebinds the row just before the insertion and the first inserted one, so row decorations
        // that depend on a neighbour stay correct; with positionStart 0, the first two rows.
        adapter.notifyItemRangeChanged(maxOf(positionStart - 1, 0), 2)

        val llmanager =
            activity.mBinding.recyclerView.layoutManager as LinearLayoutManager

        STWLoggerHelper.LOGGER.d(
            Pair.create("BaseMessageActivity", "onItemRangeInserted"),
            "MESSAGE",
            "newMessageSent = ${activity.newMessageSent} -- newMessageReceived = ${activity.newMessageReceived}"
        )
        // A sent message always scrolls to the end; a received one, or newer rows of a page stored
        // from the server (inserted at position 0), do so only while the view is already showing
        // position 0.
        if (activity.newMessageSent ||
                    ((activity.newMessageReceived || positionStart == 0) && llmanager.findFirstVisibleItemPosition() == 0)
        ) {
            activity.scrollToEnd()
        }

        // Both flags are cleared after every insertion, so each flag applies to one insertion
        // batch only.
        activity.newMessageSent = false
        activity.newMessageReceived = false
    }

    override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
        super.onItemRangeRemoved(positionStart, itemCount)
        STWLoggerHelper.LOGGER.d(
            Pair.create("BaseMessageActivity", "onItemRangeRemoved"),
            "MESSAGE",
            "positionStart =  $positionStart - itemCount =  $itemCount "
        )
        // Rebinds the two rows following the removed range start so their neighbour-dependent
        // display is recomputed.
        adapter.notifyItemRangeChanged(positionStart + 1, 2)
    }
}
