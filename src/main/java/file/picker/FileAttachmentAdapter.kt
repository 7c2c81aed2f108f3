/*
 * Backs a RecyclerView grid of attached items, optionally followed by one trailing placeholder
 * cell. The items list holds the data, totalCount caps how many may be added, and emptyState
 * decides how the placeholder looks. getItemCount and onBindViewHolder both treat position
 * items.size as the placeholder. getTotalHeight uses the same count to size the grid.
 * clickListener must be set before holders are created, because each holder copies it when it is
 * built.
 */
package file.picker

import com.dormeren.smartms.R

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.util.UiHelpers
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.FileDataItem

class FileAttachmentAdapter(
    private val context: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var clickListener: ItemClickListener? = null
    var totalCount = 0

    internal val items: MutableList<FileDataItem> = ArrayList()
    private val inflater: LayoutInflater
    // 1: placeholder shows the files icon, 2: placeholder cell is disabled
    var emptyState = 2
    var spanCount = 2
    var maxLines = 1

    init {
        inflater = LayoutInflater.from(context)
    }

    override fun getItemCount(): Int {
        // No placeholder is added when the cap is reached or when emptyState is 2 and items exist.
        // For example, totalCount 3 with 3 items gives 3 cells, emptyState 2 with 2 items gives 2,
        // and emptyState 1 with 2 items under a cap of 5 gives 3. With no items, the count is
        // always 1.
        return if (isTotalReached() || (emptyState == 2 && items.size > 0)) {
            items.size
        } else items.size + 1
    }

    fun getTotalHeight(context: Context): Int {
        // Rounds the row count up. For example, 5 cells with spanCount 2 gives 2 + 1 = 3 rows.
        // spanCount must be positive, because zero throws ArithmeticException.
        val rowCount = if ((itemCount % spanCount) > 0)
            (itemCount / spanCount) + 1
        else
            itemCount / spanCount
        return rowCount * UiHelpers.getDimensionPixels(R.dimen.option_view_height, context)
    }

    internal fun getItem(position: Int): FileDataItem {
        return items[position]
    }

    internal fun isTotalReached(): Boolean {
        // A totalCount of 0 means there is no cap, so it never counts as reached.
        return totalCount == items.size && totalCount != 0
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // The cast holds only because onCreateViewHolder always builds an ItemViewHolder.
        val itemViewHolder = holder as ItemViewHolder
        val emptyPrimaryText = context.getString(R.string.library_nothing_to_preview)
        val emptySecondaryText = context.getString(R.string.library_nothing_to_preview)
        // Holders are recycled, so the default texts are written first and a bound item then
        // overwrites them.
        itemViewHolder.titleView.text = emptyPrimaryText
        itemViewHolder.subtitleView.text = emptySecondaryText
        itemViewHolder.titleView.maxLines = maxLines
        if (items.size > 0) {
            // Position items.size is the trailing placeholder cell.
            if (position != items.size) {
                val item = getItem(position)
                itemViewHolder.layout.isEnabled = true
                FileThumbnailBinder.bindFileItem(
                    itemViewHolder.icon,
                    itemViewHolder.titleView,
                    itemViewHolder.subtitleView,
                    item
                )
            } else {
                if (!isTotalReached()) {
                    itemViewHolder.icon.setImageResource(R.drawable.ic_files)
                    itemViewHolder.icon.setBackgroundResource(0)
                }
            }
        } else {

            // With no items, the single cell takes its look from emptyState. Values other than 1
            // and 2 keep the default texts and whatever icon the recycled view already had.
            when (emptyState) {
                1 -> {
                    itemViewHolder.icon.setImageResource(R.drawable.ic_files)
                    itemViewHolder.icon.setBackgroundResource(0)
                }
                2 -> {
                    itemViewHolder.layout.isEnabled = false
                    itemViewHolder.icon.setImageDrawable(null)
                    itemViewHolder.icon.setBackgroundResource(0)
                }
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // The listener is a field of the holder, set after construction.
        return ItemViewHolder(
            inflater.inflate(R.layout.view_item_attachment, parent, false)
        ).apply { listener = clickListener }
    }

}
