package form.widget

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dormeren.smartms.ui.view.mybusiness.TableWidget.TableWidgetGroupView

/**
 * After a row of the table was edited (TableWidgetCallback kind 0), scrolls the enclosing
 * RecyclerView to that row's group: the group's offset inside the RecyclerView is its top plus the
 * tops of its ancestors, and the scroll itself is posted so it runs after the current layout pass.
 */
class TableGroupScrollTask(private val owner: TableWidget, private val groupIndex: Int) : Runnable {
    override fun run() {
        val tableView = owner.mTableView
        val viewGroup = tableView.groupsContainer
        // Groups sit at even child indexes, so group 3 is child 6.
        val widgetGroupView = viewGroup.getChildAt(groupIndex * 2) as TableWidgetGroupView
        var posY = widgetGroupView.top
        var v: View = viewGroup
        while (v.javaClass != RecyclerView::class.java) {
            posY += v.top
            v = v.parent as View
        }
        val recyclerView = v as RecyclerView
        // Scrolls first, then expands the row only if it is collapsed, so a row that is already
        // open stays open.
        recyclerView.post {
            recyclerView.scrollBy(0, posY)
            if (!widgetGroupView.isExpanded) tableView.onGroupViewClicked(widgetGroupView)
        }
    }
}
