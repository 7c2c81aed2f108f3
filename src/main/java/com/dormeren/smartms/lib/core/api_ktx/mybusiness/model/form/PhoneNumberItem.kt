/*
 * Backs a phone-number form field holding three strings: a default from JSON with spaces stripped,
 * a saved value, and an observable current value in a StateFlow. Edits through updateCurrentValue
 * or parseData change the flow only on a real change, then publish the "+"-prefixed number.
 * saveChanges commits the current value when it is empty or valid, and haveChanges compares the
 * two. Parcel state travels as one Bundle whose keys writeToParcel and readFromBundle must share.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.asLiveData
import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.Pair
import com.dormeren.smartms.lib.logger.Logger
import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONObject
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil

class PhoneNumberItem : ConditionalDisplayItem {

    /**
     * Kept so resetValues can put the current value back to it.
     */
    private var defaultValue: String = ""
    internal var value: String = ""
    private val _currentValue: MutableStateFlow<String> = MutableStateFlow("")

    companion object CREATOR : Parcelable.Creator<PhoneNumberItem> {

        private const val MSISDN_PREFIX = "+"
        private const val CLASS_NAME = "PhoneNumberItem"

        private const val DEFAULT_VALUE = "defaultValue"

        override fun createFromParcel(parcel: Parcel): PhoneNumberItem {
            return PhoneNumberItem(parcel)
        }

        override fun newArray(size: Int): Array<PhoneNumberItem?> {
            return arrayOfNulls(size)
        }
    }

    constructor(json: JSONObject, displayMode: Int, processUUID: String?) : super(json, displayMode, processUUID) {
        // A missing key gives an empty string; "+33 6 12" becomes "+33612".
        defaultValue = json.optString(DEFAULT_VALUE).replace(" ", "")
        value = defaultValue
        // Starting current equal to saved makes haveChanges false right after construction.
        _currentValue.value = defaultValue
    }

    constructor(parcel: Parcel) : super(parcel) {
        parcel.readBundle(classLoader)?.let { readFromBundle(it) }
    }

    override fun executeValidation(isFullValidation: Boolean): WidgetResult {

        // Hidden or non-editable items report VALID with the saved value, not the current one.
        return if (!currentVisibility.value || displayMode != 1) {
            Logger.d(Pair.create(CLASS_NAME, "validate"), "MY_BUSINESSWIDGET", "Widget not visible or not editable")
            WidgetResult(WidgetResult.ResultStatus.VALID, value)
        } else
            when {
                // An empty required field gives NOT_FILLED only on full validation; otherwise it
                // falls through, "" fails isValidPhone, and the result is INVALID.
                isFullValidation && isRequired && _currentValue.value.isEmpty() -> WidgetResult(WidgetResult.ResultStatus.NOT_FILLED, extractData(), listOf(this))
                // Optional fields are not format-checked here, so a malformed optional number is
                // VALID.
                isRequired && !isValidPhone(currentPhoneNumber) -> WidgetResult(WidgetResult.ResultStatus.INVALID, extractData(), invalidWidgetItems = listOf(this))
                else -> WidgetResult(WidgetResult.ResultStatus.VALID, extractData())
            }
    }

    // Current value with the MSISDN prefix added when it is missing
    val currentPhoneNumber: String
        get() {
            return when {
                // "33612" yields "+33612"; "+33612" is returned unchanged.
                _currentValue.value.isNotEmpty() -> if (_currentValue.value.startsWith(MSISDN_PREFIX)) _currentValue.value else MSISDN_PREFIX + _currentValue.value
                else -> ""
            }
        }

    override fun getStringValue(context: Context): String {
        return currentPhoneNumber
    }

    fun getValue(): String {
        return value
    }

    override fun haveChanges(): Boolean {
        // Raw strings are compared, so "336" against "+336" counts as a change although both
        // publish the same number.
        return value != _currentValue.value
    }

    override fun isValidValue(mode: Int): Boolean {
        // Any mode other than 1 passes without a check.
        return 1 != mode || !isVisible || !isRequired ||
                (_currentValue.value.isNotEmpty() && isValidPhone(currentPhoneNumber))
    }

    fun observeCurrentValue(lifecycleOwner: LifecycleOwner, onValueChanged: (String) -> Unit) {
        // The callback receives the raw stored string, without the "+" prefix.
        _currentValue.asLiveData().observe(lifecycleOwner) { onValueChanged(it) }
    }

    override fun parseData(data: String, saveData: Boolean) {
        // With saveData the string becomes the saved value even when it equals the current one,
        // while publishing needs a real change.
        if (saveData) value = data
        if (_currentValue.value != data) {
            _currentValue.value = data
            publishValues()
        }
    }

    override fun publishValues() {
        publishData(currentPhoneNumber, true)
    }


    override fun putDataFromExternalDB(data: String?) {
        // Data from the external store never becomes the saved value.
        if (data == null) return
        parseData(data, false)
    }

    override fun readFromBundle(bundle: Bundle) {
        super.readFromBundle(bundle)
        // Each key is optional; a missing key keeps the earlier value.
        bundle.getString(DEFAULT_VALUE)?.let { defaultValue = it }
        bundle.getString("value")?.let { value = it }
        bundle.getString("currentValue")?.let { _currentValue.value = it }
    }

    override fun resetValues() {
        if (_currentValue.value != defaultValue) {
            _currentValue.value = defaultValue
            publishValues()
        }
    }

    override fun saveChanges() {
        // A non-empty invalid number stays unsaved, so haveChanges remains true.
        if (_currentValue.value.isEmpty() || isValidPhone(currentPhoneNumber))
            value = _currentValue.value
    }

    fun updateCurrentValue(value: Any) {
        // Non-String arguments are ignored.
        if (value is String && _currentValue.value != value) {
            _currentValue.value = value
            publishValues()
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Superclass fields go into the same Bundle first, matching super.readFromBundle on the
        // way back.
        val bundle = super.writeToParcel(Bundle())
        bundle.putString(DEFAULT_VALUE, defaultValue)
        bundle.putString("value", value)
        bundle.putString("currentValue", _currentValue.value)
        dest.writeBundle(bundle)
    }

    override fun extractData(): String {
        // Returns the unprefixed string, unlike getStringValue and publishValues.
        return _currentValue.value
    }

    override fun extractDataForExternalDB() = extractData()
}

/**
 * The phone check of the form: the number (always "+"-prefixed here, so no default region is
 * needed) must parse and validate with libphonenumber, as the app's isValidPhoneNumber helpers do;
 * an empty or unparsable number is not valid.
 */
private fun isValidPhone(phoneNumber: String): Boolean = try {
    val phoneNumberUtil = PhoneNumberUtil.getInstance()
    phoneNumberUtil.isValidNumber(phoneNumberUtil.parse(phoneNumber, null))
} catch (e: NumberParseException) {
    false
}
