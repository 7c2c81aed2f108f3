/*
 * Watches the message list's scrolling to drive the activity's scroll-dependent state. Each scroll
 * event updates the show-last-item flag, may mark the conversation read or request more messages,
 * and refreshes the date header. When scrolling comes to rest, the header is updated again if a
 * date separator sits at the examined position. All positions come from the list's
 * LinearLayoutManager.
 */
package com.dormeren.smartms.messaging.activity

import android.util.Pair

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

internal class MessageScrollListener(
    private val view: RecyclerView,
    private val activity: BaseMessageActivity
) : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        // Only the idle state is handled, so this separator check runs once each time a drag or
        // fling ends.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            val layoutManager = view.layoutManager as LinearLayoutManager
            val firstVisiblePosition = layoutManager.findLastVisibleItemPosition()
            // The adapter is nullable, and a null adapter compares as not true, which skips the
            // header update.
            if (activity.mMessagePagedAdapter?.isDateSeparator(firstVisiblePosition) == true)
                activity.handleDateHeader(firstVisiblePosition, false)
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val layoutManager = view.layoutManager as LinearLayoutManager
        // firstVisiblePosition holds findLastVisibleItemPosition and lastVisiblePosition holds
        // findFirstVisibleItemPosition, and the checks below use them as they are.
        val firstVisiblePosition = layoutManager.findLastVisibleItemPosition()

        val lastVisiblePosition = layoutManager.findFirstVisibleItemPosition()

        val totalItem = layoutManager.itemCount
        // Example: with findFirstVisibleItemPosition at 5 and room to scroll in the positive
        // direction, the flag becomes true; at 2 it becomes false.
        if (lastVisiblePosition >= 3 && view.canScrollVertically(1)) {
            activity.mShowLastItemObservable.set(true)
        } else {
            activity.mShowLastItemObservable.set(false)
        }

        // This runs on every scroll event while position 0 is visible, so markConversationAsRead
        // can be called repeatedly.
        if (lastVisiblePosition == 0) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("BaseMessageActivity", "onScrolled"),
                "MESSAGE",
                "last item in the list is displayed -> send mark as read request"
            )
            activity.mViewModel.markConversationAsRead(activity)
        }

        // Loading runs only when the final adapter position is visible and the list cannot scroll
        // up any further; with 40 items, that is position 39.
        if (firstVisiblePosition == totalItem - 1 && !view.canScrollVertically(-1)) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("BaseMessageActivity", "onScrolled"),
                "MESSAGE",
                "ListView is scrolled up until achieve the first message - Execute Load more messages task for threadId = ${activity.mViewModel.getConversation()?.threadId}"
            )
            activity.loadMessages(false)
        }

        // The header receives the examined position and whether upward scrolling is still
        // possible, on every scroll event.
        activity.handleDateHeader(firstVisiblePosition, view.canScrollVertically(-1))
    }

}
