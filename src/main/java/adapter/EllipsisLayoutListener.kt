/*
 * Runs after a history row has been laid out and decides whether its subtitle shows. When the
 * title's last line is cut off with an ellipsis and a list of names exists, the subtitle becomes
 * visible and gets a click handler. When the title is not cut off, the subtitle is hidden and its
 * handler is removed.
 */
package adapter

import android.text.Layout
import android.view.View
import android.view.ViewTreeObserver
import app.voip.click.VoipActionClickListener

class EllipsisLayoutListener(
    private val holder: DayItemViewHolder,
    private val items: ArrayList<String>?,
    private val adapter: HistoryProcessRecyclerViewAdapter,
    private val serverDate : String
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        val layout: Layout = holder.titleText.layout
        val lines = layout.lineCount
        // Before the text is laid out, the line count is 0 and nothing is changed.
        if (lines > 0) {
            // Check if the last line of text is ellipsized
            val ellipsisCount = layout.getEllipsisCount(lines - 1)
            if (ellipsisCount > 0) {
                // With a null list, the subtitle keeps whatever visibility and handler it already
                // had.
                items?.let {
                    // The item data is ellipsized, so provide an alternate action as needed
                    holder.subtitleText.visibility = View.VISIBLE
                    holder.subtitleText.setOnClickListener(
                        VoipActionClickListener(
                            adapter,
                            serverDate,
                            3,
                            it
                        )
                    )
                }
            } else {
                holder.subtitleText.visibility = View.GONE
                holder.subtitleText.setOnClickListener(null)
            }
        }
    }
}
