/*
 * A form item whose value is a single string held in a state flow, starting from the JSON
 * defaultValue and returned by extractData. It plays no part in saving or validation: it reports
 * no changes, always counts as valid and hands nothing to the external store, though it accepts
 * values from it. UI code follows the content through observeCurrentValue and pushes new text with
 * updateCurrentValue, while parcelling stores both strings in a bundle next to the superclass
 * state.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.asLiveData
import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONObject

class HTMLItem : ConditionalDisplayItem {
    var defaultValue: String = ""
        private set
    /**
     * A StateFlow does not emit a value equal to its current one, so observers only see real
     * changes.
     */
    private val _content: MutableStateFlow<String> = MutableStateFlow("")

    constructor(json: JSONObject, inheritedDisplayMode: Int, tagUUID: String?)
            : super(json, inheritedDisplayMode, tagUUID) {
        defaultValue = json.optString(DEFAULT_VALUE)
        _content.value = defaultValue
    }

    constructor(parcel: Parcel) : super(parcel) {
        parcel.readBundle(classLoader)?.let {
            readFromBundle(it)
        }
    }

    override fun extractData(): String {
        return _content.value
    }

    /**
     * Null input keeps the current content.
     */
    override fun putDataFromExternalDB(data: String?) {
        data?.let {
            _content.value = it
        }
    }

    override fun extractDataForExternalDB(): Any? {
        return null
    }

    override fun parseData(data: String, saveData: Boolean) {
        if (data != _content.value) {
            _content.value = data
        }
    }

    override fun getStringValue(context: Context): String? {
        return null
    }

    override fun haveChanges(): Boolean {
        return false
    }


    override fun isValidValue(mode: Int): Boolean {
        return true
    }

    override fun publishValues() {
        //do nothing
    }

    override fun saveChanges() {
        //do nothing
    }

    override fun executeValidation(isFullValidation: Boolean): WidgetResult {
        return WidgetResult(WidgetResult.ResultStatus.VALID, extractData())
    }

    /**
     * Missing keys fall back to empty strings, not to defaultValue.
     */
    override fun readFromBundle(bundle: Bundle) {
        super.readFromBundle(bundle)
        defaultValue = bundle.getString("mDefaultValue", "")
        _content.value = bundle.getString("mValue", "")
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        val bundle = super.writeToParcel(Bundle())
        bundle.putString("mDefaultValue", defaultValue)
        bundle.putString("mValue", _content.value)
        dest.writeBundle(bundle)
    }

    /**
     * Restores the JSON default, or whatever default the last readFromBundle set.
     */
    override fun resetValues() {
        _content.value = defaultValue
    }

    fun observeCurrentValue(lifecycleOwner: LifecycleOwner, onValueChanged: (String) -> Unit) {
        // Bound to lifecycleOwner, so delivery follows its lifecycle; the flow starts from a
        // non-null string and only ever takes strings, so the !! cannot fail.
        _content.asLiveData().observe(lifecycleOwner) { onValueChanged(it!!) }
    }

    /**
     * Values that are not strings are ignored without notice.
     */
    fun updateCurrentValue(value: Any) {
        if (value is String && value != _content.value) {
            _content.value = value
        }
    }


    companion object CREATOR : Parcelable.Creator<HTMLItem> {
        private const val DEFAULT_VALUE = "defaultValue"

        override fun createFromParcel(parcel: Parcel): HTMLItem {
            return HTMLItem(parcel)
        }

        override fun newArray(size: Int): Array<HTMLItem?> {
            return arrayOfNulls(size)
        }
    }
}
