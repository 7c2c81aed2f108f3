/*
 * Both checks require the same view type and equal payloads, so once DiffUtil matches two items it
 * never reports their contents as changed.
 */
package giphy.ui.grid

import androidx.recyclerview.widget.DiffUtil

class ItemDiffCallback : DiffUtil.ItemCallback<GridItem>() {
    override fun areItemsTheSame(oldItem: GridItem, newItem: GridItem): Boolean {
        return (oldItem.viewType === newItem.viewType
                && oldItem.payload == newItem.payload)
    }

    override fun areContentsTheSame(oldItem: GridItem, newItem: GridItem): Boolean {
        return (oldItem.viewType === newItem.viewType
                && oldItem.payload == newItem.payload)
    }
}
