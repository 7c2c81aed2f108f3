/*
 * Sets up the instant replay detail list once the burst items are known. It hides the sending
 * progress bar and builds an InstantReplayDetailAdapter over the items, with
 * InstantReplayPlaybackAction variants 0 and 1 and ActionDispatcher variant 6. It stores the
 * adapter on the fragment and attaches it to the RecyclerView.
 */
package app.settings

import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ActionDispatcher
import com.dormeren.smartms.voip.ui.adapter.InstantReplayDetailAdapter
import com.dormeren.smartms.lib.core.api_ktx.call.STWLastPTTBurst

class InstantReplayAdapterSetup(val fragment: InstantReplayDetailFragment, val items: List<STWLastPTTBurst?>) {

    fun setup() {

        (fragment.binding.sendingProgress as ProgressBar).visibility = View.GONE

        val instantReplayDetailList = fragment.binding.instantReplayDetailList as RecyclerView

        val adapter = InstantReplayDetailAdapter(items,
            InstantReplayPlaybackAction(fragment, 0),
            InstantReplayPlaybackAction(fragment, 1),
            ActionDispatcher(fragment, 6) as (STWLastPTTBurst, Int) -> Unit
        )
        fragment.adapter = adapter
        // needPlay starts from the view model's visible flag, and the cast throws if that value is
        // null.
        adapter.needPlay = fragment.instantReplayViewModel.visible.value as Boolean

        instantReplayDetailList.adapter = fragment.adapter
    }
}
