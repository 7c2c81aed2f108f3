package app.dialog

import androidx.recyclerview.widget.DiffUtil
import app.channel.ChannelAccessoryItemData

object AccessoryDiffCallback : DiffUtil.ItemCallback<ChannelAccessoryItemData>() {

        /**
         * Items are matched by their channel id, so a channel whose name or selection changes keeps its
         * row instead of being replaced.
         */
        override fun areItemsTheSame(
                oldItem: ChannelAccessoryItemData,
                newItem: ChannelAccessoryItemData
        ): Boolean = oldItem.id == newItem.id

        /**
         * Falls back to full equality, so any field change rebinds the row.
         */
        override fun areContentsTheSame(
                oldItem: ChannelAccessoryItemData,
                 newItem: ChannelAccessoryItemData
        ): Boolean = oldItem == newItem
}
