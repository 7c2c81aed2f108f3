package ui.mybusiness.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.filter.FilterSet
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.ProcessFilterData

/**
 * The rows of the process filter options views: one row per filter set, its name and, under it,
 * the filters it holds. A click on the row hands the set, its position and the list's mode to the
 * ProcessClickListener; a click on one of its filters removes that filter (FilterDataListener).
 */
class MultiModeAdapter(
    items: List<FilterSet>,
    val mode: Int,
    val processClickListener: ProcessClickListener?,
    val filterDataListener: FilterDataListener?
) : RecyclerView.Adapter<MultiModeAdapter.FilterSetHolder>() {

    /**
     * The sets shown, read back by the options views (getData, fillFilterParams); the filter
     * fragment replaces them with a copy after a selection and then notifies the change.
     */
    @JvmField
    var items: List<FilterSet> = ArrayList(items)

    class FilterSetHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.txt_option_name)
        val filters = LinearLayout(view.context).apply { orientation = LinearLayout.VERTICAL }

        init {
            (view as ViewGroup).addView(filters)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterSetHolder =
        FilterSetHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_filter_selection_full, parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: FilterSetHolder, position: Int) {
        val filterSet = items[position]
        holder.name.text = filterSet.name
        holder.itemView.setOnClickListener {
            processClickListener?.onProcessClick(filterSet, holder.bindingAdapterPosition, mode)
        }
        holder.filters.removeAllViews()
        for (filter in filterSet.filters) {
            val filterData = filter as? ProcessFilterData ?: continue
            // A priority or category filter holds its values in one list: one entry per value, as
            // ProcessFilterApplier takes out one value at a time.
            val values = (filterData.data as? List<*>)?.map { filterData.copy(data = it) } ?: listOf(filterData)
            for (valueData in values) {
                val entry = TextView(holder.itemView.context)
                entry.text = (valueData.data as? STWContact)?.displayName ?: valueData.data?.toString().orEmpty()
                entry.setOnClickListener { removeFilter(filterSet, valueData) }
                holder.filters.addView(entry)
            }
        }
    }

    private fun removeFilter(filterSet: FilterSet, filterData: ProcessFilterData) {
        filterSet.filters = filterSet.filters.filter { it != filterData }
        notifyItemChanged(items.indexOf(filterSet))
        filterDataListener?.onFilterChanged(filterData)
    }
}
