package app.processform

import android.util.Pair
import androidx.recyclerview.widget.LinearLayoutManager
import app.processform.ProcessHistoryListener
import app.mybusiness.widgets.SectionSelectedListener
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.mybusiness.activity.ProcessFormHistoryActivity

class ProcessHistorySwitchListener(activity: ProcessFormHistoryActivity) : ProcessHistoryListener,
    SectionSelectedListener {
    val activity = activity

    /**
     * Called when a section is picked; scrolls the history list to the first row of that block.
     */
    override fun onSectionSelected(position: Int) {
        val logger = STWLoggerHelper.LOGGER
        logger.i(
            Pair.create("ProcessFormHistoryActivity", "onSwitch"), "MY_BUSINESS",
            "onSwitch - position : " + position
        )
        // The position is an index into the form's blocks; a null form or blocks list skips the
        // scroll, but an out-of-range index throws.
        activity.mViewModel.processForm?.blocks?.get(position)?.let { block ->
            // maps the selected block to its position in the history list
            val item = activity.mAdapter.getBlockPositions()[block.getUuid()]
            // Blocks missing from the adapter's position map are only logged and the list is left
            // where it is.
            if (item != null) {
                val positionInAdapter = item.toInt()
                logger.i(
                    Pair.create("ProcessFormHistoryActivity", "onSwitch"), "MY_BUSINESS",
                    "onSwitch - positionInAdapter : " + positionInAdapter
                )
                (activity.mBinding.recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
                    positionInAdapter,
                    0
                )
            } else {
                logger.i(
                    Pair.create("ProcessFormHistoryActivity", "onSwitch"), "MY_BUSINESS",
                    "onSwitch - positionInAdapter : " + "NO POSITION"
                )
            }
        }
    }
}
