/*
 * Keeps the section strip in step with the form list. On each scroll it finds the last block whose
 * start position the first visible row has reached, then scrolls the strip to that block's index.
 */
package app.processform

import android.util.Pair
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.mybusiness.activity.ProcessFormActivity

class FormScrollListener(val recyclerView: RecyclerView, val activity: ProcessFormActivity) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        var target = 0
        val firstVisibleItem = (this.recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        // Last block whose start position has been reached
        for ((position, blockPosition) in activity.mAdapter.blocksMap.values.withIndex()) {
            // The last matching index in iteration order wins. With starts 0, 5, 12 and first
            // visible row 7, target ends at 1. An empty list reports -1, so target stays 0.
            if (firstVisibleItem >= blockPosition) {
                target = position
            }
        }
        STWLoggerHelper.LOGGER.d(Pair.create("ProcessFormActivity", "onScrolled"), "MY_BUSINESS", "firstVisibleItem : " + firstVisibleItem + ", target = " + target)
        activity.mBinding.activityProcessFormSections.setScrollXTo(target)
    }
}
