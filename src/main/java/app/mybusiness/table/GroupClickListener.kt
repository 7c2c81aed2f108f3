/*
 * Handles clicks on a table row's header view: modes 0 and 1 pass the click to the table, and any
 * other mode deletes the row. The second constructor always builds the delete listener.
 */
package app.mybusiness.table

import android.view.View
import form.widget.TableWidgetCallback as MethodCallback
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.TableItem
import com.dormeren.smartms.mybusiness.form.widget.table.TableWidgetView
import com.dormeren.smartms.ui.view.mybusiness.TableWidget.TableWidgetGroupView
import form.widget.TableWidget

class GroupClickListener : View.OnClickListener {

    val mode: Int
    val tableWidget: TableWidgetView
    /**
     * Stored as a plain View and cast back to a group view only in the delete branch.
     */
    val groupView: View

    constructor(tableWidget: TableWidgetView, groupView: TableWidgetGroupView, mode: Int) {
        this.mode = mode
        this.tableWidget = tableWidget
        this.groupView = groupView
    }

    // Listener for the row's delete action
    constructor(groupView: TableWidgetGroupView, tableWidget: TableWidgetView) {
        this.mode = 2
        this.groupView = groupView
        this.tableWidget = tableWidget
    }

    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                // Modes 0 and 1 behave the same way.
                tableWidget.onGroupViewClicked(groupView)
            }
            1 -> {
                tableWidget.onGroupViewClicked(groupView)
            }
            else -> {
                // Uses the row's current rank, so renumbering after an earlier removal makes the
                // click delete the right row.
                val groupPos: Int = (groupView as TableWidgetGroupView).rank
                val methodCallback = tableWidget.listener
                // Nothing happens if the table has no listener.
                if (methodCallback != null) {
                    (((methodCallback as MethodCallback).owner as TableWidget).item as TableItem).removeRow(groupPos)
                }
            }
        }
    }
}
