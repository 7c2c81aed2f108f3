/*
 * Models a form table whose cells are form widgets. It builds a grid of rows by columns from a
 * JSON definition, plus an optional footer of widgets, and publishes the grid through a state flow
 * exposed as LiveData. Each cell is created from its column's field definition, and number or
 * currency cells are wired to compute from operands in their own row. Outside observers can
 * subscribe to a column; the table then watches that column's cells and pushes the column sum to
 * them through publishSumUp. Validation, extraction and parsing walk the grid row by row as a JSON
 * array of per-row objects keyed by cell uuid, and the whole state round-trips through a Bundle
 * inside a Parcel.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.Pair
import androidx.lifecycle.asLiveData
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.calculate.CalculateObservable
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.calculate.CalculateObserver
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.WidgetResult.ResultStatus
import com.dormeren.smartms.lib.logger.Logger
import java.io.Serializable
import java.math.BigDecimal
import java.util.HashMap
import java.util.HashSet
import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Every grid change assigns a new outer list to the state flow instead of editing the held one,
 * because a state flow only emits when the new value is not equal to the current one.
 */
class TableItem : CalculateObservable {
    /**
     * Read from the definition and carried through the bundle; nothing else in this class reads
     * it.
     */
    lateinit var subType: String
        private set
    /**
     * One field definition per column; every cell in a column is built from the same object, and
     * column sums match cells to a column by that shared uuid.
     */
    lateinit var columns: JSONArray
        private set
    /**
     * Row count used at start only when no first-column labels exist; 0 (also the value when the
     * key is absent) means 3 rows.
     */
    var maxRows: Int = 0
        private set
    /**
     * First-column labels; when any are present they alone fix the initial row count, whatever
     * maxRows says.
     */
    lateinit var rows: ArrayList<String>
        private set
    /**
     * Taken from the firstColumn object and kept through the bundle; this class does not read it
     * otherwise.
     */
    var number: Boolean = false
        private set
    /**
     * Raw footer definitions; initializeData turns each entry into a widget in footerItemList.
     */
    var footer: JSONArray? = null
        private set
    /**
     * Field holder for parcelable or fragment recreation
     */
    private var dataJSONArray: JSONArray? = null
    /**
     * Should have 2 dimensions
     * List of rows, each rows have list of Widget items
     */
    private val _widgetsItemList =
        MutableStateFlow<ArrayList<ArrayList<WidgetItem>>>(ArrayList())
    /**
     * LiveData view of the grid; observers get each new outer list assigned to the state flow.
     */
    val widgetsItemList = _widgetsItemList.asLiveData()

    /**
     * Every iteration or insertion locks on the list itself; initializeData replaces it with a
     * fresh list only when a footer definition exists, so a table without one keeps this empty
     * list.
     */
    var footerItemList: ArrayList<WidgetItem>? = ArrayList()
    /**
     * Keyed by column uuid; each entry holds the observers that receive that column's sum from
     * publishSumUp, and a key here also makes createWidgetItem hook new cells of that column.
     */
    private val calculateSubscribers: HashMap<String?, HashSet<CalculateObserver>> = HashMap()

    /**
     * getString and getJSONArray throw JSONException when subType or columns is missing, while the
     * other keys are optional; initializeData runs last because it reads columns, rows, maxRows
     * and footer.
     */
    constructor(json: JSONObject, displayMode: Int, processUUID: String?)
            : super(json, displayMode, processUUID) {
        subType = json.getString(SUB_TYPE)
        columns = json.getJSONArray(COLUMNS)
        maxRows = json.optInt(MAX_ROWS)

        rows = ArrayList()
        // The label array is copied in order; a firstColumn object without rows leaves the list
        // empty, so maxRows decides the row count.
        val firstColumn = json.optJSONObject(FIRST_COLUMN)
        if (firstColumn != null) {
            number = firstColumn.optBoolean(NUMBER)
            firstColumn.optJSONArray(ROWS)?.let { rowsArray ->
                val size = rowsArray.length()
                for (i in 0 until size) {
                    val row = rowsArray.getString(i)
                    rows.add(row)
                }
            }
        }
        // Only a present footer key creates footer widgets; otherwise footer stays null and
        // initializeData skips the footer loop.
        if (json.has(FOOTER)) {
            footer = json.getJSONArray(FOOTER)
        }
        initializeData(displayMode)
    }

    /**
     * Rebuilds from the bundle written by writeToParcel; unlike the JSON constructor it builds no
     * rows, because readFromBundle takes the grid from the serialized list.
     */
    constructor(parcel: Parcel) : super(parcel) {
        val bundle = parcel.readBundle(classLoader)
        if (bundle != null) {
            readFromBundle(bundle)
        }
    }

    /**
     * Builds one cell or footer widget from a field definition: the type string picks the widget
     * class, the process uuid is set, and when an outside observer already watches this widget's
     * uuid as a column, the new widget is hooked so its changes refresh that column sum.
     */
    private fun createWidgetItem(
        fieldJson: JSONObject,
        displayMode: Int,
        processUUID: String?
    ): WidgetItem {
        val widgetType = fieldJson.optString("type")

        Logger.d(
            Pair.create(CLASS_NAME, "createWidget"),
            "MY_BUSINESSWIDGET",
            "Table cell, widget type = $widgetType"
        )

        if (widgetType.isNotEmpty()) {
            // Both "text" and "textarea" build a TextItem; any other unlisted type falls to
            // NotSupportedItem, so an unknown type never throws here.
            val item: ConditionalDisplayItem = when (widgetType) {
                "number" -> {
                    Logger.d(
                        Pair.create(CLASS_NAME, "createWidget"),
                        "MY_BUSINESS",
                        "create widget with type key = FIELDS_TYPE_NUMBER_KEY"
                    )
                    NumberItem(
                        fieldJson,
                        displayMode,
                        processUUID
                    )
                }
                "textarea" -> {
                    Logger.d(
                        Pair.create(CLASS_NAME, "createWidget"),
                        "MY_BUSINESS",
                        "create widget with type key = FIELDS_TYPE_TEXTAREA_KEY"
                    )
                    TextItem(
                        fieldJson,
                        displayMode,
                        processUUID
                    )
                }
                "qrcode" -> {
                    Logger.d(
                        Pair.create(CLASS_NAME, "createWidget"),
                        "MY_BUSINESS",
                        "create widget with type key = FIELDS_TYPE_QR_CODE_KEY"
                    )
                    QRCodeItem(
                        fieldJson,
                        displayMode,
                        processUUID
                    )
                }
                "barcode" -> {
                    Logger.d(
                        Pair.create(CLASS_NAME, "createWidget"),
                        "MY_BUSINESS",
                        "create widget with type key = FIELDS_TYPE_BARCODE_KEY"
                    )
                    BarcodeItem(
                        fieldJson,
                        displayMode,
                        processUUID
                    )
                }
                "phonenumber" -> {
                    Logger.d(
                        Pair.create(CLASS_NAME, "createWidget"),
                        "MY_BUSINESS",
                        "create widget with type key = FIELDS_TYPE_PHONENUMBER_KEY"
                    )
                    PhoneNumberItem(
                        fieldJson,
                        displayMode,
                        processUUID
                    )
                }
                "nfc" -> {
                    Logger.d(
                        Pair.create(CLASS_NAME, "createWidget"),
                        "MY_BUSINESS",
                        "create widget with type key = FIELDS_TYPE_NFC_KEY"
                    )
                    NFCItem(
                        fieldJson,
                        displayMode,
                        processUUID
                    )
                }
                "url" -> {
                    Logger.d(
                        Pair.create(CLASS_NAME, "createWidget"),
                        "MY_BUSINESS",
                        "create widget with type key = FIELDS_TYPE_URL_KEY"
                    )
                    UrlItem(
                        fieldJson,
                        displayMode,
                        processUUID
                    )
                }
                "date" -> {
                    Logger.d(
                        Pair.create(CLASS_NAME, "createWidget"),
                        "MY_BUSINESS",
                        "create widget with type key = FIELDS_TYPE_DATE_KEY"
                    )
                    DateTimeItem(
                        fieldJson,
                        displayMode,
                        processUUID
                    )
                }
                "file" -> {
                    Logger.d(
                        Pair.create(CLASS_NAME, "createWidget"),
                        "MY_BUSINESS",
                        "create widget with type key = FIELDS_TYPE_FILE_KEY"
                    )
                    UploadFileItem(
                        fieldJson,
                        displayMode,
                        processUUID
                    )
                }
                "text" -> {
                    Logger.d(
                        Pair.create(CLASS_NAME, "createWidget"),
                        "MY_BUSINESS",
                        "create widget with type key = FIELDS_TYPE_TEXT_KEY"
                    )
                    TextItem(
                        fieldJson,
                        displayMode,
                        processUUID
                    )
                }
                "email" -> {
                    Logger.d(
                        Pair.create(CLASS_NAME, "createWidget"),
                        "MY_BUSINESS",
                        "create widget with type key = FIELDS_TYPE_EMAIL_KEY"
                    )
                    EmailItem(
                        fieldJson,
                        displayMode,
                        processUUID
                    )
                }
                "currency" -> {
                    Logger.d(
                        Pair.create(CLASS_NAME, "createWidget"),
                        "MY_BUSINESS",
                        "create widget with type key = FIELDS_TYPE_CURRENCY_KEY"
                    )
                    CurrencyItem(
                        fieldJson,
                        displayMode,
                        processUUID
                    )
                }
                "signature" -> {
                    Logger.d(
                        Pair.create(CLASS_NAME, "createWidget"), "MY_BUSINESS",
                        "create widget with type key = FIELDS_TYPE_SIGNATURE_KEY"
                    )
                    SignatureItem(
                        fieldJson,
                        displayMode,
                        processUUID
                    )
                }
                "selector" -> {
                    Logger.d(
                        Pair.create(CLASS_NAME, "createWidget"), "MY_BUSINESS",
                        "create widget with type key = FIELDS_TYPE_SELECTOR_KEY"
                    )
                    SelectorItem(
                        fieldJson,
                        displayMode,
                        processUUID
                    )
                }
                else -> {
                    //We manage NotSupportFieldItem
                    NotSupportedItem(
                        fieldJson,
                        displayMode,
                        processUUID
                    )
                }
            }
            // Set again after construction so every built widget carries the table's process uuid.
            item.processUUID = processUUID
            // a column that is already summed up gets its new cells observed too
            if (calculateSubscribers[item.uuid] != null) {
                (item as CalculateObservable).registerSubscriber(
                    true, null,
                    object : CalculateObserver {
                        // The hook's only operand is the cell itself, flagged true, the same form
                        // registerOnColumn uses.
                        override fun getOperandList(): MutableList<Pair<String, Boolean>> {
                            val operandList: MutableList<Pair<String, Boolean>> =
                                ArrayList()
                            operandList.add(Pair.create(item.uuid, true))
                            return operandList
                        }

                        override fun initOperandList(
                            uuid: String,
                            value: String,
                            currencyType: String?
                        ) {
                            // Recomputes the column keyed by the uuid the cell reports and pushes
                            // the sum to that column's subscribers.
                            publishSumUp(uuid)
                        }

                        override fun onDataChanged(
                            widgetUUID: String, value: String,
                            currencyType: String?
                        ) {
                            publishSumUp(widgetUUID)
                        }
                    })
            }
            return item
        } else {
            // A definition with an empty or missing type returns a NotSupportedItem at once,
            // skipping the processUUID assignment and column hook above.
            Logger.d(
                Pair.create(CLASS_NAME, "createWidget"),
                "MY_BUSINESS",
                "NotSupportedWidget widget type"
            )
            return NotSupportedItem(
                fieldJson,
                displayMode,
                processUUID
            )
        }
    }

    /**
     * Builds the starting grid from the definition, replacing whatever grid was held, then builds
     * the footer widgets. Examples: no labels and maxRows 5 gives 5 rows; no labels and maxRows 0
     * gives 3 rows; labels ["A","B"] with maxRows 10 gives 2 rows.
     */
    private fun initializeData(displayMode: Int) {
        var rowsCount = 0
        if (rows.isEmpty()) {
            //no first column rows: the row count comes from maxRows, 3 by default
            rowsCount = maxRows
            if (rowsCount == 0) {
                rowsCount = 3
            }
        } else {
            //means that there is only first column rows initialization
            rowsCount = rows.size
        }
        val writableList = ArrayList<ArrayList<WidgetItem>>()
        for (row in 0 until rowsCount) {
            val widgetRowList = ArrayList<WidgetItem>()
            for (column in 0 until columns.length()) {
                val fieldJson = columns.optJSONObject(column)
                // optJSONObject returns null for an entry that is not an object, which the
                // non-null assertion turns into an exception.
                val item = createWidgetItem(fieldJson!!, displayMode, processUUID)
                widgetRowList.add(item)
            }
            // Row formulas are subscribed before the cells refresh, so the values published by the
            // refresh already reach their observers.
            registerCalculateRowItems(widgetRowList)
            publishCalculateRowItems(widgetRowList)
            writableList.add(widgetRowList)
        }

        // The whole grid is assigned at once, so LiveData observers see one update rather than one
        // per row.
        _widgetsItemList.value = writableList

        // Each footer widget starts with the table's current visibility as its parent visibility,
        // so a hidden table starts with hidden footer widgets.
        footer?.let { footer ->
            footerItemList = ArrayList()
            for (i in 0 until footer.length()) {
                val fieldJson = footer.optJSONObject(i)
                val item = createWidgetItem(fieldJson!!, displayMode, processUUID)
                (item as ConditionalDisplayItem).setParentVisibility(
                    currentVisibility.value
                )
                footerItemList?.let { footerItems ->
                    synchronized(footerItems) { footerItems.add(item) }
                }
            }
        }
    }

    /**
     * Only number and currency cells are refreshed; the cast requires every such cell to be a
     * CalculateObservable.
     */
    private fun publishCalculateRowItems(widgetItemList: ArrayList<WidgetItem>) {
        widgetItemList.forEach { item ->
            if ("number" == item.type || "currency" == item.type) {
                (item as CalculateObservable).refreshCalculateWidget()
            }
        }
    }

    /**
     * Wires formulas inside one row: each number or currency cell lists its operands, and the cell
     * registers as an observer on every sibling in the same row whose uuid matches an operand.
     * Operands are never looked up in other rows or the footer.
     */
    private fun registerCalculateRowItems(widgetItemList: ArrayList<WidgetItem>) {
        widgetItemList.forEach { currentItem ->
            if ("number" == currentItem.type || "currency" == currentItem.type) {
                val myCalculateObserver =
                    currentItem as CalculateObserver
                // The Boolean of each operand pair is passed on as the isDivAuthorized argument of
                // registerSubscriber.
                myCalculateObserver.getOperandList()?.forEach { nestedWidgetId ->
                    widgetItemList.forEach { subCurrentItem ->
                        if (subCurrentItem.uuid == nestedWidgetId.first) {
                            (subCurrentItem as CalculateObservable).registerSubscriber(
                                nestedWidgetId.second,
                                null, myCalculateObserver
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Hooks an internal observer onto the cell matching the column uuid in every row currently in
     * the grid; rows added later are hooked in createWidgetItem instead.
     */
    private fun registerOnColumn(columnUUID: String?) {
        val items = _widgetsItemList.value
        items.forEach { row ->
            for (cell in row) {
                if( columnUUID == cell.uuid) {
                    (cell as CalculateObservable).registerSubscriber(
                        true, null,
                        object : CalculateObserver {
                            override fun getOperandList(): MutableList<Pair<String, Boolean>> {
                                val actionMapKeySet: MutableList<Pair<String, Boolean>> =
                                    ArrayList()
                                actionMapKeySet.add(Pair.create(cell.uuid, true))
                                return actionMapKeySet
                            }

                            override fun initOperandList(
                                uuid: String,
                                value: String,
                                currencyType: String?
                            ) {
                                publishSumUp(uuid)

                            }

                            override fun onDataChanged(
                                widgetUUID: String, value: String,
                                currencyType: String?
                            ) {
                                publishSumUp(widgetUUID)
                            }
                        })
                    // Only the first matching cell in a row is hooked, matching sumUpColumn, which
                    // also reads only the first match per row.
                    break
                }
            }
        }
    }

    /**
     * Adds up the first cell with the column uuid in each row and returns the sum with the
     * column's currency. Example: values "2" EUR and "3.5" EUR give ("5.5", "EUR"); if the second
     * cell were USD the result is ("N/A", "noCurrency"); an empty grid gives ("0", null).
     */
    private fun sumUpColumn(columnUUID: String?): Pair<String, String?>{
        var partialSum =
            BigDecimal(0)
        var columnCurrency: String? = null
        val items = _widgetsItemList.value
        items.forEach { row ->
            for (cell in row) {
                if( columnUUID == cell.uuid) {
                    val valueCurrency =
                        (cell as CalculateObservable).getValueCurrencyTypeWidgetByUuid()
                    // BigDecimal parses the cell's value string exactly, so decimal values add
                    // without floating point rounding; a string that is not a number makes the
                    // constructor throw NumberFormatException.
                    partialSum =
                        partialSum.add(
                            BigDecimal(
                                valueCurrency.first
                            )
                        )
                    // The first matching cell fixes the currency, and every later cell must report
                    // the same one.
                    if (columnCurrency == null || columnCurrency == valueCurrency.second) {
                        columnCurrency = valueCurrency.second
                    } else {
                        // A currency mismatch ends the whole sum at once, because a total across
                        // different currencies has no meaning.
                        return Pair.create("N/A", "noCurrency")
                    }
                    break
                }
            }
        }
        return Pair.create(partialSum.toString(), columnCurrency)
    }

    /**
     * Only a visible table in display mode 1 validates its cells; otherwise it returns VALID with
     * its current data and footer values. Cell failures are merged into one status, the failing
     * widgets are gathered, and the per-row result data is built before the footer is checked.
     */
    override fun executeValidation(isFullValidation: Boolean): WidgetResult {
        if (currentVisibility.value && displayMode == 1) {
            val widgetsItemList = _widgetsItemList.value
            // With no rows, a required table reports itself as the only not-filled widget.
            if (widgetsItemList.isEmpty()) {
                if (isRequired) {
                    return WidgetResult(
                        ResultStatus.NOT_FILLED,
                        extractData(),
                        listOf(this)
                    ).also { failureResult ->
                        extractFooterData()?.let {
                            failureResult.footerData = it
                        }
                    }
                } else {
                    //No child to validate (to add to the list of invalid), so valid
                    val validResult = WidgetResult(ResultStatus.VALID, extractData())
                    return validateFooter(isFullValidation, validResult)
                }
            } else {
                // Each row becomes one JSON object keyed by cell uuid, in row order, the same
                // shape extractData produces.
                var globalResultData = JSONArray()
                var globalResultCode: ResultStatus = ResultStatus.VALID
                val globalInvalidWidgetsItems: ArrayList<WidgetItem> = ArrayList()
                val globalNotFilledWidgetsItems: ArrayList<WidgetItem> = ArrayList()
                widgetsItemList.forEach { row ->
                    val rowJsonData = JSONObject()
                    row.forEach { widget ->
                        val widgetResult = widget.validate(isFullValidation)

                        if (!widgetResult.isValid()) {
                            widgetResult.invalidWidgetItems?.let {
                                if (it.isNotEmpty()) globalInvalidWidgetsItems.addAll(it)
                            }
                            widgetResult.notFilledWidgetItems?.let {
                                if (it.isNotEmpty()) globalNotFilledWidgetsItems.addAll(it)
                            }

                            // The first failure sets the status; a later failure with a different
                            // status turns it into INVALID_NOT_FILLED, which then stays. Example:
                            // NOT_FILLED then INVALID gives INVALID_NOT_FILLED; NOT_FILLED twice
                            // stays NOT_FILLED.
                            globalResultCode =
                                if (globalResultCode != ResultStatus.VALID
                                    && globalResultCode != widgetResult.resultCode
                                ) {
                                    ResultStatus.INVALID_NOT_FILLED
                                } else {
                                    widgetResult.resultCode
                                }
                        }

                        // Result data is stored for valid and invalid cells alike, so the row
                        // objects always hold every cell.
                        val rowData = widgetResult.resultData
                        try {
                            rowJsonData.put(widget.uuid, rowData)
                        } catch (e: JSONException) {
                            Logger.e(
                                Pair.create(CLASS_NAME, "validate"),
                                e,
                                "MY_BUSINESS",
                                "error occurred when try to create json values"
                            )
                        }
                    }
                    globalResultData.put(rowJsonData)
                }

                val widgetResult = WidgetResult(
                    globalResultCode,
                    globalResultData,
                    globalNotFilledWidgetsItems,
                    globalInvalidWidgetsItems
                )
                // Footer failures can still raise the status of an otherwise valid grid.
                return validateFooter(isFullValidation, widgetResult)
            }
        } else {
            // The log names this branch as the table being hidden or not in edit mode.
            Logger.d(
                Pair.create(CLASS_NAME, "validate"),
                "MY_BUSINESSWIDGET",
                "Widget not visible or not in EDIT_MODE"
            )
            val validResult = WidgetResult(ResultStatus.VALID, extractData())
            extractFooterData()?.let {
                validResult.footerData = it
            }
            return validResult
        }
    }

    /**
     * Footer failures merge into the table's status with the same rule as cells. The returned
     * lists hold the invalid and not filled widgets gathered from the cells and from the footer.
     */
    private fun validateFooter(
        isFullValidation: Boolean,
        widgetResult: WidgetResult
    ): WidgetResult {
        // Without footer widgets the grid result passes through unchanged and carries no footer
        // data.
        if (!footerItemList.isNullOrEmpty()) {
            val globalResultData = widgetResult.resultData
            var globalResultCode = widgetResult.resultCode

            // The incoming lists are copied into new lists before footer failures are appended.
            val invalidWidgetsItems = ArrayList<WidgetItem>()
            val notFilledWidgetsItems = ArrayList<WidgetItem>()
            widgetResult.invalidWidgetItems?.let { invalidWidgetsItems.addAll(it) }
            widgetResult.notFilledWidgetItems?.let { notFilledWidgetsItems.addAll(it) }

            val footerValuesJsonObject = JSONObject()
            footerItemList?.let { footerItems ->
                synchronized(footerItems) {
                    footerItems.forEach { item ->
                        val result = item.validate(isFullValidation)
                        if (!result.isValid()) {
                            result.notFilledWidgetItems?.let {
                                if (it.isNotEmpty()) notFilledWidgetsItems.addAll(it)
                            }
                            result.invalidWidgetItems?.let {
                                if (it.isNotEmpty()) invalidWidgetsItems.addAll(it)
                            }
                            // Same merge as the grid cells written the other way round: a VALID or
                            // equal status takes the footer widget's status, and any other
                            // difference gives INVALID_NOT_FILLED.
                            globalResultCode =
                                if (ResultStatus.VALID == globalResultCode || globalResultCode == result.resultCode) {
                                    result.resultCode
                                } else {
                                    ResultStatus.INVALID_NOT_FILLED
                                }
                        }
                        val resultData = result.resultData
                        try {
                            footerValuesJsonObject.put(item.uuid, resultData)
                        } catch (e: JSONException) {
                            Logger.e(
                                Pair.create(CLASS_NAME, "validateFooter"),
                                e,
                                "MY_BUSINESS",
                                "error occurred when try to create json values"
                            )
                        }
                    }
                }
            }

            // The grid's result data is kept as is and footer values travel separately in
            // footerData.
            return WidgetResult(
                globalResultCode, globalResultData,
                notFilledWidgetsItems,
                invalidWidgetsItems
            ).also {
                it.footerData = footerValuesJsonObject
            }

        } else {
            return widgetResult
        }
    }

    /**
     * Asks each grid cell to save its own changes, row by row.
     */
    override fun saveChanges() {
        _widgetsItemList.value.forEach { row ->
            row.forEach { widget ->
                widget.saveChanges()
            }
        }
    }

    /**
     * A table sized only by the default row count is rebuilt by initializeData, which drops added
     * rows and goes back to 3 new rows; a table sized by labels or maxRows keeps its rows and
     * resets each cell in place.
     */
    override fun resetValues() {
        if (rows.isEmpty() && maxRows == 0) {
            initializeData(displayMode)
        } else {
            _widgetsItemList.value.forEach { row ->
                if (!row.isEmpty()) {
                    row.forEach {
                        it.resetValues()
                    }
                }
            }
        }
    }

    /**
     * The table's own mode is switched first, then every grid cell and footer widget, so they all
     * end in the same mode.
     */
    override fun changeDisplayMode(displayMode: Int) {
        super.changeDisplayMode(displayMode)
        _widgetsItemList.value.forEach { row ->
            row.forEach { widget ->
                widget.changeDisplayMode(displayMode)
            }
        }
        footerItemList?.let { footerItems ->
            synchronized(footerItems) {
                footerItems.forEach { item ->
                    item.changeDisplayMode(displayMode)
                }
            }
        }
    }

    /**
     * Stops at the first cell that reports changes; the return leaves the whole method, not just
     * the lambda.
     */
    override fun haveChanges(): Boolean {
        _widgetsItemList.value.forEach { row ->
            row.forEach { widget ->
                if (widget.haveChanges()) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Returns false at the first grid cell or footer widget that rejects the mode; returning from
     * inside synchronized still releases the footer lock.
     */
    override fun isValidValue(mode: Int): Boolean {
        _widgetsItemList.value.forEach { row ->
            row.forEach { widget ->
                if (!widget.isValidValue(mode)) {
                    return false
                }
            }
        }
        footerItemList?.let { footerItems ->
            synchronized(footerItems) {
                footerItems.forEach { item ->
                    if (!item.isValidValue(mode)) {
                        return false
                    }
                }
            }
        }
        // In mode 1, once all children are valid, a visible and required table must also have at
        // least one row.
        if (1 == mode) {
            if (isVisible && isRequired) {
                return _widgetsItemList.value.isNotEmpty()
            } else {
                //Invisible or Not Required
                return true
            }
        } else {
            return true
        }
    }

    /**
     * Replaces the whole grid with one row per element of a JSON array of objects keyed by column
     * uuid, each cell parsing its own value. Example: [{"c1":"2"},{"c1":"5"}] with one column c1
     * builds two rows holding 2 and 5. The column sums are published afterwards in every case.
     */
    override fun parseData(data: String, saveData: Boolean) {
        try {
            val dataJSONArray = JSONArray(data)
            // Kept so writeToParcel can save the raw data that was last parsed.
            this.dataJSONArray = dataJSONArray

            val writableList = ArrayList<ArrayList<WidgetItem>>()
            for (row in 0 until dataJSONArray.length()) {
                val widgetRowList = ArrayList<WidgetItem>()
                for (column in 0 until columns.length()) {
                    val fieldJson = columns.optJSONObject(column)
                    val item = createWidgetItem(fieldJson!!, displayMode, processUUID)
                    // optString gives an empty string when a row lacks a column's key, so that
                    // cell parses an empty value.
                    val fieldData = dataJSONArray.optJSONObject(row).optString(item.uuid)!!
                    item.parseData(fieldData, saveData)
                    Logger.d(
                        Pair.create(CLASS_NAME, "parseData"),
                        "MY_BUSINESS",
                        "row = $row, widget $column = $fieldData"
                    )
                    widgetRowList.add(item)
                }
                // Row formulas are wired and refreshed exactly as in initializeData, so parsed
                // rows compute the same way as new ones.
                registerCalculateRowItems(widgetRowList)
                publishCalculateRowItems(widgetRowList)
                writableList.add(widgetRowList)
            }
            Logger.d(
                Pair.create(CLASS_NAME, "parseData"),
                "MY_BUSINESS",
                "new List size = ${writableList.size}"
            )
            // The grid is swapped only after every row is built, so a JSONException thrown earlier
            // leaves the previous grid in place.
            _widgetsItemList.value = writableList
        } catch (e: JSONException) {
            Logger.w(
                Pair.create(CLASS_NAME, "parseData"),
                "MY_BUSINESSWIDGET",
                "An error occurred when creating new JsonArray from data"
            )
        }

        // Null recomputes every subscribed column, since every row was replaced.
        publishSumUp(null)
    }

    /**
     * Reads back the keys written by writeToParcel, after the superclass state; subType must be
     * present, while columns and footer keep their current values when absent.
     */
    public override fun readFromBundle(bundle: Bundle) {
        super.readFromBundle(bundle)
        subType = bundle.getString(SUB_TYPE)!!
        val columnsStr = bundle.getString(COLUMNS)
        if (columnsStr != null) {
            columns = JSONArray(columnsStr)
        }
        maxRows = bundle.getInt(MAX_ROWS)
        number = bundle.getBoolean(NUMBER)

        rows = ArrayList()
        val rowsArrayListString = bundle.getStringArrayList(ROWS)
        if (rowsArrayListString != null) {
            rows.addAll(rowsArrayListString)
        }
        val footerStr = bundle.getString(FOOTER)
        if (footerStr != null) {
            footer = JSONArray(footerStr)
        }

        bundle.getString(DATA_JSON_ARRAY)?.let {
            dataJSONArray = JSONArray(it)
        }
        // The grid comes back as the serialized list; the cast requires the key to be present and
        // to hold a list of rows.
        @Suppress("UNCHECKED_CAST")
        (bundle.getSerializable(
            WIDGETS_ITEM_LIST
        ) as ArrayList<ArrayList<WidgetItem>>).also { initialList ->
            _widgetsItemList.value = initialList
        }
    }

    /**
     * The superclass writes its state into a new Bundle, this class adds its own keys, and the
     * whole bundle goes into the parcel as one value.
     */
    public override fun writeToParcel(parcel: Parcel, flags: Int) {
        val bundle = super.writeToParcel(Bundle())
        bundle.putString(SUB_TYPE, subType)
        bundle.putString(COLUMNS, columns.toString())
        bundle.putInt(MAX_ROWS, maxRows)
        bundle.putBoolean(NUMBER, number)
        bundle.putStringArrayList(ROWS, rows)
        bundle.putString(FOOTER, footer?.toString())
        bundle.putString(DATA_JSON_ARRAY, dataJSONArray?.toString())
        // The grid is written as one serializable value, so each cell goes through Java
        // serialization.
        bundle.putSerializable(WIDGETS_ITEM_LIST, _widgetsItemList.value as Serializable)
        parcel.writeBundle(bundle)
    }

    /**
     * Builds one JSON object per row, keyed by cell uuid, in row order; an empty grid gives an
     * empty array, and a cell whose extracted data is null is left out of its row object.
     */
    override fun extractData(): JSONArray {
        val globalResultJSONArray = JSONArray()
        val widgetsItemList = _widgetsItemList.value
        if (widgetsItemList.isEmpty()) {
            return globalResultJSONArray
        } else {
            widgetsItemList.forEachIndexed { rowIndex, row ->
                var globalJsonData = JSONObject()
                row.forEach { widget ->
                    val rowData = widget.extractData()
                    if (rowData != null) {
                        try {
                            globalJsonData.put(widget.uuid, rowData)
                            Logger.d(
                                Pair.create(CLASS_NAME, "extractData"), "MY_BUSINESS",
                                "Adding data of item with UUID: " + widget.uuid + " from row " + rowIndex
                            )
                        } catch (e: JSONException) {
                            Logger.e(
                                Pair.create(CLASS_NAME, "extractData"), e, "MY_BUSINESS", "Error when parsing data"
                            )
                        }
                    }
                }
                // A row is added even when no cell supplied data, so the array length always
                // equals the row count.
                globalResultJSONArray.put(globalJsonData)
            }
            return globalResultJSONArray
        }
    }

    /**
     * The table has no single text value of its own.
     */
    override fun getStringValue(context: Context): String? {
        return null
    }

    /**
     * The table has no formula of its own; column sums reach observers through publishSumUp
     * instead.
     */
    override fun refreshCalculateWidget() {
    }

    override fun publishValues() {
    }

    /**
     * Expects a JSON object keyed by footer widget uuid; null or empty input only logs, and
     * malformed JSON is logged and leaves the footer values unchanged.
     */
    fun setFooterData(footerValues: String?) {
        if (!footerValues.isNullOrEmpty()) {
            try {
                val footerDataJson = JSONObject(footerValues)
                footerItemList?.let { footerItems ->
                    synchronized(footerItems) {
                        // A footer widget whose uuid is missing from the object is skipped and
                        // keeps its current value.
                        footerItems.forEach { item ->
                            val value = footerDataJson.optString(item.uuid, null) ?: return@forEach
                            item.parseData(value)
                        }
                    }
                }
            } catch (e: JSONException) {
                Logger.e(
                    Pair.create(CLASS_NAME, "setFooterData"), e, "MY_BUSINESS",
                    "Error while parsing footer data"
                )
            }
        } else {
            Logger.d(
                Pair.create(CLASS_NAME, "setFooterData"), "MY_BUSINESSWIDGET",
                "No footer value for this widget."
            )
        }
    }

    /**
     * Null when there are no footer widgets; otherwise one object holding every footer widget's
     * extracted data under its uuid.
     */
    fun extractFooterData(): JSONObject? {
        if (!footerItemList.isNullOrEmpty()) {
            val footerValuesJsonObject = JSONObject()
            footerItemList?.let { footerItems ->
                synchronized(footerItems) {
                    footerItems.forEach { item ->
                        val result = item.extractData()
                        try {
                            footerValuesJsonObject.put(item.uuid, result)
                        } catch (e: JSONException) {
                            Logger.e(
                                Pair.create(CLASS_NAME, "extractFooterData"),
                                e,
                                "MY_BUSINESS",
                                "Error when extracting footer data"
                            )
                        }
                    }
                }
            }
            return footerValuesJsonObject
        } else {
            return null
        }
    }

    /**
     * Appends amount new rows built like initializeData's; amount 0 or less adds none but still
     * republishes. The new cells join any watched column through createWidgetItem, and every sum
     * is then recomputed.
     */
    fun addRow(amount: Int = 1) {
        val writableList = ArrayList<ArrayList<WidgetItem>>()
        // Existing rows are copied into a new list, so the state flow receives a different list
        // and emits.
        writableList.addAll(_widgetsItemList.value)

        for (row in 0 until amount) {
            val widgetRowList = ArrayList<WidgetItem>()
            for (column in 0 until columns.length()) {
                val fieldJson = columns.optJSONObject(column)
                val item = createWidgetItem(fieldJson!!, displayMode, processUUID)
                widgetRowList.add(item)
            }
            registerCalculateRowItems(widgetRowList)
            publishCalculateRowItems(widgetRowList)
            writableList.add(widgetRowList)
        }

        _widgetsItemList.value = writableList
        publishSumUp(null)
    }

    /**
     * An out-of-range position does nothing. The grid is swapped before the deleted cells are
     * reset, so any sum recomputed during the reset already excludes that row; every sum is then
     * recomputed once more.
     */
    fun removeRow(groupPosition: Int) {
        if (groupPosition >= 0 && groupPosition < _widgetsItemList.value.size) {
            val writableList = ArrayList<ArrayList<WidgetItem>>()
            writableList.addAll(_widgetsItemList.value)
            val deletedRow = writableList.removeAt(groupPosition)
            _widgetsItemList.value = writableList
            deletedRow.forEach { widget ->
                widget.resetValues()
            }
            publishSumUp(null)
        }
    }

    /**
     * Keeps every row whose index is not listed and resets the cells of those that are; positions
     * outside the grid and repeated positions change nothing.
     */
    fun removeRows(groupPositions : java.util.ArrayList<Int>) {
        val newList = java.util.ArrayList<java.util.ArrayList< WidgetItem >>()
        _widgetsItemList.value.forEachIndexed { index, row ->
            if (index >= 0 && index < _widgetsItemList.value.size) {
                if (groupPositions.contains(index)){
                    row.forEach { widget ->
                        widget.resetValues()
                    }
                } else {
                    newList.add(row)
                }
            }
        }
        _widgetsItemList.value = newList
        publishSumUp(null)
    }

    /**
     * Subscriptions are keyed by column uuid, and isDivAuthorized is not used; the same observer
     * added twice is stored once because the set is a HashSet.
     */
    override fun registerSubscriber(
        isDivAuthorized: Boolean,
        subWidgetUUID: String?,
        calculateObserver: CalculateObserver
    ) {
        val widgetOBSOperationSubscribers =
            calculateSubscribers[subWidgetUUID]
                ?: HashSet()
        widgetOBSOperationSubscribers.add(calculateObserver)
        calculateSubscribers[subWidgetUUID] =
            widgetOBSOperationSubscribers
        // Each call hooks the column's cells in the current rows, so the sum updates when one of
        // them changes.
        registerOnColumn(subWidgetUUID)
    }

    /**
     * Recomputes a column sum and passes it to that column's observers under a uuid built from the
     * table uuid, COLUMN_UUID and the column uuid. Example: table "t1" and column "c2" give
     * "t1columnUuidc2". Null or empty recomputes every subscribed column.
     */
    fun publishSumUp(columnUUID: String?) {
        if (!columnUUID.isNullOrEmpty()) {
            val sumUpResult = sumUpColumn(columnUUID)
            val calculateSubscribers =
                calculateSubscribers[columnUUID]
            calculateSubscribers?.forEach { observer ->
                val subUuid = uuid + COLUMN_UUID + columnUUID
                observer.onDataChanged(
                    subUuid, sumUpResult.first,
                    sumUpResult.second
                )
            }
        } else {
            calculateSubscribers.forEach { (t, u) ->
                val sumUpResult = sumUpColumn(t)
                u.forEach { observer ->
                    val subUuid = uuid + COLUMN_UUID + t
                    observer.onDataChanged(
                        subUuid, sumUpResult.first,
                        sumUpResult.second
                    )
                }
            }
        }
    }

    /**
     * Looks only among the footer widgets, returning the first with a matching uuid, or null when
     * the uuid is empty or there is no footer.
     */
    override fun getSubWidgetItem(widgetUUID: String?): WidgetItem? {
        if (widgetUUID.isNullOrEmpty() || footerItemList.isNullOrEmpty()) {
            return null
        }

        footerItemList?.let { footerItems ->
            synchronized(footerItems) {
                footerItems.forEach { widget ->
                    if (widget.uuid == widgetUUID) {
                        return widget
                    }
                }
            }
        }
        return null
    }

    /**
     * Returns the footer widgets
     */
    override fun getSubWidgetItems(): MutableList<WidgetItem>? {
        // The live footer list itself is returned, so callers share it with the table; the lock is
        // held only while returning.
        footerItemList?.let { footerItems ->
            synchronized(footerItems) { return footerItems }
        }
        Logger.d(
            Pair.create(CLASS_NAME, "getSubWidgetItems"), "MY_BUSINESSWIDGET",
            "footerItemList is null "
        )
        return ArrayList()
    }

    /**
     * Contains the table itself when it has its own conditional display uuids, plus whatever each
     * footer widget returns; grid cells are never included.
     */
    override fun getSubWidgetsForConditionalDisplay(): MutableList<WidgetItem> {
        val tmpSubWidgetsList: MutableList<WidgetItem> = ArrayList()
        val conditionalDisplayUUIDs = this@TableItem.conditionalDisplayUUIDs
        if (conditionalDisplayUUIDs != null && conditionalDisplayUUIDs.isNotEmpty()) tmpSubWidgetsList.add(this@TableItem)
        footerItemList?.let { footerItems ->
            synchronized(footerItems) {
                footerItems.forEach { widgetItem ->
                    tmpSubWidgetsList.addAll(widgetItem.getSubWidgetsForConditionalDisplay())
                }
            }
        }
        return tmpSubWidgetsList
    }

    /**
     * Counts only footer widgets; grid cells are not sub widgets here.
     */
    override fun hasSubWidgets(): Boolean {
        return footerItemList?.isNotEmpty() ?: false
    }

    /**
     * Non-empty data goes through parseData with saveData false, so the whole grid is rebuilt from
     * it.
     */
    override fun putDataFromExternalDB(data: String?) {
        if (data != null && data.isNotEmpty()) {
            this.parseData(data, false)
        } else {
            Logger.d(
                Pair.create(CLASS_NAME, "putDataFromExternalDB"), "MY_BUSINESSWIDGET",
                "No data for this widget."
            )
        }
    }

    override fun extractDataForExternalDB(): Any? {
        return null
    }

    /**
     * A fixed zero with no currency, because the table has no value of its own.
     */
    override fun getValueCurrencyTypeWidgetByUuid(): Pair<String, String> {
        return Pair("0", "noCurrency")
    }

    /**
     * Doubles as the Parcelable creator, so every TableItem from a parcel goes through the parcel
     * constructor.
     */
    companion object CREATOR : Parcelable.Creator<TableItem> {
        private const val CLASS_NAME = "TableItem"
        const val TABLE_UUID = "tableUuid"
        /**
         * Joins the table uuid and the column uuid in the identifiers publishSumUp sends to column
         * observers.
         */
        const val COLUMN_UUID = "columnUuid"
        private const val DATA_JSON_ARRAY = "dataJSONArray"
        private const val SUB_TYPE = "subType"
        private const val COLUMNS = "columns"
        private const val MAX_ROWS = "maxRows"
        private const val FIRST_COLUMN = "firstColumn"
        private const val NUMBER = "number"
        private const val ROWS = "rows"
        private const val FOOTER = "footer"
        private const val WIDGETS_ITEM_LIST = "widgetsItemList"

        override fun createFromParcel(parcel: Parcel): TableItem {
            return TableItem(parcel)
        }

        override fun newArray(size: Int): Array<TableItem?> {
            return arrayOfNulls(size)
        }
    }
}
