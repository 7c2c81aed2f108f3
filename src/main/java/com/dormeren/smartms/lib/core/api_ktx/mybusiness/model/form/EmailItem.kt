/*
 * Holds one email form field as two strings: the committed `value` and the edited `_currentValue`
 * state flow. Edits arrive through `updateCurrentValue` and `parseData`, and each real change is
 * pushed out by `publishValues` and can be watched as LiveData. `saveChanges` copies the edit into
 * `value` only when it is empty or matches the email pattern, and `haveChanges` compares the two
 * strings. Both strings, the default and `autoCaps` round-trip through a single Bundle inside the
 * Parcel.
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

/**
 * Item representing email
 */
class EmailItem : ConditionalDisplayItem {
    /**
     * Read from the JSON at construction; it seeds both `value` and `_currentValue` and is the
     * target of `resetValues`.
     */
    var defaultValue: String = ""
        private set
    var autoCaps: Int = 0
    var value: String = ""
    private val _currentValue = MutableStateFlow("")

    constructor(
        jsonObject: JSONObject,
        displayMode: Int,
        processUUID: String?
    ) : super(jsonObject, displayMode, processUUID) {
        // Get The Auto Caps Value from JsonObject
        autoCaps = jsonObject.optInt(AUTO_CAPS)
        // Get The Default Value From JsonObject
        defaultValue = jsonObject.optString(DEFAULT_VALUE)
        // Runs before `value` is assigned, so it always logs the empty initial string.
        Logger.d(
            Pair.create(
                CLASS_NAME,
                "MailFieldItem"
            ), "MY_BUSINESSWIDGET", "value = " + this.value
        )
        // Both strings start equal, so `haveChanges` is false right after construction.
        value = defaultValue
        _currentValue.value = value
    }

    //   Returns true when the value is valid.
    override fun isValidValue(mode: Int): Boolean {
        // Only mode 1 with a visible, required field is checked; in any other case even malformed
        // text such as "abc" counts as valid.
        return if (1 != mode || !this.isVisible || !this.isRequired) {
            true
        } else {
            // An empty required field fails, and non-empty text must match Android's
            // `EMAIL_ADDRESS` pattern.
            var valid = _currentValue.value.isNotEmpty()
            if (valid) {
                valid = _currentValue.value?.isValidEmail() ?: false
            }
            valid
        }
    }

    override fun getStringValue(context: Context): String {
        return _currentValue.value
    }

    //   Returns the object value as a string.
    override fun extractData(): String {
        return _currentValue.value
    }

    override fun extractDataForExternalDB(): String {
        return extractData()
    }

    override fun putDataFromExternalDB(data: String?) {
        if (data != null) {
            this.parseData(data, false)
        }
    }

    /**
     * Stays true until `saveChanges` or `parseData` with `saveData` brings `value` level with the
     * edit.
     */
    override fun haveChanges(): Boolean {
        return value != _currentValue.value
    }

    override fun resetValues() {
        // Only the edited value goes back to the default, and only a real difference is published;
        // `value` is untouched.
        if (_currentValue.value != defaultValue) {
            _currentValue.value = defaultValue
            publishValues()
        }
    }

    override fun saveChanges() {
        // Malformed text is not committed, so `value` keeps its old text and `haveChanges` stays
        // true.
        if (_currentValue.value.isEmpty() || _currentValue.value?.isValidEmail() == true) {
            value = _currentValue.value
        }
    }

    /**
     * Unlike `saveChanges`, this commits `data` with no email check when `saveData` is true.
     */
    override fun parseData(data: String, saveData: Boolean) {
        if (saveData) {
            value = data
        }
        if (_currentValue.value != data) {
            _currentValue.value = data
            publishValues()
        }
    }

    /**
     * Arguments that are not Strings are ignored, and so are values equal to the current one.
     */
    fun updateCurrentValue(value: Any) {
        if (value is String && _currentValue.value != value) {
            _currentValue.value = value
            publishValues()
        }
    }

    override fun publishValues() {
        publishData(_currentValue.value, true)
    }

    fun observeCurrentValue(lifecycleOwner: LifecycleOwner, onValueChanged: (String) -> Unit) {
        _currentValue.asLiveData().observe(lifecycleOwner, onValueChanged::invoke)
    }

    // Get The Validation Status
    public override fun executeValidation(isFullValidation: Boolean): WidgetResult {
        val validationResult: WidgetResult
        // Example: with full validation on a required field, "" gives NOT_FILLED, while "abc"
        // gives INVALID; without full validation "" is VALID.
        if (currentVisibility.value && displayMode == 1) {
            if (isFullValidation && isRequired && _currentValue.value.isEmpty()) {
                validationResult = WidgetResult(
                    WidgetResult.ResultStatus.NOT_FILLED,
                    extractData(),
                    listOf(this)
                )
            } else {
                // the email is valid if it's empty or filled and formatted correctly

                if (_currentValue.value.isEmpty() || _currentValue.value?.isValidEmail() == true) {
                    validationResult = WidgetResult(WidgetResult.ResultStatus.VALID, extractData())
                } else {
                    validationResult = WidgetResult(
                        WidgetResult.ResultStatus.INVALID, extractData(),
                        null, listOf(this)
                    )
                }
            }
        } else {
            // A hidden or non-editable field reports the committed `value`, not the edit, and is
            // always VALID.
            validationResult = WidgetResult(WidgetResult.ResultStatus.VALID, value)
            Logger.d(
                Pair.create(
                    CLASS_NAME,
                    "validate"
                ), "MY_BUSINESSWIDGET", "Widget not visible or not editable"
            )
        }

        return validationResult
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // All fields go into the Bundle returned by the parent, which is written as one block and
        // read back by the Parcel constructor.
        super.writeToParcel(Bundle()).apply {
            putString(DEFAULT_VALUE, defaultValue)
            putInt(AUTO_CAPS, autoCaps)
            putString("value", value)
            putString("currentValue", _currentValue.value)
        }.also {
            dest.writeBundle(it)
        }
    }

    /**
     * Keys must match those used in `writeToParcel`; a missing key yields "" or 0.
     */
    override fun readFromBundle(bundle: Bundle) {
        super.readFromBundle(bundle)
        defaultValue = bundle.getString(DEFAULT_VALUE, "")
        autoCaps = bundle.getInt(AUTO_CAPS)
        value = bundle.getString("value", "")
        _currentValue.value = bundle.getString("currentValue", "")
    }

    /**
     * this constructor is used to retrieve a full EmailItem from its saved parcel
     */
    constructor(parcel: Parcel) : super(parcel) {
        with(parcel) {
            val bundle = parcel.readBundle(classLoader)
            // With no bundle, the fields keep their declared initial values.
            if (bundle != null) {
                readFromBundle(bundle)
            }
        }
    }

    /**
     * Acts as the Parcelable creator, rebuilding items through the Parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<EmailItem> {
        private const val DEFAULT_VALUE = "defaultValue"
        private const val AUTO_CAPS = "autoCaps"

        private const val CLASS_NAME = "EmailItem"

        override fun createFromParcel(parcel: Parcel): EmailItem {
            return EmailItem(parcel)
        }

        override fun newArray(size: Int): Array<EmailItem?> {
            return arrayOfNulls(size)
        }
    }

}

/** Whether the text is an e-mail address (Android's address pattern). */
private fun String.isValidEmail(): Boolean = android.util.Patterns.EMAIL_ADDRESS.matcher(this).matches()
