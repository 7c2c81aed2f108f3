/*
 * Handles results for a TableWidget, and kind selects the handler. Kind 0 reads an Intent returned
 * from row editing, removes any deleted rows from the TableItem and posts a scroll to the edited
 * line. Any other kind receives the full new list of rows. It replaces the adapter's row list in
 * place and dispatches a DiffUtil diff against a snapshot of the old rows, so the adapter is
 * notified only of the rows that changed.
 */
package form.widget

import android.content.Intent
import android.util.Pair
import androidx.recyclerview.widget.DiffUtil
import app.mybusiness.table.ItemsDataDiffCallback
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.TableItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.WidgetItem

class TableWidgetCallback(val owner: TableWidget,
                          private val kind: Int) : Function1<Any?, Unit> {
    override fun invoke(obj: Any?) {
        when (kind) {
            0 -> {
                (obj as Intent?)?.run {
                    // A value of -1 means no line was edited, so no scroll is posted.
                    val editedLine: Int = getIntExtra("extraTableWidgetEditLine", -1)
                    val linesDeleted: Boolean = getBooleanExtra("extraTableWidgetLinesDeleted", false)
                    if (linesDeleted) {
                        val deletedIndexes = getIntegerArrayListExtra("extraTableDeletedLinesIndexes")
                        if (deletedIndexes != null) {
                            (owner.item as TableItem).removeRows(deletedIndexes)
                        }
                    }
                    if (editedLine != -1) {
                        // Posting runs the scroll later on the view's message queue rather than
                        // during this callback.
                        owner.mTableView.post(TableGroupScrollTask(owner, editedLine))
                    }
                }
            }
            else -> {
                val rowItems = obj as ArrayList<ArrayList<WidgetItem>>
                STWLoggerHelper.LOGGER.i(Pair.create("TableWidget", "initEvents"), "MY_BUSINESS",
                        "observer : table rows count = " + rowItems.size)
                val adapter = owner.mAdapter
                val oldList = adapter.rowItems
                // The snapshot must be taken before clear(), because oldList is the adapter's live
                // list; without it the diff would compare the new rows with themselves and report
                // no changes.
                val newList = oldList.toList()
                oldList.clear()
                oldList.addAll(rowItems)
                DiffUtil.calculateDiff(
                        ItemsDataDiffCallback(newList, rowItems)
                ).dispatchUpdatesTo(adapter.adapter!!)
            }
        }
    }
}
