package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.Pair
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.asLiveData
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.WidgetResult.ResultStatus
import com.dormeren.smartms.lib.logger.Logger
import app.media.StringUtil
import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONObject

class UrlItem : ConditionalDisplayItem {
    /**
     * Edited text, observable through observeCurrentValue; compared against value by haveChanges.
     */
    private val _currentValue = MutableStateFlow("")

    var defaultValue: String = ""
        private set(value) {
            field = value
        }
    var value: String = ""

    /**
     * Both the saved and the edited value start from the JSON default, so a new item reports no
     * changes; a missing key gives "".
     */
    constructor(jsonObject: JSONObject, displayMode: Int, processUUID: String?) : super(jsonObject, displayMode, processUUID) {
        defaultValue = jsonObject.optString(DEFAULT_VALUE)
        _currentValue.value =
            defaultValue.also { value = it }
    }

    /**
     * The Bundle restores all three strings; with no Bundle they keep their "" initial values.
     */
    constructor(parcel: Parcel) : super(parcel) {
        val bundle = parcel.readBundle(classLoader)
        if (bundle != null) {
            readFromBundle(bundle)
        }
    }

    // A bare scheme prefix without an address counts as an empty URL
    private fun isEmptyUrlValue(value: String?): Boolean {
        return value == null || value.isEmpty() || value == HTTP_ADDRESS_PREFIX || value == HTTPS_ADDRESS_PREFIX
    }

    override fun executeValidation(isFullValidation: Boolean): WidgetResult {
        // A hidden item, or a displayMode other than 1, passes at once and reports the saved value
        // rather than the edited one.
        if (!currentVisibility.value || displayMode != 1) {
            Logger.d(Pair.create(CLASS_NAME, "validate"), "MY_BUSINESSWIDGET",
                    "Widget not visible or not Editable")
            return WidgetResult(ResultStatus.VALID, value)
        }

        return when {
            isFullValidation && isRequired -> when {
                _currentValue.value.isEmpty() ->  WidgetResult(ResultStatus.NOT_FILLED, extractData(), listOf(this))
                HTTP_ADDRESS_PREFIX == _currentValue.value || HTTPS_ADDRESS_PREFIX == _currentValue.value || !StringUtil.isValidUrl(_currentValue.value) ->
                    WidgetResult(ResultStatus.INVALID, extractData(), invalidWidgetItems = listOf(this))
                else -> WidgetResult(ResultStatus.VALID, extractData())
            }

            isEmptyUrlValue(_currentValue.value) || StringUtil.isValidUrl(_currentValue.value) ->
                WidgetResult(ResultStatus.VALID, extractData())
            else -> WidgetResult(ResultStatus.INVALID, extractData(), invalidWidgetItems = listOf(this))
        }
    }

    override fun getStringValue(context: Context): String? {
        return null
    }

    override fun putDataFromExternalDB(data: String?) {
        if (data != null) {
            parseData(data, false)
        }
    }

    override fun extractDataForExternalDB(): String {
        return extractData()
    }

    override fun haveChanges(): Boolean {
        return value != _currentValue.value
    }

    override fun isValidValue(mode: Int): Boolean {
        // Only mode 1 with a visible, required item is checked, and there a bare prefix fails.
        return (1 != mode) || !isVisible || !isRequired ||
                (!isEmptyUrlValue(_currentValue.value) && StringUtil.isValidUrl(_currentValue.value))
    }

    /**
     * The StateFlow is turned into LiveData, so the callback first gets the value current when the
     * owner becomes active.
     */
    fun observeCurrentValue(lifecycleOwner: LifecycleOwner, onValueChanged: (value: String) -> Unit) =
        _currentValue.asLiveData().observe(lifecycleOwner) {
            onValueChanged(it)
        }

    /**
     * With saveData the saved value changes too; publishing happens only on a real change, so the
     * same data twice publishes once.
     */
    override fun parseData(data: String, saveData: Boolean) {
        if (saveData) {
            this.value = data
        }
        if (_currentValue.value != data) {
            this._currentValue.value = data
            publishValues()
        }
    }

    override fun publishValues() {
        this.publishData(this._currentValue.value, true)
    }

    /**
     * Keys must match those written in writeToParcel; a missing key reads as "".
     */
    override fun readFromBundle(bundle: Bundle) {
        super.readFromBundle(bundle)
        defaultValue = bundle.getString(DEFAULT_VALUE, "")
        value = bundle.getString("value", "")
        _currentValue.value = (bundle.getString("currentValue", ""))
    }

    override fun resetValues() {
        // Resetting to a value that is already current publishes nothing.
        if (_currentValue.value != defaultValue) {
            _currentValue.value = (defaultValue)
            publishValues()
        }
    }

    override fun saveChanges() {
        value = extractData()
    }

    /**
     * Non-String input is ignored, and an unchanged string is not published again.
     */
    fun updateCurrentValue(value: Any) {
        if (value is String) {
            if (_currentValue.value != value) {
                _currentValue.value = (value)
                publishValues()
            }
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The superclass fills the Bundle first, then this item's three strings are added and
        // written as one Bundle.
        val bundle = super.writeToParcel(Bundle())
        with(bundle) {
            putString(DEFAULT_VALUE, defaultValue)
            putString("value", value)
            putString("currentValue", _currentValue.value)
        }
        dest.writeBundle(bundle)
    }

    override fun extractData(): String {
        val concreteValue = _currentValue.value
        return  if (concreteValue.isNotEmpty()) {
            if(concreteValue == HTTP_ADDRESS_PREFIX || concreteValue == HTTPS_ADDRESS_PREFIX) {
                ""
            } else {
                concreteValue
            }
        } else {
            ""
        }
    }

    /**
     * Parcelable creator; createFromParcel goes through the Parcel constructor and its Bundle.
     */
    companion object CREATOR : Parcelable.Creator<UrlItem> {
        private const val HTTP_ADDRESS_PREFIX = "http://"
        private const val HTTPS_ADDRESS_PREFIX = "https://"
        private const val CLASS_NAME = "UrlItem"
        private const val DEFAULT_VALUE = "defaultValue"

        override fun createFromParcel(parcel: Parcel): UrlItem {
            return UrlItem(parcel)
        }

        override fun newArray(size: Int): Array<UrlItem?> {
            return arrayOfNulls(size)
        }
    }
}
