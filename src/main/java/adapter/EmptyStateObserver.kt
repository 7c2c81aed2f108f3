/*
 * Switches an MBRecyclerView between its loading, empty and list views as adapter data changes.
 * Construction shows only the loading layout; each onChanged call then shows the list when the
 * adapter has items, otherwise the empty-state message.
 */
package adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

import com.dormeren.smartms.mybusiness.view.MBRecyclerView

class EmptyStateObserver(
    private val recyclerView: MBRecyclerView,
    private val message: String?
) : RecyclerView.AdapterDataObserver() {

    init {
        recyclerView.emptyTextView.visibility = View.GONE
        recyclerView.loadingLayout.visibility = View.VISIBLE
        recyclerView.recyclerView.visibility = View.GONE
    }

    override fun onChanged() {
        super.onChanged()
        val adapter = recyclerView.recyclerView.adapter
        if (adapter != null && adapter.itemCount == 0) {
            recyclerView.showEmptyState(message)
        } else if (adapter != null) {
            recyclerView.loadingLayout.visibility = View.GONE
            recyclerView.emptyTextView.visibility = View.GONE
            recyclerView.recyclerView.visibility = View.VISIBLE
        } else {
            // A missing adapter gets the same empty state as one with zero items.
            recyclerView.showEmptyState(message)
        }
    }
}
