/*
 * Binds a list of push-to-talk bursts, any of which may be null, to rows built as
 * InstantReplayItemView in code instead of inflated from a parent. Each row gets the burst and the
 * optional start, pause and seek callbacks. Only the row at position 0 is told to start playing by
 * itself, and only while needPlay is true.
 */
package com.dormeren.smartms.voip.ui.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api_ktx.call.STWLastPTTBurst
import com.dormeren.smartms.voip.ui.viewHolder.InstantReplayItemView
import com.dormeren.smartms.voip.ui.viewHolder.InstantReplayViewHolder

class InstantReplayDetailAdapter(
        private val data: List<STWLastPTTBurst?>,
        private val instantReplayViewStartClicked: ((STWLastPTTBurst) -> Unit)? = null,
        private val instantReplayViewPauseClicked: ((STWLastPTTBurst) -> Unit)? = null,
        private val instantReplayViewSeekClicked: ((STWLastPTTBurst, Int) -> Unit)? = null
) : RecyclerView.Adapter<InstantReplayViewHolder>() {
    /**
     * Autoplay switch for the first row, read on every bind, so clearing it stops the first row
     * from auto-starting when it is rebound.
     */
    var needPlay = true
    override fun getItemCount(): Int {
        return data.size
    }


    override fun onBindViewHolder(holder: InstantReplayViewHolder, position: Int) {
        val data = data[position]
        // A null entry skips binding, so the row keeps whatever the view already showed.
        data?.run {
            //check if the viewholder is in the first adapter position
            //so the audio player can automatically play audio
            (holder.itemView as InstantReplayItemView)
                .setLastPTTBurst(this, position == 0 && needPlay, instantReplayViewStartClicked,
                    instantReplayViewPauseClicked, instantReplayViewSeekClicked)
        }
    }


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): InstantReplayViewHolder {
        return InstantReplayViewHolder(
            InstantReplayItemView(MainApplication.context)
        )
    }
}
