/*
 * Defines the common base for form widget models: the JSON constructor reads the layout,
 * visibility, duplication and display-position settings shared by all widgets, and subclasses
 * supply validation, data extraction and persistence through the abstract methods. validate() runs
 * the subclass's executeValidation and pushes the result status into a StateFlow exposed as
 * LiveData, but only while the display mode is 1. The display mode is held the same way, so
 * observers see each change. writeToParcel(Bundle) and readFromBundle save and restore the common
 * fields under fixed "m"-prefixed keys. Both are open. processStackScope runs on the IO dispatcher
 * until destroy() cancels it.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.lifecycle.asLiveData
import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONException
import org.json.JSONObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

abstract class WidgetItem : Parcelable {

    /**
     * SupervisorJob keeps one failing child coroutine from cancelling its siblings or the scope.
     * Only destroy() cancels the scope, and after that any new launch in it is cancelled at once.
     */
    val processStackScope: kotlinx.coroutines.CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    var processUUID : String? = null
    /**
     * The JSON constructor always sets uuid and type, because optString yields "" for a missing
     * key. Under the Parcel constructor they stay unset until readFromBundle supplies them, and
     * reading them before then throws.
     */
    lateinit var uuid: String
    lateinit var type: String

    var label = ""
        private set
    var showLabel = true
        private set
    var help = ""
        private set
    /**
     * Defaults to 2 and becomes 6 whenever the JSON has a gridLocation object.
     */
    var columnSpan = 2
        private set

    private val _validationState = MutableStateFlow(WidgetResult.ResultStatus.VALID)
    /**
     * StateFlow skips a value equal to the current one, so this LiveData emits only when the
     * status actually changes.
     */
    val validationState = _validationState.asLiveData()

    /**
     * Starts at 1, which is the only mode in which validation results reach validationState. Both
     * constructors shown overwrite it.
     */
    private val _displayModeStateFlow = MutableStateFlow(1)
    val displayModeLiveData = _displayModeStateFlow.asLiveData()

    val classLoader: ClassLoader? = Thread.currentThread().contextClassLoader

    var isRequired = false
        private set

    var maskEmpty = false
        private set

    var startColumn : Int = 0
        private set

    var rowNumber : Int = 0
        private set

    var isConditionalDuplicationEnabled = false
        private set

    var blacklistedWidgets: ArrayList<String>? = null
        private set

    var isUsedInProcessLabel = false
        private set

    var isVisible = false
        private set

    var bottomWidgetType: String? = null
        private set

    var displayPositionUUID : String? = null
        private set

    /**
     * Not read from JSON. It is set directly or restored from the bundle key "mBlockRange".
     */
    var blockRange  = 0

    val displayMode: Int
        get() = _displayModeStateFlow.value

    /**
     * In any other display mode the result is dropped and the last status stays. For example, in
     * mode 2 a NOT_FILLED result leaves the LiveData at VALID.
     */
    private fun updateValidationState(value: WidgetResult.ResultStatus) {
        if (displayMode == 1)
            _validationState.value =value
    }

    internal open fun changeDisplayMode(newDisplayMode: Int) {
        if (newDisplayMode != _displayModeStateFlow.value)
            _displayModeStateFlow.value = newDisplayMode
    }

    /**
     * Missing string keys read as "" and missing booleans as false, except visible, which defaults
     * to true. For example, {"uuid":"a","type":"text"} gives label "", isRequired false, isVisible
     * true and columnSpan 2.
     */
    constructor(json: JSONObject, displayMode: Int,processUUID : String?,showLabel: Boolean = true) {
        _displayModeStateFlow.value = displayMode
        this.processUUID = processUUID
        this.showLabel = showLabel
        uuid = json.optString(UUID)
        type = json.optString(TYPE)
        label = json.optString(LABEL)
        help = json.optString(HELP)
        isRequired = json.optBoolean(REQUIRED, false)
        maskEmpty = json.optBoolean(MASK_EMPTY, false)

        // GridLocation
        if (!json.isNull(GRID_LOCATION)) {
            val jsonGridLocation = json.optJSONObject(GRID_LOCATION)
            if (jsonGridLocation != null) {
                startColumn = jsonGridLocation.optInt(START_COLUMN)
                // The span is fixed at 6 whenever a grid location object exists. startColumn and
                // rowNumber become 0 when their keys are missing.
                columnSpan = 6
                rowNumber = jsonGridLocation.optInt(ROW_NUMBER)
            }
        }

        // ConditionalDuplication
        if (!json.isNull(CONDITIONAL_DUPLICATION)) {
            val jsonConditionalDuplication = json.optJSONObject(CONDITIONAL_DUPLICATION)
            if (jsonConditionalDuplication != null) {
                isConditionalDuplicationEnabled = jsonConditionalDuplication.optBoolean(CONDITIONAL_DUPLICATION_ENABLED)

                val jsonBlacklistedArray = jsonConditionalDuplication.optJSONArray(BLACKLISTED_WIDGETS)
                if (jsonBlacklistedArray != null) {
                    // Empty entries are skipped and duplicates are kept, so ["a","","a"] yields
                    // [a, a]. The list is created only on the first non-empty entry, so it stays
                    // null when there is none.
                    for (i in 0 until jsonBlacklistedArray.length()) {
                        val jsonBlacklistedWidgetUUID = jsonBlacklistedArray.optString(i)
                        if (jsonBlacklistedWidgetUUID.isNullOrEmpty())
                            continue

                        if (blacklistedWidgets == null)
                            blacklistedWidgets = ArrayList()

                        blacklistedWidgets!!.add(jsonBlacklistedWidgetUUID)
                    }
                }
            }
        }

        // UsedInProcessLabel
        isUsedInProcessLabel = json.optBoolean(USE_IN_PROCESS_LABEL, false)

        // Visible
        isVisible = json.optBoolean(VISIBLE, true)

        // DisplayPosition
        if (!json.isNull(DISPLAY_POSITION)) {
            val jsonDisplayPosition = json.optJSONObject(DISPLAY_POSITION)
            if (jsonDisplayPosition != null) {
                // When the displayPosition object exists but lacks these keys, optString makes
                // them "" rather than null. They stay null only when the object itself is absent.
                bottomWidgetType = jsonDisplayPosition.optString(BOTTOM_WIDGET_TYPE)
                displayPositionUUID = jsonDisplayPosition.optString(WIDGET_UUID)
            }
        }
    }

    constructor(parcel: Parcel)

    override fun describeContents(): Int = 0

    /**
     * The default is an empty list, never null, even though the return type allows null.
     */
    open fun getSubWidgetItems(): List<WidgetItem>? = emptyList()


    /**
     * The cast throws ClassCastException on any subclass that is not a ConditionalDisplayItem.
     * Such subclasses must override this function. An item with conditional display sources lists
     * itself.
     */
    open fun getSubWidgetsForConditionalDisplay(): List<WidgetItem> =
        if (!(this as ConditionalDisplayItem).conditionalDisplayUUIDs.isNullOrEmpty())
            listOf(this)
        else
            emptyList()


    /**
     * Without an override this is just the plain type string.
     */
    open val typeAndSubType: String
        get() = type

    /**
     * By default there are no children: every UUID returns null, and hasSubWidgets is false.
     */
    open fun getSubWidgetItem(widgetUUID: String?): WidgetItem? = null

    open fun hasSubWidgets(): Boolean = false

    abstract fun executeValidation(isFullValidation: Boolean): WidgetResult

    abstract fun extractData(): Any?

    @Throws(JSONException::class)
    abstract fun extractDataForExternalDB(): Any?

    abstract fun getStringValue(context: Context): String?

    abstract fun haveChanges(): Boolean

    abstract fun isValidValue(mode: Int): Boolean

    abstract fun parseData(data: String, saveData: Boolean = true)

    abstract fun putDataFromExternalDB(data: String?)

    abstract fun resetValues()

    abstract fun saveChanges()

    /**
     * Callers should use this rather than executeValidation, which by itself leaves
     * validationState unchanged. The state is updated only after the subclass has produced its
     * result.
     */
    fun validate(isFullValidation: Boolean): WidgetResult {
        val result = executeValidation(isFullValidation)
        updateValidationState(result.resultCode)
        return result
    }

    /**
     * uuid and type are assigned only when present, so a missing key leaves them uninitialised if
     * they were never set. showLabel and processUUID are not restored. A missing "mVisible" reads
     * as false, not the JSON default of true.
     */
    open fun readFromBundle(bundle: Bundle) {
        // Missing int keys read as 0 and missing booleans as false. label and help fall back to
        // "", and the grid fields keep their current values. A missing displayMode becomes 0,
        // which stops validation updates.
        blockRange = bundle.getInt("mBlockRange")
        bundle.getString("mUuid")?.let { uuid = it }
        bundle.getString("mType")?.let { type = it }
        label = bundle.getString("mLabel", "")
        help = bundle.getString("mHelp", "")
        isRequired = bundle.getBoolean("mRequired")
        maskEmpty = bundle.getBoolean("mMaskEmpty")
        startColumn = bundle.getInt("mStartColumn", startColumn)
        columnSpan = bundle.getInt("mColumnSpan", columnSpan)
        rowNumber = bundle.getInt("mRowNumber", rowNumber)
        isConditionalDuplicationEnabled = bundle.getBoolean("mConditionalDuplicationEnabled")
        // Null when the key is missing or no list was written.
        blacklistedWidgets = bundle.getStringArrayList("mBlacklistedWidgets")
        isUsedInProcessLabel = bundle.getBoolean("mUseInProcessLabel")
        isVisible = bundle.getBoolean("mVisible")
        displayPositionUUID = bundle.getString("mDisplayPositionUUID")
        bottomWidgetType = bundle.getString("mBottomWidgetType")
        _displayModeStateFlow.value = bundle.getInt("displayMode")
    }

    /**
     * Despite the name, this fills and returns the given Bundle, so calls can be chained. Reading
     * uuid or type throws if neither constructor nor readFromBundle has set them.
     */
    open fun writeToParcel(bundle: Bundle): Bundle {
        bundle.putInt("mBlockRange", blockRange)
        bundle.putString("mUuid", uuid)
        bundle.putString("mType", type)
        bundle.putString("mLabel", label)
        bundle.putString("mHelp", help)
        bundle.putBoolean("mRequired", isRequired)
        bundle.putBoolean("mMaskEmpty", maskEmpty)
        bundle.putInt("mStartColumn", startColumn)
        bundle.putInt("mColumnSpan", columnSpan)
        bundle.putInt("mRowNumber", rowNumber)
        bundle.putBoolean("mConditionalDuplicationEnabled", isConditionalDuplicationEnabled)
        bundle.putStringArrayList("mBlacklistedWidgets", blacklistedWidgets)
        bundle.putBoolean("mUseInProcessLabel", isUsedInProcessLabel)
        bundle.putBoolean("mVisible", isVisible)
        bundle.putString("mBottomWidgetType", bottomWidgetType)
        bundle.putString("mDisplayPositionUUID", displayPositionUUID)
        bundle.putInt("displayMode", _displayModeStateFlow.value)
        return bundle
    }

    internal fun destroy() {
        // Cancels every coroutine still running in processStackScope; suspended IO work stops at
        // its next suspension point.
        processStackScope.cancel()
    }

    companion object {
        /**
         * These are the keys of the JSON widget definition, which are separate from the
         * "m"-prefixed keys used in the Bundle.
         */
        const val UUID = "uuid"
        const val TYPE = "type"
        private const val REQUIRED = "required"
        private const val MASK_EMPTY = "maskEmpty"
        private const val GRID_LOCATION = "gridLocation"
        private const val START_COLUMN = "startColumn"
        private const val COLUMN_SPAN = "columnSpan"
        private const val ROW_NUMBER = "rowNumber"
        private const val CONDITIONAL_DUPLICATION = "conditionalDuplication"
        private const val CONDITIONAL_DUPLICATION_ENABLED = "enabled"
        private const val BLACKLISTED_WIDGETS = "blacklistedWidgets"
        private const val USE_IN_PROCESS_LABEL = "useInProcessLabel"
        private const val VISIBLE = "visible"
        private const val DISPLAY_POSITION = "displayPosition"
        private const val BOTTOM_WIDGET_TYPE = "bottomWidgetType"
        private const val WIDGET_UUID = "widgetUuid"
        const val LABEL = "label"
        private const val HELP = "help"
        const val NOT_FILLED = "Not filled"
        const val INVALID =  "Invalid"
    }

    /**
     * SOURCE retention keeps the annotation out of compiled code; only the string constants
     * matter. WidgetModelFactory matches "type" against these values. START, STOP, ACCURACY and
     * PROFILE_PICTURE have no branch there, so they become NotSupportedItem.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class Type {
        companion object {
            const val TEXT = "text"
            const val EMAIL = "email"
            const val URL = "url"
            const val PHONE_NUMBER = "phonenumber"
            const val NUMBER = "number"
            const val CURRENCY = "currency"
            const val DATE = "date"
            const val SELECTOR = "selector"
            const val BARCODE = "barcode"
            const val QR_CODE = "qrcode"
            const val NFC = "nfc"
            const val LOCATION = "location"
            const val TEXT_AREA = "textarea"
            const val CONTACT = "contact"
            const val  ACCURACY = "accuracy"
            const val  ADDRESS = "address"
            const val TABLE = "table"
            const val  EXTERNAL = "externaldb"
            const val  DOODLE = "doodle"
            const val INFO = "info"
            const val  CALL_PROCESS = "callprocess"
            const val HTML = "html"
            const val  SIGNATURE = "signature"
            const val  WEB_VIEW = "webview"
            const val PROFILE_PICTURE = "picture"
            const val SEPARATOR = "separator"
            const val START = "start"
            const val STOP = "stop"
            const val FILE = "file"
            const val START_STOP = "startstop"
        }
    }
}
