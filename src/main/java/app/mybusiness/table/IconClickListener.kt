/*
 * Handles clicks on a table widget's icons. Mode 1 opens a preview screen for the table, mode 2
 * adds a row, and modes 0 and 3 and any other value do nothing. Both actions reach the form's
 * table model through the widget listener's owner and skip silently when there is no listener.
 */
package app.mybusiness.table

import android.content.Intent
import android.util.Pair
import android.view.View
import app.util.IntentUtil as ResultLauncherUtil
import form.widget.TableWidgetCallback as MethodCallback
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.TableItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.WidgetItem
import com.dormeren.smartms.mybusiness.form.widget.table.TableWidgetView
import com.dormeren.smartms.ui.activity.MyBusinessTableWidgetPreviewActivity
import form.widget.TableWidget
import form.widget.TableWidgetCallback
import org.json.JSONObject

class IconClickListener : View.OnClickListener {

    val tableWidget: TableWidgetView

    val mode: Int

    constructor(tableWidget: TableWidgetView, mode: Int) {
        this.mode = mode
        this.tableWidget = tableWidget
    }

    /**
     * `rank` and `pos` are not stored, so a listener built this way acts only on `mode`.
     */
    constructor(tableWidget: TableWidgetView, rank: Int, pos: Int, mode: Int) {
        this.mode = mode
        this.tableWidget = tableWidget
    }

    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                // no action for this mode
            }
            1 -> {
                STWLoggerHelper.LOGGER.i(Pair.create("TableWidgetView", "initView"), "MY_BUSINESSWIDGET",
                    "Table widget preview icon clicked")
                // The preview opens only when the table has a listener.
                val methodCallback = tableWidget.listener
                if (methodCallback != null) {
                    val formWidget = (methodCallback as MethodCallback).owner as TableWidget
                    val footerDataJsonObject = (formWidget.item as TableItem).extractFooterData()
                    // A missing footer becomes an empty JSON object, so the extra is never null.
                    val footerData = footerDataJsonObject?.toString() ?: JSONObject().toString()
                    // Throws if the form has no process id, so nothing is launched in that case.
                    val processUUID = formWidget.processId!!
                    val widgetItem: WidgetItem = formWidget.item
                    val displayMode = (widgetItem as TableItem).displayMode
                    // Reads the table's empty state and sends it as the preview's dynamic flag.
                    val isDynamic = formWidget.mAdapter.isEmptyTable
                    val intent = Intent(formWidget.context, MyBusinessTableWidgetPreviewActivity::class.java)
                    intent.putExtra("process_uuid", processUUID)
                    intent.putExtra("widget_uuid", widgetItem.uuid)
                    intent.putExtra("extraTableWidgetDisplayMode", displayMode)
                    intent.putExtra("extraTableWidgetFooterData", footerData)
                    intent.putExtra("extraTableWidgetIsDynamic", isDynamic)
                    // The result launcher is keyed by the widget's uuid, and results go to a
                    // TableWidgetCallback with mode 0; if no launcher is returned, the intent is
                    // not launched.
                    ResultLauncherUtil.registerActivityResultLauncher(
                        formWidget.activity, widgetItem.uuid,
                        TableWidgetCallback(formWidget, 0)
                    )?.launch(intent)
                }
            }
            2 -> {
                STWLoggerHelper.LOGGER.i(Pair.create("TableWidgetView", "initView"), "MY_BUSINESSWIDGET",
                    "Table widget add row icon clicked")
                // Adds a row to the table model; the new row's views are built later by the list
                // update callback.
                val methodCallback = tableWidget.listener
                if (methodCallback != null) {
                    (((methodCallback as MethodCallback).owner as TableWidget).item as TableItem).addRow()
                }
            }
            else -> {
                // no action for this mode
            }
        }
    }
}
