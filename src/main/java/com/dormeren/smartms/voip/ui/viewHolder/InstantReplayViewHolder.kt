/*
 * A plain holder for an InstantReplayItemView that adds no state or behaviour.
 */
package com.dormeren.smartms.voip.ui.viewHolder

import androidx.recyclerview.widget.RecyclerView

class InstantReplayViewHolder(instantReplayItemView: InstantReplayItemView) :
    RecyclerView.ViewHolder(instantReplayItemView) {
}
