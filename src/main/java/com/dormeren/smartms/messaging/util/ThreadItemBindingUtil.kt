package com.dormeren.smartms.messaging.util

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dormeren.smartms.R
import com.dormeren.smartms.ui.view.BadgerView

/**
 * Binding adapters of the thread list row (ThreadItemBinding2): the unread background, the unread
 * badge and the selection state of the row's icon.
 */

/**
 * A row with unread messages gets the unread background, any other the normal one (as the older
 * ui.view.thread.ThreadItemView.setUnreadCount did); the binding reruns it when the conversation id
 * or subtype changes too, so a recycled row never keeps another conversation's background.
 */
fun unreadCountBackground(view: ConstraintLayout, conversationId: Int, conversationSubType: Int, unreadCount: Int) {
    view.setBackgroundResource(
        if (unreadCount > 0) R.drawable.selector_thread_item_unread_bg else R.drawable.selector_thread_item_normal_bg
    )
}

/** The unread badge shows the conversation's unread count (hidden at 0, "+99" above 99). */
fun setUnreadCount(view: BadgerView, count: Int) {
    view.setCount(count)
}

/** The icon takes the selected state (its drawable's selected look) while the row is in the selection list. */
fun setBackground(view: AppCompatImageView, selected: Boolean) {
    view.isSelected = selected
}
