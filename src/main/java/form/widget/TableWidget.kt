package form.widget

import android.content.Context
import android.util.Pair
import android.widget.TableRow
import androidx.appcompat.app.AppCompatActivity
import app.mybusiness.table.TableWidgetViewAdapter
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.TableItem
import com.dormeren.smartms.mybusiness.form.widget.table.TableWidgetView
import org.json.JSONObject

/**
 * Form widget of a table field: a TableWidgetView with one collapsible group of widgets per row of
 * the item, the footer widgets and the add / delete buttons. The rows follow the item's
 * widgetsItemList; the preview screen's answer comes back through TableWidgetCallback kind 0.
 */
class TableWidget(context: Context, tableItem: TableItem) : ConditionalWidgetBase(context, tableItem) {

    lateinit var mTableView: TableWidgetView
    internal lateinit var mAdapter: TableWidgetViewAdapter

    /** The footer values, sent by the process form beside the rows (key "<uuid>-footer"). */
    fun getFooterData(): JSONObject? = (item as TableItem).extractFooterData()

    override fun createViews() {
        mTableView = TableWidgetView(context)
        // The view's listener leads the icon and group clicks back to this widget (its owner).
        mTableView.setOnClickListener(TableWidgetCallback(this, 0))
        // Rows may be added in edit mode only (canAddRow); the row widgets take the same mode.
        mAdapter = TableWidgetViewAdapter(context, item as TableItem, displayMode, displayMode, activity!!, processId.orEmpty())
        // Set before the rows are observed: the row observer dispatches to the view's list callback.
        mTableView.setAdapter(mAdapter)
    }

    override fun setupViews() {
        val params = TableRow.LayoutParams()
        params.column = 0
        params.span = item.columnSpan
        tableRow.addView(mTableView, params)
        rows.add(tableRow)
    }

    override fun attachEvents() {
        val host = activity
        if (host is AppCompatActivity) {
            val rowsObserver = TableWidgetCallback(this, 1)
            (item as TableItem).widgetsItemList.observe(host) { rowsObserver(it) }
        }
    }

    override fun setDefaultColors() {
    }

    /** The row widgets follow their own items; the table keeps whether rows may be added. */
    override fun onDisplayModeChanged(displayMode: Int) {
        mAdapter.creationMode = displayMode
    }

    override fun extractData2(): Any? = (item as TableItem).extractData()

    override fun setWidgetData(value: String?) {
        if (value.isNullOrEmpty()) {
            STWLoggerHelper.LOGGER.d(Pair.create("TableWidget", "setWidgetData"), MY_BUSINESSWIDGET, "No data for this widget.")
        } else {
            item.parseData(value, true)
        }
    }
}
