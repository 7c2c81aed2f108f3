/*
 * Stands in for a form field of a type the form cannot handle: it keeps what it receives and hands
 * it back, but never edits, publishes, resets or stores it externally, and it always validates as
 * VALID. The constructor reads a hasValue flag and a fallback value from the JSON. extractData
 * returns the received value first, then the fallback when hasValue is set, and otherwise
 * JSONObject.NULL. parseData tries a JSON object, then a JSON array, and finally keeps the raw
 * string. Parceling writes all values as strings.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.Pair
import com.dormeren.smartms.lib.logger.Logger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class NotSupportedItem : ConditionalDisplayItem {

    /**
     * Last input from parseData, as a JSONObject, JSONArray or String; it stays null until
     * parseData runs.
     */
    private var receivedValue: Any? = null
    private var emptyValue: Any? = null
    var hasValue: Boolean = false
        private set

    constructor(
        jsonObject: JSONObject,
        displayMode: Int,
        processUUID: String?
    ) : super(jsonObject, displayMode, processUUID) {

        hasValue = jsonObject.optBoolean(HAS_VALUE)
        // isNull is true both for a missing key and for an explicit JSON null. Either case becomes
        // JSONObject.NULL, so get() runs only when the key exists.
        emptyValue = if (jsonObject.isNull(UNSUPPORTED_TYPE_VALUE)) {
            JSONObject.NULL
        } else {
            jsonObject.get(UNSUPPORTED_TYPE_VALUE)
        }
        Logger.d(
            Pair.create(CLASS_NAME, "NotSupportedItem"),
            "MY_BUSINESSWIDGET",
            " mUnsupportedTypeValue = $emptyValue"
        )
    }

    override fun executeValidation(isFullValidation: Boolean): WidgetResult {
        return WidgetResult(WidgetResult.ResultStatus.VALID, extractData())
    }

    override fun extractData(): Any? {
        // For example, with nothing parsed and hasValue false this gives JSONObject.NULL; with
        // hasValue true it gives the constructor's fallback value.
        return receivedValue ?: if (hasValue) emptyValue else JSONObject.NULL
    }

    override fun getStringValue(context: Context): String? = null

    override fun extractDataForExternalDB(): Any? = null

    override fun putDataFromExternalDB(data: String?) {}

    override fun haveChanges(): Boolean = false

    override fun isValidValue(mode: Int): Boolean {
        return true;
    }

    override fun parseData(data: String, saveData: Boolean) {
        // Empty input is stored as "", a non-null value, so extractData returns "" and not the
        // fallback.
        if (data.isEmpty()) {
            Logger.d(
                Pair.create(CLASS_NAME, "parseData"),
                "MY_BUSINESS",
                " mReceivedValue = JSONObject.NULL"
            )
            receivedValue = data
            return
        }
        // A failed parse is swallowed and the next form is tried. For example, "{...}" becomes a
        // JSONObject, "[1,2]" becomes a JSONArray and "abc" stays a String.
        try {
            receivedValue = JSONObject(data)
            Logger.d(Pair.create(CLASS_NAME, "parseData"), "MY_BUSINESS", " mReceivedValue = JSONObject")
            return
        } catch (e: JSONException) {
        }
        try {
            receivedValue = JSONArray(data)
            Logger.d(Pair.create(CLASS_NAME, "parseData"), "MY_BUSINESS", " mReceivedValue = JSONArray")
            return
        } catch (e2: JSONException) {
            receivedValue = data
        }
    }

    override fun publishValues() {}

    override fun readFromBundle(bundle: Bundle) {
        super.readFromBundle(bundle)
        // After a parcel round trip the received and fallback values come back as Strings from
        // toString(), not as JSON objects.
        receivedValue = bundle.getString("mReceivedValue")
        hasValue = bundle.getBoolean("hasValue")
        emptyValue = bundle.getString("mUnsupportedTypeValue")
    }

    override fun resetValues() {}

    override fun saveChanges() {}

    override fun writeToParcel(dest: Parcel, flags: Int) {
        val bundle: Bundle = super.writeToParcel(Bundle())
        // Values are written as strings, matching what readFromBundle reads back.
        bundle.putString("mReceivedValue", receivedValue?.toString())
        bundle.putBoolean("hasValue", hasValue)
        bundle.putString("mUnsupportedTypeValue", emptyValue?.toString())
        dest.writeBundle(bundle)
    }

    /**
     * If the bundle is null, hasValue is false and both values are null, so extractData returns
     * JSONObject.NULL.
     */
    constructor(parcel: Parcel) : super(parcel) {
        val bundle: Bundle? = parcel.readBundle(classLoader)
        bundle?.let { readFromBundle(it) }
    }

    companion object CREATOR : Parcelable.Creator<NotSupportedItem> {
        private const val CLASS_NAME = "NotSupportedItem"
        private const val HAS_VALUE = "hasValue"
        private const val UNSUPPORTED_TYPE_VALUE = "unsupportedTypeValue"

        override fun createFromParcel(parcel: Parcel): NotSupportedItem {
            return NotSupportedItem(parcel)
        }

        override fun newArray(size: Int): Array<NotSupportedItem?> {
            val notSupportedItemArr: Array<NotSupportedItem?> = arrayOfNulls(size)
            return notSupportedItemArr as Array<NotSupportedItem?>
        }
    }
}
