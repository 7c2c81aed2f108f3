/*
 * Keeps a QR code form widget's text in two places: a committed value and a MutableStateFlow
 * holding the current, possibly unsaved edit. Text arrives through parseData,
 * putDataFromExternalDB or updateCurrentValue, and each of them calls publishValues only when the
 * text really differs. Observers from observeCurrentValue and publishData therefore see each
 * distinct text once. saveChanges copies the edit into value, and haveChanges compares the two.
 * Parcelling writes one Bundle layered on the superclass's, which readFromBundle reads back after
 * the superclass reads its own keys.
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

internal class QRCodeItem : ConditionalDisplayItem {
    /**
     * Committed text, changed only by parseData with saveData set, saveChanges or readFromBundle.
     */
    var value: String = ""
    var lines: Int = 0
        private set

    /**
     * Live edit text that validation, extraction and display all read.
     */
    private val _currentValue = MutableStateFlow("")

    constructor(jsonObject: JSONObject, displayMode: Int, processUUID: String?) : super(
        jsonObject,
        displayMode,
        processUUID
    ) {
        // optInt gives 0 when the JSON has no lines key.
        lines = jsonObject.optInt(LINES)
    }

    override fun putDataFromExternalDB(data: String?) {
        // Null or empty input is only logged and does not clear existing text.
        if (data.isNullOrEmpty()) {
            Logger.d(Pair.create(CLASS_NAME, "putDataFromExternalDB"), "MY_BUSINESSWIDGET", "No data for this widget.")
        } else {
            // Passing false leaves value alone, so loaded text counts as a change until
            // saveChanges.
            parseData(data, false)
        }
    }

    override fun extractData(): String? {
        return _currentValue.value
    }

    override fun extractDataForExternalDB(): String? {
        return extractData()
    }

    override fun resetValues() {
        // Publishes only when clearing non-empty text, so resetting an empty widget sends nothing.
        if (_currentValue.value != "") {
            _currentValue.value = ""
            publishValues()
        }
    }

    override fun isValidValue(mode: Int): Boolean {
        var valid = true
        // Only mode 1 enforces the required check; hidden, optional or other-mode widgets accept
        // any text, including empty.
        if (1 == mode && isVisible && isRequired && _currentValue.value.isEmpty())
            valid = false
        return valid
    }

    override fun haveChanges(): Boolean {
        // Example: value "A" with current "B" gives true until saveChanges copies "B" into value.
        return _currentValue.value != value
    }

    override fun saveChanges() {
        value = _currentValue.value
    }

    override fun parseData(data: String, saveData: Boolean) {
        // With saveData the text is committed as well, so haveChanges then returns false.
        if (saveData) value = data
        if (_currentValue.value != data) {
            _currentValue.value = data
            publishValues()
        }
    }

    override fun publishValues() {
        publishData(_currentValue.value, true)
    }

    fun observeCurrentValue(lifecycleOwner: LifecycleOwner, onValueChanged: (String) -> Unit) {
        _currentValue.asLiveData().observe(lifecycleOwner) { onValueChanged.invoke(it) }
    }

    fun updateCurrentValue(value: Any) {
        // Non-String arguments are ignored without any log.
        if (value is String) {
            if (_currentValue.value != value) {
                _currentValue.value = value
                publishValues()
            }
        }
    }

    override fun executeValidation(isFullValidation: Boolean): WidgetResult {
        val isVisible = currentVisibility.value

        // Only a visible widget in display mode 1 under full validation can fail, and only when
        // required and empty; every other path returns VALID, still carrying the current text.
        if (isVisible && displayMode == 1) {
            return if (isFullValidation) {
                if (isRequired && _currentValue.value.isEmpty()) {
                    WidgetResult(WidgetResult.ResultStatus.NOT_FILLED, extractData(), notFilledWidgetItems = listOf(this))
                } else {
                    WidgetResult(WidgetResult.ResultStatus.VALID, extractData())
                }
            } else {
                WidgetResult(WidgetResult.ResultStatus.VALID, extractData())
            }
        } else {
            Logger.d(Pair.create("QRCodeItem", "validate"), "MY_BUSINESSWIDGET", "Widget not visible or not Editable")
            return WidgetResult(WidgetResult.ResultStatus.VALID, extractData())
        }
    }

    override fun getStringValue(context: Context): String {
        return _currentValue.value
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The superclass fills a fresh Bundle first, then this class adds its three keys, so the
        // parcel holds exactly one bundle.
        val bundle = super.writeToParcel(Bundle())
        bundle.run {
            putString("value", value)
            putInt(LINES, lines)
            putString("currentValue", _currentValue.value)
            dest.writeBundle(this)
        }
    }

    constructor(parcel: Parcel) : super(parcel) {
        parcel.readBundle(classLoader)?.let {
            readFromBundle(it)
        }
    }

    override fun readFromBundle(bundle: Bundle) {
        super.readFromBundle(bundle)
        // Missing keys fall back to empty text and 0 lines.
        value = bundle.getString("value", "")
        lines = bundle.getInt(LINES)
        // Setting the flow directly skips publishValues, so restoring notifies no observers.
        _currentValue.value = bundle.getString("currentValue", "")
    }

    /**
     * Serves as the Parcelable CREATOR that Android uses to rebuild items from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<QRCodeItem> {
        override fun createFromParcel(parcel: Parcel): QRCodeItem {
            return QRCodeItem(parcel)
        }

        override fun newArray(size: Int): Array<QRCodeItem?> {
            return arrayOfNulls(size)
        }

        private const val CLASS_NAME = "QRCodeItem"
        private const val LINES = "lines"

    }
}
