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
 * TextItem Class.
 */
class TextItem : ConditionalDisplayItem {

    /**
     * Number of lines.
     */
    var lines: Int = 1
        private set

    /**
     * Default value as [String].
     */
    var defaultValue: String = ""
        private set

    var value: String = ""

    private val _currentValue = MutableStateFlow("")

    /**
     * Auto capitalisation state of this [TextItem].
     */
    var autoCaps: Int = 0
        private set

    constructor(parcel: Parcel) : super(parcel) {
        val myBundle = parcel.readBundle(classLoader)
        if (myBundle != null) {
            readFromBundle(myBundle)
        }
    }

    constructor(json: JSONObject, displayMode: Int, processUUID: String?) : super(json, displayMode, processUUID) {

        autoCaps = json.optInt(AUTO_CAPS)
        // optInt gives 0 when the key is absent, so lines can be 0 here even though the field
        // starts at 1.
        lines = json.optInt(LINES)
        defaultValue = json.optString(DEFAULT_VALUE)
        // Saved and edited values both start at the default, so a freshly parsed item has no
        // changes.
        value = defaultValue
        _currentValue.value = defaultValue


    }

    /**
     * Operation that returns true if the value was changed.
     *
     * @return boolean true if the value was changed
     */
    override fun haveChanges(): Boolean {
        // Changes mean the edited value differs from the saved one in value, so a reset or a parse
        // without saving also counts as a change.
        return _currentValue.value != value
    }

    override fun publishValues() {
        publishData(_currentValue.value, true)
    }

    /**
     * Operation that parse the data to reinitialise the view.
     */
    override fun parseData(data: String, saveData: Boolean) {
        if (saveData) {
            value = data
        }
        // The edited value is always replaced and published, even when saveData is false, so the
        // view and observers see data that is not yet saved.
        _currentValue.value = data
        publishValues()
    }

    /**
     * Operation that saves the current value.
     */
    override fun saveChanges() {
        value = _currentValue.value
    }

    /**
     * Operation that does nothing if old value is the same as new one, otherwise it publishes the new value.
     *
     * @param value the new value to be checked and published.
     */
    fun updateCurrentValue(value: Any) {
        // Values that are not strings are ignored, and an equal string neither updates nor
        // publishes, which keeps observers from firing for the same text.
        if (value is String && _currentValue.value != value) {
            _currentValue.value = value
            publishValues()
        }
    }

    override fun putDataFromExternalDB(data: String?) {
        if (data != null) {
            // Data from the external database is shown but not saved, so haveChanges reports true
            // until saveChanges is called.
            parseData(data, false)
        }
    }

    /**
     * The parent's fields and this item's fields go into one bundle, which the Parcel constructor
     * reads back through readFromBundle; keys here must match those read there.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        val myBundle = super.writeToParcel(Bundle())
        myBundle.putInt(AUTO_CAPS, autoCaps)
        myBundle.putInt(LINES, lines)
        myBundle.putString(DEFAULT_VALUE, defaultValue)
        myBundle.putString("value", value)
        myBundle.putString("currentValue", _currentValue.value)
        dest.writeBundle(myBundle)
    }

    override fun extractData(): String {
        return _currentValue.value
    }

    override fun extractDataForExternalDB(): String {
        return extractData()
    }

    override fun resetValues() {
        // Only the edited value is cleared; the saved value and defaultValue are kept, so after a
        // reset haveChanges is true whenever the saved value was not empty.
        _currentValue.value = ""
        publishValues()
    }

    /**
     * This method gives the view a chance to validate its content
     *
     * @param isFullValidation Indicates if this is a quick validation or a full one
     * @return the Validation Result
     */
    override fun executeValidation(isFullValidation: Boolean): WidgetResult {
        // display mode 1 is the edit mode
        if (currentVisibility.value && displayMode == 1) {
            return if (isFullValidation) {
                val txtValue = _currentValue.value
                // Only a full validation reports an empty required field; a quick one always
                // returns VALID.
                if (isRequired && txtValue.isEmpty()) { // check that view is filled
                    WidgetResult(WidgetResult.ResultStatus.NOT_FILLED, extractData(), listOf(this))
                } else {
                    WidgetResult(WidgetResult.ResultStatus.VALID, extractData())
                }
            } else {
                WidgetResult(WidgetResult.ResultStatus.VALID, extractData())
            }
        } else {
            Logger.d(Pair.create(CLASS_NAME, "validate"), "MY_BUSINESSWIDGET", "Widget not visible or not in EDIT_MODE")
            return WidgetResult(WidgetResult.ResultStatus.VALID, extractData())
        }
    }

    /**
     * Operation that checks if the view content is valid and returns a boolean.
     *
     * @param mode the display mode of the view, 1 being the edit mode
     * @return true if the value is valid, false otherwise
     */
    override fun isValidValue(mode: Int): Boolean {
        var result = true
        if (1 == mode) {
            // Uses isVisible, while executeValidation uses currentVisibility.
            if (isVisible && isRequired) {
                if (_currentValue.value.isEmpty()) {
                    result = false
                }
            }
        }
        Logger.d(Pair.create(CLASS_NAME, "isValidValue"), "MY_BUSINESSWIDGET", "isValidValue = $result")
        return result
    }

    override fun getStringValue(context: Context): String {
        return _currentValue.value
    }

    override fun readFromBundle(bundle: Bundle) {
        super.readFromBundle(bundle)

        autoCaps = bundle.getInt(AUTO_CAPS)
        // A missing key reads as 0, not the initial value of 1.
        lines = bundle.getInt(LINES)

        // A missing string leaves the current field value unchanged rather than setting it to
        // null.
        val defVal = bundle.getString(DEFAULT_VALUE)
        if (defVal != null) {
            defaultValue = defVal
        }
        val curVal = bundle.getString("value")
        if (curVal != null) {
            value = curVal
        }
        val curCurVal = bundle.getString("currentValue")
        if (curCurVal != null) {
            _currentValue.value = curCurVal
        }
    }

    /**
     * Observe the current value of this [TextItem]
     *
     * @param onValueChanged notify when the value of this [TextItem] has changed
     */
    fun observeCurrentValue(lifecycleOwner: LifecycleOwner, onValueChanged: (String) -> Unit) {
        // LiveData from the state flow delivers the latest value on subscription, so
        // onValueChanged fires once at once with the current text.
        _currentValue.asLiveData().observe(lifecycleOwner) { onValueChanged(it) }
    }

    companion object CREATOR : Parcelable.Creator<TextItem> {

        private const val CLASS_NAME = "TextItem"

        private const val AUTO_CAPS = "autoCaps"

        private const val LINES = "lines"

        private const val DEFAULT_VALUE = "defaultValue"

        override fun createFromParcel(parcel: Parcel): TextItem {
            return TextItem(parcel)
        }

        override fun newArray(size: Int): Array<TextItem?> {
            return arrayOfNulls(size)
        }
    }
}
