package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.Pair
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.asLiveData
import app.number.NumberUtil
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.calculate.CalculateObservable
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.calculate.CalculateObserver
import com.dormeren.smartms.lib.logger.Logger
import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONException
import org.json.JSONObject

/**
 * [CurrencyItem] is the model for a currency form widget
 */
class CurrencyItem : CalculateObservable, CalculateObserver {

    companion object CREATOR : Parcelable.Creator<CurrencyItem> {
        private const val CLASS_NAME = "CurrencyItem"
        private const val MODIFY_CURRENCY = "modifyCurrency"
        private const val DEFAULT_VALUE = "defaultValue"
        private const val CURRENCY = "currency"
        private const val VALUE = "value"
        private const val FORMAT = "format"
        private const val DECIMALS = "decimals"
        private const val DEC_POINTS = "decPoint"
        private const val THOUSANDS_SEP = "thousandsSep"
        private const val CALCULATE = "calculate"
        private const val ZERO = "0"

        override fun createFromParcel(parcel: Parcel): CurrencyItem {
            return CurrencyItem(parcel)
        }

        override fun newArray(size: Int): Array<CurrencyItem?> {
            return arrayOfNulls(size)
        }
    }


    // ////////////
    // VARIABLES //
    // ////////////
    // Boolean telling us if the currency can be modified
    var modifyCurrency: Boolean = false
        private set

    // Format of the value based on number of decimal and separators
    var decPoint: String = "."
        private set
    var thousandsSep: String = ""
        private set
    var decimals: Int = 0
        private set

    // Initial value of the widget
    var defaultValue: String = ""
        private set
    var defaultCurrency: String = ""
        private set

    // Saved persistent value of the widget
    var value: String = defaultValue
        private set
    var currency: String? = null
        private set

    private val _currentValue: MutableStateFlow<String> = MutableStateFlow("")
    private val _currentCurrency: MutableStateFlow<String> = MutableStateFlow("")

    var calculateFieldItem: CalculateItem? = null
        private set

    /**
     * Return the current value as text.
     */
    val currentValue: String
        get() = _currentValue.value

    /**
     * Check if the widget can be a calculate widget.
     */
    val isCalculable: Boolean
        get() = calculateFieldItem != null

    /**
     * Get currency type as text.
     */
    val currentCurrencyValue: String
        get() = _currentCurrency.value

    /**
     * Return the current value without separators followed by the currency,
     * or an empty text if the value is zero and zero is not authorized.
     */
    val valuesAsString: String
        get() {
            var currencyValue = currentValue
            // "N/A" is the marker for a calculation with no usable result, so it is treated as an
            // empty value.
            if ("N/A" == currencyValue) {
                currencyValue = ""
            }
            // The thousands separator is removed before the decimal point is swapped to ".", so a
            // format whose separator is "." and decimal point is "," yields a single dot, for
            // example "1.234,5" gives "1234.5".
            if (thousandsSep.isNotEmpty()) {
                currencyValue = currencyValue.replace(thousandsSep, "")
            }
            if (decPoint.isNotEmpty()) {
                currencyValue = currencyValue.replace(decPoint, ".")
            }
            Logger.d(Pair.create(CLASS_NAME, "getStringValue"), "MY_BUSINESSWIDGET", "currencyValue = $currencyValue")
            currencyValue = NumberUtil.normalizeDecimal(currencyValue)
            Logger.d(Pair.create(CLASS_NAME, "getStringValue"), "MY_BUSINESSWIDGET", "currencyValue after format= $currencyValue")
            // Zero becomes an empty text only when zero is not authorized; otherwise the
            // normalized number is followed by a space and the current currency. With decPoint ","
            // and thousandsSep " ", "1 234,50" becomes "1234.50" before normalizing.
            return if (ZERO == currencyValue && !isZeroAuthorized) "" else currencyValue + " " + _currentCurrency.value
        }

    /**
     * The parent constructor reads its own part of the parcel first; the widget fields follow in a
     * single bundle.
     */
    constructor(parcel: Parcel) : super(parcel) {
        val bundle = parcel.readBundle(classLoader)
        if (bundle != null) {
            readFromBundle(bundle)
        }
    }

    /**
     * Constructor which parses the JSON containing the widget params and its possible calculate objects.
     *
     * @param json        JSON representation of the item
     * @param displayMode Initial mode of the form
     * @param processUUID UUID of the process
     */
    constructor(json: JSONObject, displayMode: Int, processUUID: String?) : super(json, displayMode, processUUID) {

        modifyCurrency = json.optBoolean(MODIFY_CURRENCY)
        val dataJSON = json.optJSONObject(DEFAULT_VALUE)
        if (dataJSON != null) {
            defaultCurrency = dataJSON.optString(CURRENCY, "")
            currency = defaultCurrency
            _currentCurrency.value = defaultCurrency
            defaultValue = dataJSON.optString(VALUE)
            value = defaultValue
            _currentValue.value = defaultValue
        }
        val fmtJSON = json.optJSONObject(FORMAT)
        if (fmtJSON != null) {
            decimals = fmtJSON.optInt(DECIMALS)
            decPoint = fmtJSON.optString(DEC_POINTS)
            thousandsSep = fmtJSON.optString(THOUSANDS_SEP)
        }

        // If calculate field
        val calculateFieldItemJSON = json.optJSONArray(CALCULATE)
        if (calculateFieldItemJSON != null && calculateFieldItemJSON.length() > 0) {
            // Init calculate buttons and observables
            calculateFieldItem = CalculateItem(calculateFieldItemJSON)
            // Get response to original output expression
            val calculateFormulaValue = calculateFieldItem!!.getCalculateFormulaValue(decimals)
            // The calculated result replaces the default only when every operand is scalar and the
            // formula gave a real number, not null, empty or "N/A".
            if (!calculateFormulaValue.isNullOrEmpty()
                && "N/A" != calculateFormulaValue
                && calculateFieldItem!!.isAllOperandScalar()
            ) { // If output expression responds a correct value
                // Set default value with calculate result
                defaultValue = NumberUtil.removeThousandsSeparators(
                    NumberUtil.formatText(
                        decimals, calculateFormulaValue, decPoint, thousandsSep
                    ), decPoint
                )
                value = defaultValue
                _currentValue.value = defaultValue
            }
            // The calculate item always receives the default currency, even when no default value
            // object was given, in which case it is an empty text.
            calculateFieldItem!!.setCalculateCurrency(defaultCurrency)
        }
    }

    /**
     * Validate the widget: in edit mode a visible required widget needs a currency and a non zero value.
     */
    override fun executeValidation(isFullValidation: Boolean): WidgetResult {
        // 1 is the edit mode
        if (currentVisibility.value && displayMode == 1) {
            // A partial validation never reports a missing value; only a full validation checks
            // the currency and value.
            if (!isFullValidation) {
                return WidgetResult(WidgetResult.ResultStatus.VALID, extractData())
            }
            val hasCurrency = _currentCurrency.value.isNotEmpty()
            val hasValue = _currentValue.value.isNotEmpty()
                    && _currentValue.value != "N/A"
                    && NumberUtil.formatText(decimals, ZERO, ".", "") != _currentValue.value
            // Both a currency and a non zero value are needed for a required widget, so a filled
            // value without a currency is still NOT_FILLED.
            return if (isRequired && (!hasCurrency || !hasValue)) {
                WidgetResult(WidgetResult.ResultStatus.NOT_FILLED, extractData(), listOf(this))
            } else {
                WidgetResult(WidgetResult.ResultStatus.VALID, extractData())
            }
        }
        Logger.d(Pair.create(CLASS_NAME, "validate"), "MY_BUSINESSWIDGET", "Widget not visible or not in EDIT_MODE")
        return WidgetResult(WidgetResult.ResultStatus.VALID, extractData())
    }

    override fun getOperandList(): List<Pair<String, Boolean>>? {
        return calculateFieldItem?.getUuidOperandList()
    }

    override fun getStringValue(context: Context): String {
        return _currentValue.value + " " + _currentCurrency.value
    }

    override fun getValueCurrencyTypeWidgetByUuid(): Pair<String, String> {
        // An empty value is sent as "0" and an empty current currency falls back to the default
        // currency, so operands of other widgets always get a number.
        val widgetValue = _currentValue.value.ifEmpty { ZERO }
        val currencyType = _currentCurrency.value.run {
            return@run if (isEmpty() && defaultCurrency.isNotEmpty()) defaultCurrency else this
        }
        return Pair(widgetValue, currencyType)
    }

    /**
     * Returns if changes have been done on the item.
     *
     * @return if changes have been done or not
     */
    override fun haveChanges(): Boolean {
        // The saved currency can be null while the current currency is never null, so a widget
        // with no saved currency reports changes until the first save.
        return value != _currentValue.value || currency != _currentCurrency.value
    }

    override fun initOperandList(uuid: String, value: String, currencyType: String?) {
        if (calculateFieldItem != null) {
            calculateFieldItem!!.refreshOperandValueList(uuid, value)
            // The currency type must not be null here; a null currency type throws.
            calculateFieldItem!!.refreshOperandCurrencyTypeList(uuid, currencyType!!)

            // If output expression responds a correct value, set default value with calculate result
            calculateFieldItem!!.getCalculateFormulaValue(decimals)?.let {
                Logger.d(Pair.create(CLASS_NAME, "initOperandList"), "MY_BUSINESSWIDGET",
                    "defaultValue = $it"
                )

                // The new result is published only when it differs, which prevents a republish
                // loop between widgets that observe each other.
                if (_currentValue.value != it) {
                    _currentValue.value = it
                    publishValues()
                }
            } ?: kotlin.run {
                Logger.w(Pair.create(CLASS_NAME, "initOperandList"), "MY_BUSINESSWIDGET",
                    "defaultValue is null "
                )
            }

        } else {
            Logger.w(Pair.create(CLASS_NAME, "initOperandList"), "MY_BUSINESSWIDGET",
                "calculateFieldItem is null"
            )
        }
    }

    /**
     * Check if the widget value is valid, which means if the currency or the value is set.
     *
     * @param mode Validation mode
     * @return value indicates if the widget value is valid or not
     */
    override fun isValidValue(mode: Int): Boolean {
        val hasCurrency = _currentCurrency.value.isNotEmpty()
        // An empty value and the "N/A" marker both count as no value.
        val hasValue = _currentValue.value.isNotEmpty() && _currentValue.value != "N/A"
        // Only mode 1 (edit) with a visible, required widget can fail, and only when there is
        // neither a currency nor a value.
        return 1 != mode || !isVisible || !isRequired || hasCurrency || hasValue
    }

    /**
     * Add a value observer on the current currency.
     */
    fun observeCurrentCurrencyValue(
        lifecycleOwner: LifecycleOwner, onValueChanged: (String) -> Unit
    ) {
        _currentCurrency.asLiveData().observe(lifecycleOwner) { onValueChanged(it) }
    }

    /**
     * Add a value observer on the current value.
     */
    fun observeCurrentValue(
        lifecycleOwner: LifecycleOwner,
        onValueChanged: (String) -> Unit
    ) {
        _currentValue.asLiveData().observe(lifecycleOwner) { onValueChanged(it) }
    }

    /**
     * Callback for observer in case of value changed.
     *
     * @param widgetUUID   UUID of the operand widget
     * @param value        New value of the operand
     * @param currencyType Currency type of the operand
     */
    override fun onDataChanged(widgetUUID: String, value: String, currencyType: String?) {
        // Any failure while updating operands is logged so one bad operand does not break the
        // notifying widget.
        try {
            setNewCurrencyValue(widgetUUID, value, currencyType)
        } catch (e: Exception) {
            Logger.e(
                Pair.create(CLASS_NAME, "onDataChanged"), e, "MY_BUSINESSWIDGET",
                "An error occurred when trying to update operand values!"
            )
        }

    }

    /**
     * This method parse the provided data and sets the values of the widget.
     * Note: also saves the data as new persistent values if necessary.
     *
     * @param data     New value to set
     * @param saveData Boolean indicating whether the changes have to be saved
     */
    override fun parseData(data: String, saveData: Boolean) {
        try {
            val dataObj = JSONObject(data)
            val currency = dataObj.optString(CURRENCY)
            val value = dataObj.optString(VALUE)

            // The current values are always updated; the saved values change only when saveData is
            // true, so data from an external database does not mark the widget as saved.
            if (saveData) {
                this.currency = currency
                this.value = value
            }
            // The currency is set before the value so observers and the calculate item see the
            // matching currency when the value is published.
            _currentCurrency.value = currency
            _currentValue.value = value
            calculateFieldItem?.setCalculateCurrency(currency)
            publishValues()

        } catch (e: JSONException) {
            // Malformed data leaves the values unchanged
        }

    }

    /**
     * Calls data Publisher and calculateWidgetPublisher to update values and compute calculate widgets if needed.
     */
    override fun publishValues() {
        val widgetValue = _currentValue.value
        publishData(widgetValue, true)

        // If not a default value ("-")
        if ("-" != widgetValue) {
            refreshCalculateWidget()
        }
    }

    override fun putDataFromExternalDB(data: String?) {
        if (!data.isNullOrEmpty()) {
            parseData(data, false)
        }
    }

    /**
     * Method which restores the item from the given bundle object.
     *
     * @param bundle Saved bundle containing the item
     */
    override fun readFromBundle(bundle: Bundle) {
        super.readFromBundle(bundle)
        modifyCurrency = bundle.getBoolean(MODIFY_CURRENCY)
        // The keys read here must match the keys written in writeToParcel; missing texts keep the
        // current field values instead of becoming null.
        defaultCurrency = bundle.getString("defaultCurrency", "")
        currency = bundle.getString("currency")
        val currentCurrency = bundle.getString("currentCurrency", "")
        _currentCurrency.value = currentCurrency
        val defaultValue = bundle.getString(DEFAULT_VALUE)
        if (defaultValue != null) {
            this.defaultValue = defaultValue
        }
        val value = bundle.getString(VALUE)
        if (value != null) {
            this.value = value
        }
        val currentValue = bundle.getString("currentValue")
        if (currentValue != null) {
            _currentValue.value = currentValue
        }
        decimals = bundle.getInt(DECIMALS)
        val decPoint = bundle.getString(DEC_POINTS)
        if (decPoint != null) {
            this.decPoint = decPoint
        }
        val thousandsSep = bundle.getString(THOUSANDS_SEP)
        if (thousandsSep != null) {
            this.thousandsSep = thousandsSep
        }
        // The calculate item is restored from the bundle rather than rebuilt from JSON, so its
        // operand values survive recreation.
        calculateFieldItem = bundle.getParcelable("calculateFieldItem")
    }

    /**
     * Send the current value of the widget if defined, or else the default value when hidden or "0",
     * to the calculate widget publisher.
     */
    override fun refreshCalculateWidget() {
        var resultData = _currentValue.value
        Logger.d(Pair.create(CLASS_NAME, "refreshCalculateWidget"), "MY_BUSINESSWIDGET",
            "currencyValue = $resultData"
        )
        try {
            if (resultData.isEmpty()) {
                // An empty value is replaced by the default value only for a hidden widget with a
                // default; otherwise "0" is sent so dependent formulas can still compute.
                resultData = if (!isVisible && defaultValue.isNotEmpty()) {
                    defaultValue
                } else {
                    "0"
                }
            }
            Logger.d(Pair.create(CLASS_NAME, "refreshCalculateWidget"), "MY_BUSINESSWIDGET",
                "currencyValue = $resultData"
            )
            val resultCurrency = _currentCurrency.value
            publishCalculateWidgetValue(uuid, resultData, resultCurrency)
        } catch (e: Exception) {
            Logger.e(
                Pair.create(CLASS_NAME, "refreshCalculateWidget"), e, "MY_BUSINESSWIDGET",
                "An error occurred when trying to refresh calculate widget values!"
            )
        }
    }

    /**
     * Method to reset the changes done to the item (set the current values to the default ones).
     */
    override fun resetValues() {
        // Reset restores the defaults and republishes them so dependent calculate widgets follow,
        // but the saved values are left as they were.
        _currentValue.value = defaultValue
        _currentCurrency.value = defaultCurrency
        publishValues()
    }

    /**
     * Method to save the changes done to the item (set the saved values to the current ones).
     */
    override fun saveChanges() {
        value = _currentValue.value
        currency = _currentCurrency.value
    }

    /**
     * Set a currency if it has changed and pass it to the calculate item.
     *
     * @param currency Currency type value in string
     */
    fun updateCurrentCurrency(currency: String) {
        // An unchanged currency is neither set again nor passed to the calculate item.
        if (_currentCurrency.value != currency) {
            _currentCurrency.value = currency

            // Set currency into calculate widget
            if (calculateFieldItem != null) {
                calculateFieldItem!!.setCalculateCurrency(currency)
            }
        }
    }

    /**
     * Set a current value if it has changed using publishValues to notify subscriber and update calculate widgets.
     *
     * @param value Current value, only taken into account as text
     */
    fun updateCurrentValue(value: Any) {
        // Non text values are ignored, and an unchanged value does not republish.
        if (value is String && _currentValue.value != value) {
            _currentValue.value = value
            publishValues()
        }
    }

    /**
     * Raw data of the widget.
     *
     * @return json object containing data
     */
    override fun extractData(): JSONObject {
        val jsonObjData = JSONObject()
        try {
            // Save the value only if not zero or if zero is authorized
            val currentCurrencyValue = _currentValue.value
            // A zero value is stored as an empty text unless zero is authorized, matching
            // valuesAsString.
            val currencyValue =
                if (ZERO == currentCurrencyValue && !isZeroAuthorized) "" else currentCurrencyValue
            jsonObjData.put(VALUE, currencyValue)
            jsonObjData.put(CURRENCY, _currentCurrency.value)

        } catch (e: JSONException) {
            Logger.e(
                Pair.create(CLASS_NAME, "extractData"), e, "MY_BUSINESSWIDGET", "Cannot retrieve data"
            )
        }

        return jsonObjData
    }

    override fun extractDataForExternalDB(): JSONObject {
        return extractData()
    }

    /**
     * Method which writes the data contained in this item to a parcel.
     *
     * @param parcel Parcel where to save the data
     * @param flags  Parceler flags
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Get Bundle object from super
        val bundle = super.writeToParcel(Bundle())
        // Add widget specific parameters
        bundle.putBoolean(MODIFY_CURRENCY, modifyCurrency)
        bundle.putString("defaultCurrency", defaultCurrency)
        bundle.putString(DEFAULT_VALUE, defaultValue)
        bundle.putString(CURRENCY, currency)
        bundle.putString("currentCurrency", _currentCurrency.value)
        bundle.putString(VALUE, value)
        bundle.putString("currentValue", _currentValue.value)
        bundle.putInt(DECIMALS, decimals)
        bundle.putString(DEC_POINTS, decPoint)
        bundle.putString(THOUSANDS_SEP, thousandsSep)
        bundle.putParcelable("calculateFieldItem", calculateFieldItem)

        // The bundle is written once at the end so the parcel constructor can read it back with a
        // single readBundle call.
        parcel.writeBundle(bundle)
    }

    /**
     * Recompute the calculate result and publish it as current value.
     */
    fun invalidateCalculateResult() {
        // REFRESH VALUE FROM ITEMS
        calculateFieldItem?.getCalculateFormulaValue(decimals)?.let {
            _currentValue.value = it
            publishValues()
        }

    }

    /**
     * Extract new value and currency of at least one element of calculate and set a currency value.
     *
     * @param widgetUUID   UUID of the operand widget
     * @param value        New value as text
     * @param currencyType Currency type of the operand
     */
    private fun setNewCurrencyValue(
        widgetUUID: String,
        value: String?,
        currencyType: String?
    ) {
        if (widgetUUID.isEmpty()) {
            Logger.d(
                Pair.create(CLASS_NAME, "getDataPreview"), "MY_BUSINESSWIDGET",
                "uuid of widget is empty "
            )
            return
        }
        Logger.d(
            Pair.create(CLASS_NAME, "getDataPreview"), "MY_BUSINESSWIDGET",
            "value = $value"
        )
        Logger.d(
            Pair.create(CLASS_NAME, "getDataPreview"), "MY_BUSINESSWIDGET",
            "currencyType = $currencyType"
        )
        Logger.d(
            Pair.create(CLASS_NAME, "getDataPreview"), "MY_BUSINESSWIDGET",
            "mCalculateItem = " + calculateFieldItem
        )
        if (calculateFieldItem != null) {
            // Changes from widgets that are not operands of this formula are ignored.
            if (calculateFieldItem!!.isOperand(widgetUUID)) {
                // A non empty value refreshes both lists; a missing currency type is stored as
                // "noCurrency" so the operand keeps a currency entry.
                if (!value.isNullOrEmpty()) {
                    calculateFieldItem!!.refreshOperandValueList(
                        widgetUUID,
                        value
                    )
                    calculateFieldItem!!.refreshOperandCurrencyTypeList(
                        widgetUUID,
                        if (!currencyType.isNullOrEmpty()) currencyType else "noCurrency"
                    )

                } else if (!currencyType.isNullOrEmpty()) {
                    calculateFieldItem!!.refreshOperandCurrencyTypeList(
                        widgetUUID,
                        currencyType
                    )

                } else {
                    // With neither a value nor a currency type the widget result is cleared and no
                    // recalculation runs.
                    updateCurrentValue("")
                    return
                }
                // REFRESH VALUE FROM ITEMS
                invalidateCalculateResult()
            }
        }
    }

}
