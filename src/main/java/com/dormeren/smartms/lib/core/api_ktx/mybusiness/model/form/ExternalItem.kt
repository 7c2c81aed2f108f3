/*
 * A form item for an external-system field, built from JSON or from a parcel. It holds a url,
 * mode, expiration, button name and two trees, inputs and outputs, that map keys to widget UUIDs.
 * On the way out, extractDataForExternalDB reads each enabled input widget through the IExternalDb
 * given to setExternalDBInterface and builds a JSON object. On the way back, putDataFromExternalDB
 * releases this item's token and writes the returned output values through that same interface.
 * requestDataFromExternalSystem starts ExternalDbSubmitter in processStackScope, and the form
 * hooks for validation, changes and saving are constants or no-ops.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.logger.Logger
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import app.mybusiness.process.ProcessManager
import mybusiness.MyBusinessExternalManager
import java.util.HashMap

@Suppress("ParcelCreator")
class ExternalItem : ConditionalDisplayItem {
    /**
     * Only kept and parcelled here; no shown method reads it.
     */
    private var mChecksum: String? = null
    var url: String = ""
        private set
    var mode: String = ""
        private set
    /**
     * Null means the JSON had no expiration, which keeps it apart from an explicit 0.
     */
    var expiration: Int? = null
        private set
    private var buttonName: String? = null
    /**
     * Null when the JSON lacks the object. Neither map is written to the parcel, so an item
     * rebuilt from a parcel has both as null.
     */
    var inputs: Map<String, ExternalSubItem>? = null
        private set
    var outputs: Map<String, ExternalSubItem>? = null
        private set
    /**
     * While this is unset, reads give null and writes are skipped, so setExternalDBInterface must
     * come before any data exchange.
     */
    private var mIExternalDb: IExternalDb? = null

    constructor(
            jsonObject: JSONObject,
            displayMode: Int,
            processUUID: String?
    ) : super(jsonObject, displayMode, processUUID, false) {
        mChecksum = jsonObject.optString(CHECK_SUM)
        url = jsonObject.optString(URL)
        mode = jsonObject.optString(MODE)
        // isNull is true for a missing key and for JSON null. Without this check, optInt would set
        // 0.
        if (!jsonObject.isNull(EXPIRATION)) {
            expiration = jsonObject.optInt(EXPIRATION)
        }
        buttonName = jsonObject.optString(BUTTON_NAME)
        val jsonInputs = jsonObject.optJSONObject(INPUTS)
        // If inputs is absent, inputs stays null and outputs is still parsed.
        if (jsonInputs == null || JSONObject.NULL == jsonInputs) {
            Logger.w(
                    Pair.create(CLASS_NAME, "ExternalFieldItem"),
                    "MY_BUSINESS",
                    "inputs json is null"
            )
        } else {
            inputs = parseJson(jsonInputs)
        }
        val jsonOutputs = jsonObject.optJSONObject(OUTPUTS)
        if (jsonOutputs == null || JSONObject.NULL == jsonOutputs) {
            Logger.w(
                    Pair.create(CLASS_NAME, "ExternalFieldItem"),
                    "MY_BUSINESS",
                    "outputs json is null"
            )
            return
        }
        // parseJson gives null if any entry is not an object, and that leaves outputs null.
        outputs = parseJson(jsonOutputs)
    }

    constructor(parcel: Parcel) : super(parcel) {
        parcel.readBundle(classLoader)?.let(this::readFromBundle)
    }

    override fun parseData(data: String, saveData: Boolean) {
    }

    override fun isValidValue(mode: Int): Boolean {
        return true
    }

    /**
     * With this, executeValidation always reports VALID with null data.
     */
    override fun extractData(): Any? {
        return null
    }

    /**
     * Reads the widget value for uuid from IExternalDb and puts it under key in dataParent, then
     * returns that same object. An empty uuid returns null and changes nothing. A JSONException
     * from getData propagates to the caller.
     */
    @Throws(JSONException::class)
    private fun extractWidgetDataByUUID(key: String?, uuid: String?, dataParent: JSONObject?): JSONObject? {
        if (uuid.isNullOrEmpty()) {
            Logger.w(
                    Pair.create(CLASS_NAME, "extractWidgetDataByUUID"),
                    "MY_BUSINESS",
                    "uuid is empty"
            )
            return null
        }
        // let runs even when no interface is set. Putting null into an org.json object removes the
        // key, so the key ends up absent.
        mIExternalDb?.getData(uuid).let {
            dataParent?.put(key, it)
        }
        return dataParent
    }

    /**
     * Builds the request body from inputs. For example, inputs {"a": enabled leaf u1, "g": group
     * {"b": enabled leaf u2}} give {"a": value(u1), "g": {"b": value(u2)}}. Disabled leaves are
     * skipped.
     */
    override fun extractDataForExternalDB(): JSONObject? {
        var data: JSONObject? = JSONObject()
        if (inputs != null) {
            try {
                for ((key, value) in inputs!!) {
                    val subFieldMap = value.subFieldMap
                    // A group's own enabled flag is never checked, only its children's. An empty
                    // subFieldMap sends the entry to the leaf path.
                    if (!subFieldMap.isNullOrEmpty()) {
                        // Nested fields are grouped in one object under the parent key
                        val subObject = JSONObject()
                        for ((subKey, subValue) in subFieldMap) {
                            if (subValue.isEnabled) {
                                extractWidgetDataByUUID(subKey, subValue.widgetUUID, subObject)
                            }
                        }
                        // The group object is added even when none of its children were enabled.
                        data?.put(key, subObject)
                        continue
                    }
                    if (value.isEnabled) {
                        // An empty widget UUID makes the helper return null; data then keeps
                        // everything collected before it.
                        data = extractWidgetDataByUUID(key, value.widgetUUID, data) ?: data
                    }
                }
            } catch (e: JSONException) {
                STWLoggerHelper.LOGGER.e(
                        Pair.create(CLASS_NAME, "extractDataForExternalDB"),
                        e, "MY BUSINESS", "an error occurred "
                )
            }
        } else {
            Logger.w(
                    Pair.create(CLASS_NAME, "extractWidgetDataForExternalDBRequest"),
                    "MY_BUSINESS",
                    "inputs widget are null"
            )
            // Without inputs, the result is an empty JSONObject rather than null.
            return data
        }
        return data
    }

    override fun getStringValue(context: Context): String? {
        return null
    }

    /**
     * The literal "null" is rejected because values are passed in as strings, and a null or
     * JSON-null value becomes "null".
     */
    private fun setWidgetDataByUUID(uuid: String?, data: String?) {
        if (uuid.isNullOrEmpty() || data.isNullOrEmpty() || data == "null") {
            Logger.w(
                    Pair.create(CLASS_NAME, "setWidgetDataByUUID"),
                    "MY_BUSINESS",
                    "uuid or data is empty"
            )
            return
        }
        mIExternalDb?.putData(uuid, data)
    }

    /**
     * Copies matching keys from the response into outputs, then pushes the values to their
     * widgets. For example, outputs {"x": enabled leaf u1} and data {"x":5,"y":1} set x to 5,
     * ignore y, and call putData(u1, "5").
     */
    private fun parseExternalData(data: String?) {
        if (data.isNullOrEmpty()) {
            Logger.w(
                    Pair.create(CLASS_NAME, "parseExternalData"),
                    "MY_BUSINESS",
                    "data is empty"
            )
            return
        }

        if (!outputs.isNullOrEmpty()) {
            try {
                val externalData = JSONObject(data)
                externalData.keys().forEachRemaining {
                    if (outputs!!.containsKey(it)) {
                        val value = externalData.opt(it)
                        // For a group entry, the ExternalSubItem setter hands a nested object on
                        // to its children.
                        outputs!![it]!!.value = value
                    }
                }
            } catch (e: JSONException) {
                // After a parse error the write-back loop below still runs, using whatever values
                // the outputs already hold.
                Logger.w(
                        Pair.create(CLASS_NAME, "parseExternalData"),
                        "MY_BUSINESS", "Error occurred when parsing data"
                )
            }
            outputs?.forEach { (key, value) ->
                Logger.d(
                        Pair.create(CLASS_NAME, "setWidgetDataByExternalDB"),
                        "MY_BUSINESSWIDGET", "Widget is $key,"
                        + " UUID = ${value.widgetUUID}"
                )
                // parseJson never enables group entries, so only top-level enabled leaves reach
                // setWidgetDataByUUID.
                if (value.isEnabled && "${value.value}".isNotEmpty()) {
                    setWidgetDataByUUID(
                            value.widgetUUID,
                            "${value.value}"
                    )
                }
            } ?: Logger.w(
                    Pair.create(CLASS_NAME, "setWidgetDataByExternalDB"),
                    "MY_BUSINESSWIDGET", "outputs widget are null"
            )
        } else {
            Logger.w(
                    Pair.create(CLASS_NAME, "parseExternalData"),
                    "MY_BUSINESS", "Unexpected call to parseExternalData!"
            )
        }
    }

    override fun putDataFromExternalDB(data: String?) {
        // The token is released first, so it is freed even when the response turns out to be
        // empty.
        MyBusinessExternalManager.releaseToken(uuid)
        if (data.isNullOrEmpty()) {
            Logger.w(
                    Pair.create(CLASS_NAME, "putDataFromExternalDB"),
                    "MY_BUSINESSWIDGET", "data is null"
            )
            return
        }
        parseExternalData(data)
    }

    /**
     * Parses JSON for inputs/outputs
     *
     * @param jsonObject Object to parse
     * @return Map of ExternalSubItem by Keys
     */
    private fun parseJson(jsonObject: JSONObject?): Map<String, ExternalSubItem>? {
        if (jsonObject == null) {
            return null
        }
        val fieldsMap = HashMap<String, ExternalSubItem>()
        for (key in jsonObject.keys()) {
            val jsonSubObject = jsonObject.optJSONObject(key)
            if (jsonSubObject == null || JSONObject.NULL == jsonSubObject) {
                Logger.w(
                        Pair.create(CLASS_NAME, "parseJson"),
                        "MY_BUSINESS",
                        "jsonObject json is null"
                )
                // One non-object entry makes the whole map null and throws away the entries
                // already parsed.
                return null
            }
            val item = ExternalSubItem()
            // The presence of "enabled" makes an entry a leaf, and a missing type becomes "". For
            // example, {"a":{"enabled":true,"widgetUUid":"u1"},"g":{"b":{"enabled":false}}} gives
            // leaf a and group g with child b.
            if (jsonSubObject.has(ENABLED)) {
                val type = jsonSubObject.optString(TYPE, "")
                val enabled = jsonSubObject.optBoolean(ENABLED)
                val widgetUUID = jsonSubObject.optString(WIDGET_UUID)
                with(item) {
                    this.type = type
                    this.isEnabled = enabled
                    this.widgetUUID = widgetUUID
                }
                fieldsMap[key] = item
            } else {
                // Nested fields are parsed recursively
                with(item) {
                    // If the nested parse returns null, this entry has no subFieldMap and no
                    // enabled flag, so both extraction and write-back skip it.
                    this.subFieldMap = parseJson(jsonSubObject)
                }
                fieldsMap[key] = item
            }

        }
        return fieldsMap
    }

    fun requestDataFromExternalSystem(
            context: Context,
            startSelectionScreen: (Any?, Any?, Any?) -> Unit,
            onSuccess: (Any?) -> Unit,
            onError: (Any?) -> Unit
    ) {
        STWLoggerHelper.LOGGER.i(
                Pair.create(CLASS_NAME, "requestDataFromExternalSystem"),
                "MY_BUSINESSWIDGET", "try to get data from external system"
        )
        // The method returns straight away, and ExternalDbSubmitter gets the launched coroutine's
        // scope along with the three callbacks.
        processStackScope.launch {
            ExternalDbSubmitter(
                    this@ExternalItem, context,
                    startSelectionScreen, onSuccess, onError
            )(this)
        }
    }

    override fun executeValidation(isFullValidation: Boolean): WidgetResult {
        return WidgetResult(WidgetResult.ResultStatus.VALID, extractData())
    }

    override fun publishValues() {
    }

    override fun resetValues() {

    }

    override fun haveChanges(): Boolean {
        return false
    }

    override fun saveChanges() {

    }

    /**
     * The keys match writeToParcel. A missing "mExpiration" gives back null, so the difference
     * between null and 0 survives.
     */
    override fun readFromBundle(b: Bundle) {
        super.readFromBundle(b)
        mChecksum = b.getString("mChecksum")
        url = b.getString("mUrl", "")
        mode = b.getString("mMode", "")
        expiration = if (b.containsKey("mExpiration")) b.getInt("mExpiration") else null
        buttonName = b.getString("mButtonName")
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The superclass fills the bundle first, and all state travels in one bundle that
        // constructor(parcel) reads back.
        val b = super.writeToParcel(Bundle())
        b.putString("mChecksum", mChecksum)
        b.putString("mUrl", url)
        b.putString("mMode", mode)
        expiration?.let { b.putInt("mExpiration", it) }
        b.putString("mButtonName", buttonName)
        dest.writeBundle(b)
    }

    fun getButtonName(): String {
        // Removes every "null" substring, so a stored "null" becomes "" and "nullOK" becomes "OK".
        // When no name is stored, the result is "".
        return buttonName?.replace("null", "") ?: ""
    }

    fun setExternalDBInterface(externalInterface: IExternalDb) {
        mIExternalDb = externalInterface
    }

    /**
     * The only store this item uses to read and write widget values by UUID.
     */
    interface IExternalDb {
        fun putData(uuid: String, value: String?)

        @Throws(JSONException::class)
        fun getData(uuid: String): Any?
    }

    /**
     * Serves as the Parcelable.Creator and holds the JSON keys and the log tag.
     */
    companion object CREATOR : Parcelable.Creator<ExternalItem> {
        private const val CLASS_NAME = "ExternalFieldItem"

        private const val CHECK_SUM = "checksum"
        private const val MODE = "mode"
        private const val URL = "url"
        private const val EXPIRATION = "expiration"
        private const val BUTTON_NAME = "buttonName"
        private const val INPUTS = "inputs"
        private const val OUTPUTS = "outputs"
        private const val DATA = "data"

        private const val WIDGET_UUID = "widgetUUid"

        private const val TYPE = "type"
        private const val ENABLED = "enabled"

        private const val TK = "Token"
        private const val TK_DATA = "TokenData"

        private const val RESPONSE = "Response"
        private const val RESPONSE_TK = "token"
        private const val SUCCESS = "success"

        override fun createFromParcel(parcel: Parcel): ExternalItem {
            return ExternalItem(parcel)
        }

        override fun newArray(size: Int): Array<ExternalItem?> {
            return arrayOfNulls(size)
        }
    }
}
