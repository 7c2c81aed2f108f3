/*
 * Reacts to two user actions on the process form history screen. The message button opens the
 * process conversation in the view model's scope. Selecting a form section scrolls the history
 * list to the item the adapter recorded for that section. The listener reads everything through
 * the activity it holds, so the activity's view model, adapter and binding must already be set up
 * when these events arrive.
 */
package app.processform

import android.util.Pair
import androidx.recyclerview.widget.LinearLayoutManager
import listeners.HistoryModeListener
import androidx.lifecycle.viewModelScope
import app.process3.openProcessConversationCoroutine
import kotlinx.coroutines.launch
import app.mybusiness.widgets.SectionSelectedListener
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.mybusiness.activity.ProcessFormHistoryActivity

class ProcessHistorySwitchListener(activity: ProcessFormHistoryActivity) : HistoryModeListener,
    SectionSelectedListener {
    val activity = activity

    /**
     * The bottom bar's message button in history mode: opens the process's conversation, creating
     * it when needed (the history view model's openProcessConversationCoroutine, which nothing else
     * calls).
     */
    override fun onGotoProcessDetail() {
        val viewModel = activity.viewModel
        viewModel.viewModelScope.launch { openProcessConversationCoroutine(viewModel, activity) }
    }

    override fun onSectionSelected(position: Int) {
        val logger = STWLoggerHelper.LOGGER
        logger.i(
            Pair.create("ProcessFormHistoryActivity", "onSwitch"), "MY_BUSINESS",
            "onSwitch - position : " + position
        )
        // Nothing happens if the form or its blocks are null; a block with no entry in the
        // adapter's map only logs NO POSITION.
        activity.viewModel.processForm?.blocks?.get(position)?.let { block ->
            // maps the selected block to its position in the history list
            val item = activity.mAdapter?.blocksMap?.get(block.uuid)
            if (item != null) {
                val positionInAdapter = item.toInt()
                logger.i(
                    Pair.create("ProcessFormHistoryActivity", "onSwitch"), "MY_BUSINESS",
                    "onSwitch - positionInAdapter : " + positionInAdapter
                )
                (activity.binding.recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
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
