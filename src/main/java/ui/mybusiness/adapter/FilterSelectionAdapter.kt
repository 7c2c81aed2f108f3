package ui.mybusiness.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.mybusiness.widgets.FilterDate
import com.dormeren.smartms.ui.view.mybusiness.MyBusinessFilterItemView

/**
 * The options of a selection-list filter (MyBusinessSelectionListFilterView), one
 * MyBusinessFilterItemView row each. A row starts selected when its FilterDate is checked or its
 * value is among [selectedItems]; a tap toggles the row in multi-select mode and otherwise selects
 * that row alone (radio behaviour). The selected values are read back from [selectedValues].
 */
class FilterSelectionAdapter(
    private val items: ArrayList<FilterDate>,
    private val multiSelect: Boolean,
    selectedItems: Set<*>?
) : RecyclerView.Adapter<FilterSelectionAdapter.FilterItemHolder>() {

    /** The values of the selected rows, in the order they were selected. */
    @JvmField
    val selectedValues: MutableSet<Any?> = LinkedHashSet()

    init {
        for (item in items) {
            if (item.isChecked || selectedItems?.contains(item.value) == true) {
                // A single-select list keeps only the first selected row.
                if (multiSelect || selectedValues.isEmpty()) selectedValues.add(item.value)
            }
        }
    }

    class FilterItemHolder(val itemView2: MyBusinessFilterItemView) : RecyclerView.ViewHolder(itemView2)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterItemHolder {
        val view = MyBusinessFilterItemView(parent.context)
        view.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        return FilterItemHolder(view)
    }

    override fun onBindViewHolder(holder: FilterItemHolder, position: Int) {
        val item = items[position]
        holder.itemView2.setFilterItem(item)
        holder.itemView2.setChecked(selectedValues.contains(item.value))
        holder.itemView2.setOnClickListener {
            val index = holder.bindingAdapterPosition
            if (index != RecyclerView.NO_POSITION) onRowClicked(items[index].value)
        }
    }

    override fun getItemCount(): Int = items.size

    private fun onRowClicked(value: Any?) {
        if (multiSelect) {
            if (!selectedValues.remove(value)) selectedValues.add(value)
        } else {
            selectedValues.clear()
            selectedValues.add(value)
        }
        notifyDataSetChanged()
    }
}
