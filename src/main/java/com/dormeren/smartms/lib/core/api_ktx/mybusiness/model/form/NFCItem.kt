/*
 * Holds an NFC form field's text as two copies: a saved `value` and a current value kept in a
 * StateFlow that screens can watch. parseData, updateCurrentValue and resetValues change the
 * current value, and they call publishValues only when the text really differs. haveChanges
 * compares the two copies, and saveChanges copies the current value into the saved one. Full
 * validation gives NOT_FILLED only for a visible, required field in display mode 1 whose current
 * value is empty. Parceling stores both copies in a Bundle after the base class state.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.Pair
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.asLiveData
import com.dormeren.smartms.lib.logger.Logger
import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONObject

class NFCItem : ConditionalDisplayItem {

    /**
     * Saved value. It differs from the current value until saveChanges runs, or until parseData
     * runs with saveData true.
     */
    var value: String = ""

    /**
     * Current, possibly unsaved value. It is a StateFlow so observers receive each new text, and
     * equal consecutive values are not re-emitted.
     */
    private val _currentValue = MutableStateFlow("")

    constructor(
        jsonObject: JSONObject,
        displayMode: Int,
        processUUID: String?
    ) : super(jsonObject, displayMode, processUUID)

    fun observeCurrentValue(lifecycleOwner: LifecycleOwner, onValueChanged: (String) -> Unit) {
        // The LiveData observation follows the owner's lifecycle, so the callback runs only while
        // the owner is active and stops when it is destroyed.
        _currentValue.asLiveData().observe(lifecycleOwner) { onValueChanged(it) }
    }

    override fun extractData(): String =
        _currentValue.value

    override fun executeValidation(isFullValidation: Boolean): WidgetResult {
        // Only a visible field in mode 1 is checked; every other case is VALID and still carries
        // the current data.
        if (currentVisibility.value && displayMode == 1) {
            return if (!isFullValidation) {
                WidgetResult(WidgetResult.ResultStatus.VALID, extractData())
            } else {
                // Partial validation accepts any text. Full validation fails only for a required,
                // empty field and lists this widget as the unfilled one.
                if (isRequired && _currentValue.value.isEmpty())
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

    override fun getStringValue(context: Context): String? =
        _currentValue.value

    override fun extractDataForExternalDB(): String =
        extractData()

    override fun putDataFromExternalDB(data: String?) {
        // Null or empty input is ignored, so the current value is kept and not cleared.
        if (data.isNullOrEmpty()) {
            Logger.d(
                Pair.create(CLASS_NAME, "putDataFromExternalDB"),
                "MY_BUSINESSWIDGET",
                "No data for this widget."
            )
            return
        }
        // With saveData false, the external data becomes only the current value, so haveChanges
        // reports true until saveChanges runs.
        parseData(data, false)
    }

    override fun haveChanges(): Boolean =
        _currentValue.value != value

    /**
     * Fails only when mode is 1, the field is visible, it is required and the current value is
     * empty; for example, mode 1, visible, required and "" gives false.
     */
    override fun isValidValue(mode: Int): Boolean =
        1 != mode || !isVisible || !isRequired || _currentValue.value.isNotEmpty()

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
        publishData(_currentValue.value, true)
    }

    override fun readFromBundle(bundle: Bundle) {
        super.readFromBundle(bundle)
        // A missing key falls back to "". The flow is set directly without publishValues, so
        // restoring the state notifies nobody.
        value = bundle.getString("value", "")
        _currentValue.value = bundle.getString("currentValue", "")
    }

    fun updateCurrentValue(value: String) {
        if (_currentValue.value != value) {
            _currentValue.value = value
            publishValues()
        }
    }

    override fun resetValues() {
        if (_currentValue.value != "") {
            _currentValue.value = ""
            publishValues()
        }
    }

    override fun saveChanges() {
        value = _currentValue.value
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        val bundle: Bundle = super.writeToParcel(Bundle())
        bundle.putString("value", value)
        bundle.putString("currentValue", _currentValue.value)
        dest.writeBundle(bundle)
    }

    constructor(parcel: Parcel) : super(parcel) {
        // If the bundle is null, both copies stay at their empty initial values.
        val bundle: Bundle? = parcel.readBundle(classLoader)
        if (bundle != null) {
            readFromBundle(bundle)
        }
    }

    companion object CREATOR : Parcelable.Creator<NFCItem> {
        private const val CLASS_NAME = "NFCItem"

        override fun createFromParcel(parcel: Parcel): NFCItem {
            return NFCItem(parcel)
        }

        override fun newArray(size: Int): Array<NFCItem?> {
            return arrayOfNulls(size)
        }
    }

}
