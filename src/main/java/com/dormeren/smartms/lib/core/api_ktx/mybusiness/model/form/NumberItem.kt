/*
 * Numeric form field that can also be a calculated field: it pushes its own value to calculations
 * and recomputes when the operand widgets it depends on change. The constructor reads a default
 * and a number format from the JSON; if a "calculate" array is present, it builds a CalculateItem
 * and may take the formula's result as the default. As in the text fields, a saved value and a
 * StateFlow current value are kept; each change made through parseData, updateCurrentValue or
 * resetValues goes through publishValues, which publishes the data and then refreshes the
 * calculation widgets. Operand updates arrive through onDataChanged and initOperandList, which
 * recompute the formula and set the current value, and that publishes again. "N/A" counts as empty
 * for extraction and validation.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.Pair
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.asLiveData
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.calculate.CalculateObservable
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.calculate.CalculateObserver
import com.dormeren.smartms.lib.logger.Logger
import kotlinx.coroutines.flow.MutableStateFlow
import app.number.NumberUtil
import org.json.JSONArray
import org.json.JSONObject

class NumberItem : CalculateObservable, CalculateObserver {

    private val _currentValue = MutableStateFlow("")

    var value: String = ""
    /**
     * Set only when the JSON has a "calculate" array, or when restored from a bundle. While it is
     * null, isCalculable is false, getOperandList returns null, and initOperandList and
     * onDataChanged change nothing.
     */
    private var calculateFieldItem: CalculateItem? = null

    var defaultValue: String = ""
        private set
    /**
     * Stays 0 without a "format" object, and is the precision passed to every formula evaluation.
     */
    var decimals: Int = 0
        private set
    /**
     * "." holds only when there is no format object; if a format object lacks the key, optString
     * sets "".
     */
    var decPoint: String = "."
        private set
    var thousandsSep: String = ""
        private set

    constructor(json: JSONObject, displayMode: Int, processUUID: String?) : super(json, displayMode, processUUID) {
        defaultValue = json.optString(DEFAULT_VALUE)
        json.optJSONObject(FORMAT)?.let { formatJsonObject ->
                decimals = formatJsonObject.optInt(DECIMALS)
                decPoint = formatJsonObject.optString(DECPOINT)
                thousandsSep = formatJsonObject.optString(THOUSANDS_SEP)
            }

        json.optJSONArray(CALCULATE)?.let { calculateJsonArray ->
                val calculateFieldItem = CalculateItem(calculateJsonArray)
                this.calculateFieldItem = calculateFieldItem
                // The formula's result becomes the default only when it is non-empty, not "N/A"
                // and every operand is scalar. It is formatted with the field's decimals and
                // separators, then thousands separators are removed.
                calculateFieldItem.getCalculateFormulaValue(decimals)?.let {
                    if (it.isNotEmpty() && it != "N/A") {
                        calculateFieldItem.takeIf { field -> field.isAllOperandScalar() }
                            ?.let { field ->
                                defaultValue = NumberUtil.removeThousandsSeparators(
                                    NumberUtil.formatText(decimals, it, decPoint, thousandsSep), decPoint
                                )
                            }
                    }
                }
            }
        // Saved and current values start equal, so haveChanges is false after construction;
        // setting the flow directly publishes nothing.
        value = defaultValue
        _currentValue.value = value
    }

    fun observeCurrentValue(lifecycleOwner: LifecycleOwner, onValueChanged: (String) -> Unit) {
        _currentValue.asLiveData().observe(lifecycleOwner) { onValueChanged(it) }
    }

    // "N/A" and a zero that is not authorized are reported as empty
    override fun extractData(): String? =
        _currentValue.value.takeIf { it != "N/A" }.orEmpty().let {
            it.takeIf { value -> value != "0" || isZeroAuthorized } ?: ""
        }

    override fun executeValidation(isFullValidation: Boolean): WidgetResult {
        if (currentVisibility.value && displayMode == 1) {
            return if (!isFullValidation) {
                WidgetResult(WidgetResult.ResultStatus.VALID, extractData())
            } else {
                // Only empty and "N/A" count as unfilled here, so a "0" passes even when
                // extractData would report it as "".
                if (isRequired && (_currentValue.value.isEmpty() || _currentValue.value == "N/A"))
                    WidgetResult(
                        WidgetResult.ResultStatus.NOT_FILLED,
                        extractData(),
                        listOf(this)
                    )
                else
                    WidgetResult(WidgetResult.ResultStatus.VALID, extractData())
            }
        } else {
            Logger.d(
                Pair.create(CLASS_NAME, "validate"),
                "MY_BUSINESSWIDGET",
                "Widget not visible or not in EDIT_MODE"
            )
            return WidgetResult(WidgetResult.ResultStatus.VALID, extractData())
        }
    }

    override fun getStringValue(context: Context): String? {
        return _currentValue.value
    }

    override fun extractDataForExternalDB(): String? {
        return extractData()
    }

    override fun putDataFromExternalDB(data: String?) {
        // Null is ignored, but an empty string goes through parseData and clears a non-empty
        // current value.
        data?.let { parseData(it, false) }
    }

    override fun haveChanges(): Boolean {
        return value != _currentValue.value
    }

    override fun isValidValue(mode: Int): Boolean {
        // && binds tighter than ||, so a visible, required field in mode 1 fails when its value is
        // empty or "N/A".
        return 1 != mode || !isVisible || !isRequired || _currentValue.value.isNotEmpty() && _currentValue.value != "N/A"
    }

    override fun parseData(data: String, saveData: Boolean) {
        if (saveData) {
            value = data
        }
        if (_currentValue.value != data) {
            _currentValue.value = data
            publishValues()
        }
    }

    override fun publishValues() {
        val value = _currentValue.value
        publishData(value, true)
        // A value of exactly "-" is published as data but is not pushed to calculations.
        if ("-" != value) {
            refreshCalculateWidget()
        }
    }

    override fun readFromBundle(bundle: Bundle) {
        super.readFromBundle(bundle)
        decimals = bundle.getInt(DECIMALS)
        bundle.getString(DECPOINT)?.let { decPoint = it }
        bundle.getString(THOUSANDS_SEP)?.let { thousandsSep = it }
        bundle.getString(DEFAULT_VALUE)?.let { defaultValue = it }
        bundle.getString("value")?.let { value = it }
        bundle.getString("currentValue")?.let { _currentValue.value = it }
        // A missing key gives null, which turns calculation off for the restored field.
        calculateFieldItem = bundle.getParcelable("calculateFieldItem")
    }

    override fun refreshCalculateWidget() {
        var value: String? = _currentValue.value
        Logger.d(
            Pair.create(CLASS_NAME, "refreshCalculateWidget"),
            "MY_BUSINESSWIDGET",
            "refreshCalculateWidget"
        )
        if (value == null || value.isEmpty()) {
            // An empty value sends the default when the field is hidden and has one, and "0"
            // otherwise; for example, a visible, empty field sends "0".
            value = if (!this.isVisible && this.defaultValue.isNotEmpty()) defaultValue else "0"
        }
        publishCalculateWidgetValue(uuid, value, null)
    }

    override fun getOperandList(): List<Pair<String, Boolean>>? {
        return calculateFieldItem?.getUuidOperandList()
    }

    override fun getValueCurrencyTypeWidgetByUuid(): Pair<String, String> {
        // An empty current value is reported as "0", always with "noCurrency" as the type.
        return Pair(_currentValue.value.takeIf { it.isNotEmpty() } ?: ZERO, "noCurrency")
    }

    override fun initOperandList(uuid: String, value: String, currencyType: String?): Unit =
        calculateFieldItem?.let {
            // Records the operand's value, then recomputes the result. updateCurrentValue
            // publishes only if the result changed, while the refreshCalculateWidget call below
            // always pushes the result to dependent calculations.
            it.refreshOperandValueList(uuid, value)
            val calculateFormulaValue = it.getCalculateFormulaValue(decimals)
            if (calculateFormulaValue == null) {
                Logger.w(
                    Pair.create(CLASS_NAME, "initOperandList"),
                    "MY_BUSINESSWIDGET",
                    "defaultValue is null  "
                )
            } else {
                Logger.i(
                    Pair.create(CLASS_NAME, "initOperandList"),
                    "MY_BUSINESSWIDGET",
                    "defaultValue = $calculateFormulaValue"
                )
                updateCurrentValue(calculateFormulaValue)
                refreshCalculateWidget()
            }
        } ?: Logger.w(
            Pair.create(CLASS_NAME, "initOperandList"),
            "MY_BUSINESSWIDGET",
            "calculateFieldItem is null"
        )

    val isCalculable: Boolean
        get() = calculateFieldItem != null

    override fun onDataChanged(widgetUUID: String, value: String, currencyType: String?) {
        Logger.d(
            Pair.create(CLASS_NAME, "onDataChanged"),
            "MY_BUSINESSWIDGET",
            "onDataChanged :"
        )
        // Changes from widgets outside this formula are ignored, and a null result leaves the
        // value as it is. Unlike initOperandList, there is no extra refresh, so dependents hear of
        // it only when the value changes.
        calculateFieldItem?.takeIf { it.isOperand(widgetUUID) }?.let { field ->
            field.refreshOperandValueList(widgetUUID, value)
            field.getCalculateFormulaValue(decimals)?.let { updateCurrentValue(it) }
        }
    }

    override fun resetValues() {
        // Reset returns to the default, which may be a formula result, not to an empty string.
        if (_currentValue.value != defaultValue) {
            _currentValue.value = defaultValue
            publishValues()
        }
    }

    override fun saveChanges() {
        value = _currentValue.value
    }

    fun updateCurrentValue(value: String) {
        if (_currentValue.value != value) {
            _currentValue.value = value
            publishValues()
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        val bundle = super.writeToParcel(Bundle())
        bundle.run {
            putInt(DECIMALS, decimals)
            putString(DECPOINT, decPoint)
            putString(THOUSANDS_SEP, thousandsSep)
            putString(DEFAULT_VALUE, defaultValue)
            putString("value", value)
            putString("currentValue", _currentValue.value)
            // calculateFieldItem is stored as a Parcelable, or as null, and readFromBundle
            // restores it under the same key.
            putParcelable("calculateFieldItem", calculateFieldItem)
        }
        dest.writeBundle(bundle)
    }

    constructor(parcel: Parcel) : super(parcel) {
        val bundle: Bundle? = parcel.readBundle(classLoader)
        // If the bundle is null, the field keeps its initial values and has no calculation.
        if (bundle != null) {
            readFromBundle(bundle)
        }
    }

    companion object CREATOR : Parcelable.Creator<NumberItem> {
        private const val CLASS_NAME = "NumberItem"
        private const val DECIMALS = "decimals"
        private const val DECPOINT = "decPoint"
        private const val THOUSANDS_SEP = "thousandsSep"
        private const val DEFAULT_VALUE = "defaultValue"
        private const val CALCULATE = "calculate"
        private const val FORMAT = "format"
        private const val ZERO = "0"

        override fun createFromParcel(parcel: Parcel): NumberItem {
            return NumberItem(parcel)
        }

        override fun newArray(size: Int): Array<NumberItem?> {
            return arrayOfNulls(size)
        }
    }
}
