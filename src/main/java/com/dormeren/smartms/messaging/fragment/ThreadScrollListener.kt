/*
 * Keeps a RecyclerView scrolled to its first item when the adapter reports changes, but only while
 * the user is already at the top.
 */
package com.dormeren.smartms.messaging.fragment

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class ThreadScrollListener(
    private val linearLayoutManager: LinearLayoutManager,
    private val recyclerView: RecyclerView
) : RecyclerView.AdapterDataObserver() {

    override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
        val position = linearLayoutManager.findLastVisibleItemPosition()
        // A change scrolls back only when the last visible position is exactly 0, meaning just the
        // first row is on screen.
        if (position == 0) {
            recyclerView.layoutManager?.scrollToPosition(0)
        }
    }

    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
        val position = linearLayoutManager.findLastVisibleItemPosition()
        // Inserts use a looser test: a last visible position of 0 or 1, or -1 when no row is
        // visible, sends the list back to position 0.
        if (position < 2) {
            recyclerView.scrollToPosition(0)
        }
    }

}
