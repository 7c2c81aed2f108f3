/*
 * Shows ChannelAccessoryItemData entries as rows of AccessoryItemView in a RecyclerView.
 * ListAdapter compares each submitted list with AccessoryDiffCallback. Each bind logs the item id,
 * then sets the row's name and checked state. It also attaches a click listener that passes that
 * item to the onItemClick lambda supplied by the owner.
 */
package app.dialog

import android.content.Context
import android.util.Pair
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import app.channel.ChannelAccessoryItemData
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.view.AccessoryItemView

class AccessoryAdapter(
        private val context: Context,
        private val onItemClick: (ChannelAccessoryItemData) -> Unit,
) : ListAdapter<ChannelAccessoryItemData, AccessoryItemViewHolder>(AccessoryDiffCallback) {

    /**
     * viewType is ignored, so every row is a fresh AccessoryItemView built with the adapter's
     * context rather than the parent's.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AccessoryItemViewHolder =
        AccessoryItemViewHolder(AccessoryItemView(context))

    override fun onBindViewHolder(holder: AccessoryItemViewHolder, position: Int) {
        val contact = getItem(position)

        STWLoggerHelper.LOGGER.d(
            Pair.create("ContactForAccessoryAdapter", "onBindViewHolder"),
            "ACCESSORIES",
            "itemId: ${contact.id}"
        )

        holder.accessoryView.updateContactName(contact.name)
        holder.accessoryView.setChecked(contact.isSelected)
        // The listener is replaced on every bind, so a recycled row always reports the item
        // currently at its position.
        holder.itemView.setOnClickListener { onItemClick(contact) }
    }
}
