/*
 * Keeps the table's container views in step with changes to its row list. Each row is two children
 * of `widgetsContainer`: a group header view, then a vertical layout holding one view per column,
 * so row r has its header at index 2r. Inserts build and append these pairs and wire up their
 * click listeners, while removals delete pairs and renumber the headers that follow. Moves and
 * content changes are only logged. After each insert or removal, the primary button is shown only
 * if the adapter allows another row.
 */
package app.mybusiness.table

import android.util.Pair
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.ListUpdateCallback
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.mybusiness.form.widget.table.TableWidgetView
import com.dormeren.smartms.ui.view.mybusiness.TableWidget.TableWidgetGroupView

class TableRowUpdateCallback : ListUpdateCallback {

    val tableWidget: TableWidgetView

    constructor(tableWidget: TableWidgetView) {
        this.tableWidget = tableWidget
    }

    override fun onMoved(fromPosition: Int, toPosition: Int) {
        STWLoggerHelper.LOGGER.i(Pair.create("TableWidgetView", "ListUpdateCallback"), "MY_BUSINESSWIDGET",
            "onMoved ( fromPosition = " + fromPosition + ", toPosition = " + toPosition + ")")
    }

    /**
     * Builds `count` rows with ranks from `position` upward; `addView` appends each header and
     * cells pair at the end of the container.
     */
    override fun onInserted(position: Int, count: Int) {
        STWLoggerHelper.LOGGER.i(Pair.create("TableWidgetView", "ListUpdateCallback"), "MY_BUSINESSWIDGET",
            "onInserted ( position = " + position + ", count = " + count + ")")
        var _rank: Int = position
        for (i in 0 until count) {
            val rank = _rank
            STWLoggerHelper.LOGGER.i(Pair.create("TableWidgetView", "addRow"), "MY_BUSINESS",
                "add table row at Position = " + rank)
            val adapter: TableWidgetViewAdapter = tableWidget.adapter!! as TableWidgetViewAdapter
            val parent = tableWidget.widgetsContainer
            val groupView: TableWidgetGroupView = adapter.createGroupView(rank, false, parent)
            groupView.setCreationMode(
                (tableWidget.adapter!! as TableWidgetViewAdapter).creationMode,
                (tableWidget.adapter!! as TableWidgetViewAdapter).isEmptyTable
            )
            groupView.rank = rank
            // Header clicks use group mode 1 and the delete action uses the delete listener, both
            // bound to this row's group view.
            groupView.setOnClickListener(GroupClickListener(tableWidget, groupView, 1))
            groupView.setOnDeleteClickListener(GroupClickListener(groupView, tableWidget))
            parent.addView(groupView)
            // Each row is a header view followed by a hidden layout holding its cells
            val cellsLayout = LinearLayout(tableWidget.context)
            cellsLayout.orientation = LinearLayout.VERTICAL
            val columnCount = (tableWidget.adapter!! as TableWidgetViewAdapter).tableItem.columns.length()
            // Adds one cell view per column, e.g. 3 columns give 3 cells; cell clicks use icon
            // mode 3, which does nothing.
            for (column in 0 until columnCount) {
                val cellView = (tableWidget.adapter!! as TableWidgetViewAdapter).createWidgetView(rank, column, cellsLayout)
                cellView.setOnClickListener(IconClickListener(tableWidget, rank, column, 3))
                cellsLayout.addView(cellView)
                // The cells start hidden under the header view.
                cellsLayout.visibility = View.GONE
            }
            parent.addView(cellsLayout)
            // Updated after each row, so adding up to the row limit hides the button.
            val showButton = (tableWidget.adapter!! as TableWidgetViewAdapter).canAddRow()
            val buttonView: View = tableWidget.primaryButton
            if (showButton)
                buttonView.setVisibility(View.VISIBLE)
            else
                buttonView.setVisibility(View.GONE)
            _rank++
        }
    }

    /**
     * Repeats `count` times at the same position, because each removal shifts the next row into
     * that position.
     */
    override fun onRemoved(position: Int, count: Int) {
        STWLoggerHelper.LOGGER.i(Pair.create("TableWidgetView", "ListUpdateCallback"), "MY_BUSINESSWIDGET",
            "onRemoved ( position = " + position + ", count = " + count + ")")
        for (i in 0 until count) {
            STWLoggerHelper.LOGGER.i(Pair.create("TableWidgetView", "handleDeleteGroupViewClicked"),
                "MY_BUSINESSWIDGET", "Table widget delete row number " + position)
            // Each row occupies two children: the header view and its cells layout
            val childIndex = position * 2
            val parent = tableWidget.widgetsContainer
            // Removing twice at the same index takes the header and then its cells, e.g. position
            // 1 removes index 2, then the cells that moved down to 2.
            parent.removeViewAt(childIndex)
            parent.removeViewAt(childIndex)
            val showButton = (tableWidget.adapter!! as TableWidgetViewAdapter).canAddRow()
            val buttonView: View = tableWidget.primaryButton
            if (showButton)
                buttonView.setVisibility(View.VISIBLE)
            else
                buttonView.setVisibility(View.GONE)
            var rank = position
            // Renumbers every header from the removed position to the end, setting each rank to
            // its header index divided by 2.
            while (true) {
                val headerIndex = rank * 2
                if (headerIndex >= parent.childCount) {
                    break
                }
                val groupView = parent.getChildAt(headerIndex) as TableWidgetGroupView
                groupView.rank = rank
                if ((tableWidget.adapter!! as TableWidgetViewAdapter).isEmptyTable) {
                    // Empty tables show titles numbered from 1, so rank 0 is titled with "1".
                    groupView.setTitle(tableWidget.context.getString(2132018443, "" + (rank + 1)))
                }
                rank++
            }
        }
    }

    /**
     * Only logs; changed content does not rebuild the row views.
     */
    override fun onChanged(position: Int, count: Int, payload: Any?) {
        STWLoggerHelper.LOGGER.i(Pair.create("TableWidgetView", "ListUpdateCallback"), "MY_BUSINESSWIDGET",
            "onChanged ( position = " + position + ", count = " + count + ")")
    }
}
