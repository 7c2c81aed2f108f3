package ui.mybusiness.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.mybusiness.widgets.ItemClickCallback
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess
import com.dormeren.smartms.ui.view.mybusiness.MyBusinessProcessItemView

/**
 * The process list of one process tab (ProcessTabListFragment): one MyBusinessProcessItemView row
 * per process, bound as the sectioned process list binds its process rows; clicks and long clicks
 * go to [itemClickCallback]. The fragment's state collector replaces [items] with a copy of the
 * sorted list (copyList) and redraws.
 */
class ProcessByTabAdapter(
    private val itemClickCallback: ItemClickCallback?
) : RecyclerView.Adapter<ProcessByTabAdapter.ProcessHolder>() {

    @JvmField
    var items: List<STWProcess> = emptyList()

    /** The selected processes (the popup's select-all), checked when their rows are bound. */
    val selectedProcesses = HashSet<STWProcess>()

    /** True while the rows show their check marks (a selection was made). */
    var deleteMode = false

    class ProcessHolder(val processView: MyBusinessProcessItemView) : RecyclerView.ViewHolder(processView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProcessHolder {
        val view = MyBusinessProcessItemView(parent.context)
        view.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        return ProcessHolder(view)
    }

    override fun onBindViewHolder(holder: ProcessHolder, position: Int) {
        holder.processView.setMBProcessItem(items[position], selectedProcesses.contains(items[position]))
        holder.processView.setOnProcessItemClickListener(itemClickCallback)
        holder.processView.setDeleteMode(deleteMode)
    }

    override fun getItemCount(): Int = items.size

    companion object {
        /** A copy of the list, so later changes of the source do not reach the shown rows. */
        @JvmStatic
        fun copyList(list: List<STWProcess>?): List<STWProcess> = if (list == null) emptyList() else ArrayList(list)
    }
}
