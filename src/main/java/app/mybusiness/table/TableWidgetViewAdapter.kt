/*
 * Turns a TableItem into Android views for a table form field. The init block copies the item's
 * row items, footer items, maximum row count and creation mode. Callers then build one
 * TableWidgetGroupView per row with createGroupView and one TableLayout per field with
 * createWidgetView. createWidget maps each WidgetItem subtype to its widget class, and
 * createTableLayout wraps a widget's row views in a full-width table. createGroupView must run for
 * a row index before createWidgetView uses that index, because it creates the createdWidgets slot
 * that the row's widgets are appended to.
 */
package app.mybusiness.table

import android.app.Activity
import android.content.Context
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TableLayout
import android.widget.TableRow
import androidx.recyclerview.widget.ListUpdateCallback
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.BarcodeItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.CurrencyItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.DateTimeItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.EmailItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.NFCItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.NotSupportedItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.NumberItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.PhoneNumberItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.QRCodeItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.SelectorItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.SignatureItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.TableItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.TextItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.UploadFileItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.UrlItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.WidgetItem
import com.dormeren.smartms.ui.view.mybusiness.TableWidget.TableWidgetGroupView
import form.widget.BaseWidget
import form.widget.BarcodeWidget
import form.widget.CurrencyWidget
import form.widget.DateTimeWidget
import form.widget.EmailFieldWidget
import form.widget.NfcWidget
import form.widget.NotSupportedWidget
import form.widget.NumberWidget
import form.widget.PhoneNumberWidget
import form.widget.QRCodeWidget
import form.widget.SelectorWidget
import form.widget.SignatureWidget
import form.widget.TextWidget
import form.widget.UploadFileWidget
import form.widget.UrlWidget

internal class TableWidgetViewAdapter(
    val mContext: Context,
    val tableItem: TableItem,
    _creationMode: Int,
    val widgetFlags: Int,
    val activity: Activity,
    val processUUID: String
) : WidgetAdapter {

    private val rowTitles = tableItem.rows
    /**
     * The starting value of 3 is always replaced by tableItem.maxRows in init, where 0 means the
     * row count is unlimited.
     */
    private var maxRows = 3

    // COMMUNICATION
    var adapter: ListUpdateCallback? = null

    // DATA
    internal val rowItems = arrayListOf<ArrayList<WidgetItem>>()
    var footerItems = arrayListOf<WidgetItem>()
    val widgets = arrayListOf<ArrayList<WidgetItem>>()

    /**
     * Always overwritten with the constructor's _creationMode in init; canAddRow only allows new
     * rows when the value is 1.
     */
    var creationMode = 2

    // VIEWS
    val createdWidgets = ArrayList<ArrayList<BaseWidget>>()

    /**
     * True only when there are no row titles and the row count is unlimited; for example, null
     * rows with maxRows 0 gives true, while null rows with maxRows 5 gives false.
     */
    val isEmptyTable: Boolean
        get() = (rowTitles.isNullOrEmpty()) && maxRows == 0

    init {
        maxRows = tableItem.maxRows // 0 means no max
        rowItems.clear()
        // When the item list's value is null, rowItems stays empty rather than failing, and the
        // table starts with no rows.
        val widgetItemList = tableItem.widgetsItemList.value
        if (widgetItemList != null) {
            rowItems.addAll(widgetItemList)
        }
        // A null footer list falls back to a fresh empty list, so footerItems is never null.
        footerItems = tableItem.footerItemList ?: arrayListOf<WidgetItem>()
        creationMode = _creationMode
    }

    /**
     * Rows can be added only in creation mode 1 and only while under the limit; with maxRows 3,
     * three existing rows give false, while maxRows 0 never blocks.
     */
    internal fun canAddRow(): Boolean {
        return (creationMode == 1) &&
                (maxRows == 0 || rowItems.size < maxRows)
    }

    fun createGroupView(rowIndex: Int, isExpanded: Boolean, parent: ViewGroup): TableWidgetGroupView {
        val groupView = TableWidgetGroupView(mContext)
        groupView.setCreationMode(creationMode, isEmptyTable)
        // Generated titles are used whenever the table is empty or has no titles; otherwise
        // rowTitles is indexed directly, so rowIndex must be below its size.
        if (isEmptyTable || rowTitles == null || rowTitles.isEmpty()) {
            // Formats the string resource with the one-based row number, so rowIndex 0 passes "1".
            val title = mContext.getString(2132018443, (rowIndex + 1).toString())
            groupView.setTitle(title)
        } else {
            val title = rowTitles[rowIndex]
            groupView.setTitle(title)
        }
        groupView.setExpanded(isExpanded)
        // Inserts a fresh widget list at rowIndex and shifts any later rows' lists up by one, so
        // rowIndex must not exceed the current size of createdWidgets.
        createdWidgets.add(rowIndex, arrayListOf())
        return groupView
    }

    /**
     * Picks the widget class from the item's runtime type; the branches return at once, so the
     * first matching type wins.
     */
    fun createWidget(widgetItem: WidgetItem): BaseWidget {
        when (widgetItem) {
            is TextItem -> {
                STWLoggerHelper.LOGGER.d(Pair.create("TableWidgetViewAdapter", "createWidget"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_TEXT_KEY | FIELDS_TYPE_TEXTAREA_KEY")
                return TextWidget(mContext, widgetItem)
            }
            is NumberItem -> {
                STWLoggerHelper.LOGGER.d(Pair.create("TableWidgetViewAdapter", "createWidget"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_NUMBER_KEY")
                return NumberWidget(mContext, widgetItem)
            }
            is PhoneNumberItem -> {
                STWLoggerHelper.LOGGER.d(Pair.create("TableWidgetViewAdapter", "createWidget"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_PHONENUMBER_KEY")
                return PhoneNumberWidget(mContext, widgetItem)
            }
            is EmailItem -> {
                STWLoggerHelper.LOGGER.d(Pair.create("TableWidgetViewAdapter", "createWidget"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_EMAIL_KEY")
                return EmailFieldWidget(mContext, widgetItem)
            }
            is UrlItem -> {
                STWLoggerHelper.LOGGER.d(Pair.create("TableWidgetViewAdapter", "createWidget"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_URL_KEY")
                return UrlWidget(mContext, widgetItem)
            }
            is DateTimeItem -> {
                STWLoggerHelper.LOGGER.d(Pair.create("TableWidgetViewAdapter", "createWidget"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_DATE_KEY")
                return DateTimeWidget(mContext, widgetItem)
            }
            is CurrencyItem -> {
                STWLoggerHelper.LOGGER.d(Pair.create("TableWidgetViewAdapter", "createWidget"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_CURRENCY_KEY")
                return CurrencyWidget(mContext, widgetItem)
            }
            is SelectorItem -> {
                STWLoggerHelper.LOGGER.d(Pair.create("TableWidgetViewAdapter", "createWidget"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_SELECTOR_KEY")
                return SelectorWidget(mContext, widgetItem)
            }
            is BarcodeItem -> {
                STWLoggerHelper.LOGGER.d(Pair.create("TableWidgetViewAdapter", "createWidget"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_BARCODE_KEY")
                return BarcodeWidget(mContext, widgetItem)
            }
            is NFCItem -> {
                STWLoggerHelper.LOGGER.d(Pair.create("TableWidgetViewAdapter", "createWidget"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_NFC_KEY")
                return NfcWidget(mContext, widgetItem)
            }
            is UploadFileItem -> {
                STWLoggerHelper.LOGGER.d(Pair.create("TableWidgetViewAdapter", "createWidget"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_FILE_KEY")
                return UploadFileWidget(mContext, widgetItem)
            }
            is SignatureItem -> {
                STWLoggerHelper.LOGGER.d(Pair.create("TableWidgetViewAdapter", "createWidget"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_SIGNATURE_KEY")
                return SignatureWidget(mContext, widgetItem)
            }
            is QRCodeItem -> {
                STWLoggerHelper.LOGGER.d(Pair.create("TableWidgetViewAdapter", "createWidget"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_QR_CODE_KEY")
                return QRCodeWidget(mContext, widgetItem)
            }
        }
        STWLoggerHelper.LOGGER.d(Pair.create("TableWidgetViewAdapter", "createWidget"), "MY_BUSINESS", "NotSupportedWidget widget type")
        // Any item that matches none of the branches above must be a NotSupportedItem, or this
        // cast throws ClassCastException.
        return NotSupportedWidget(mContext, widgetItem as NotSupportedItem)
    }

    /**
     * Builds the widget for field i of row rowIndex, records it under that row, and returns its
     * row views wrapped in a table; both indexes must be in range for rowItems.
     */
    fun createWidgetView(rowIndex: Int, i: Int, mainFrame: LinearLayout): TableLayout {
        val currentRowItems = rowItems[rowIndex]
        val currentWidgetItem = currentRowItems[i]

        val widget = createWidget(currentWidgetItem)
        // The process id and activity are attached before rebuild runs.
        widget.processId = processUUID
        widget.attachActivity(activity)

        // The widget must be of the class matching its item type
        when (currentWidgetItem.type) {
            "text", "textarea" -> widget as TextWidget
            "number" -> widget as NumberWidget
            "phonenumber" -> widget as PhoneNumberWidget
            "qrcode" -> widget as QRCodeWidget
        }
        widget.rebuild(widgetFlags)
        // Relies on createGroupView having already created the list at this index; otherwise the
        // lookup throws IndexOutOfBoundsException.
        createdWidgets[rowIndex].add(widget)
        // Passing a null type gives the 70-pixel left margin and no background colour.
        return createTableLayout(mContext, null, widget.rows)
    }

    companion object {

        /**
         * Wraps the given row views in a TableLayout that fills its parent's width and stretches
         * all of its columns.
         */
        fun createTableLayout(
            context: Context,
            type: String?,
            rows: ArrayList<View>
        ): TableLayout {
            val newTable = TableLayout(context)
            val layoutParams = TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Any non-empty type, such as "table", gives a 400-pixel left margin; a null or empty
            // type gives 70.
            val sideMargin = if (!type.isNullOrEmpty()) {
                400
            } else {
                70
            }

            // Only the left margin is set, and the top, right and bottom margins stay 0.
            layoutParams.setMargins(sideMargin, 0, 0, 0)
            newTable.layoutParams = layoutParams
            // The background colour is applied only for the exact type "table"; other non-empty
            // types get the wider margin but no background.
            if ("table" == type) {
                newTable.setBackgroundColor(androidx.core.content.ContextCompat.getColor(context, 2131099723))
            }
            newTable.isStretchAllColumns = true

            // Each row view is added in list order, and Android's addView throws
            // IllegalStateException if a view already has a parent, so these rows must not be
            // attached elsewhere.
            for (tr in rows) {
                newTable.addView(tr)
            }
            return newTable
        }
    }
}
