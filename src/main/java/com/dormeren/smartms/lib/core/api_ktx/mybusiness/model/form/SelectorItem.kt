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
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Form selector widget. Keeps two selections: `selected` is the saved state and `_currentSelected`
 * is the pending edit; haveChanges compares them and saveChanges copies the edit into the saved
 * set.
 */
class SelectorItem : ConditionalDisplayItem {

    /**
     * Subtype does not define a default value, we have to take in consideration the subtype that
     * will be used, it can be
     * SUBTYPE_RADIO_GROUP,
     * SUBTYPE_CHECKBOX_GROUP,
     * SUBTYPE_DROP_DOWN
     * SUBTYPE_CHECKBOX
     */
    var subType: String? = null
        private set

    /**
     * Options in the selector widget
     */
    val options = ArrayList<SelectorOptionItem>()

    /**
     * Selected option of the widget when published in form
     */
    val selected = HashSet<String>()

    /**
     * Current selected option, use flow to send callback when the value changes
     */
    private val _currentSelected = MutableStateFlow(HashSet<String>())

    constructor(json: JSONObject, displayMode: Int, processUUID: String?) : super(
        json,
        displayMode,
        processUUID
    ) {
        // optString yields an empty string rather than null when the key is absent, so subType
        // then matches none of the SUBTYPE constants.
        subType = json.optString(SUB_TYPE)

        val optionsArray = json.optJSONArray(OPTIONS)

        // Without an options array nothing is published and both selections stay empty.
        optionsArray?.let {
            for (i in 0 until it.length()) {
                val optionJson = optionsArray.optJSONObject(i)
                // optJSONObject returns null for a non-object entry, and that null is passed
                // straight to SelectorOptionItem.
                val optionItem = SelectorOptionItem(optionJson)

                options.add(optionItem)

                if (optionItem.isDefaultSelected) {
                    selected.add(optionItem.uuid)
                    // Every option publishes its own on/off state so conditional display items can
                    // react to each option uuid.
                    publishData(optionItem.uuid, true)
                } else {
                    publishData(optionItem.uuid, false)
                }
            }
            // A radio group always starts with one choice: with no default, the first option is
            // selected. This is added after publishing, so the first option is published again as
            // true.
            if (SUBTYPE_RADIO_GROUP == subType && selected.isEmpty() && options.isNullOrEmpty().not()) {
                selected.add(options[0].uuid)
                publishData(options[0].uuid, true)
            }
            // A copy is taken so later edits to the pending selection never change `selected`.
            _currentSelected.value = HashSet(selected)
        }

    }

    constructor(parcel: Parcel) : super(parcel) {
        // The parcel holds one bundle written by writeToParcel; readFromBundle restores it.
        val bundle = parcel.readBundle(classLoader)
        bundle?.let {
            readFromBundle(it)
        }
    }

    override fun resetValues() {
        resetToDefaultValue()
    }

    /**
     * Reset the selection to the default selected options
     */
    fun resetToDefaultValue() {
        // With no options, the current selection is left untouched instead of being cleared.
        if (options.isEmpty()) return
        val tmp = HashSet<String>()
        for (option in options) {
            if (option.isDefaultSelected) {
                tmp.add(option.uuid)
            }
        }

        _currentSelected.value = tmp
        publishValues()
    }

    override fun saveChanges() {
        selected.clear()
        selected.addAll(_currentSelected.value)
    }

    override fun executeValidation(isFullValidation: Boolean): WidgetResult {
        // Hidden widgets, any display mode other than 1, and partial validation are always valid
        // and still return the current data.
        return if (!currentVisibility.value || displayMode != 1 || !isFullValidation) {
            Logger.d(
                Pair.create(CLASS_NAME, "validate"),
                "MY_BUSINESSWIDGET",
                "Widget not visible or not in EDIT_MODE"
            )
            WidgetResult(WidgetResult.ResultStatus.VALID, extractData())
        } else {
            // if the widget is required and no options selected, then return not filled status,
            // otherwise return valid and store the current selected options
            if (isRequired && _currentSelected.value.isEmpty()) {
                WidgetResult(
                    WidgetResult.ResultStatus.NOT_FILLED,
                    extractData(),
                    listOf(this)
                )
            } else {
                WidgetResult(WidgetResult.ResultStatus.VALID, extractData())
            }

        }
    }

    override fun extractData(): JSONArray {
        val jsonArray = JSONArray()

        // An empty selection yields an empty JSON array, never null.
        if (_currentSelected.value.isNotEmpty()) {
            _currentSelected.value.forEach {
                jsonArray.put(it)
            }
        }

        return jsonArray
    }

    override fun parseData(data: String, shouldSaveData: Boolean) {
        try {
            val tmp = HashSet<String>()
            // Malformed JSON is caught below and swallowed, leaving both selections and published
            // values unchanged.
            val jsonArray = JSONArray(data)
            for (i in 0 until jsonArray.length()) {
                val uuid = jsonArray.getString(i)
                tmp.add(uuid)
                Logger.i(
                    Pair.create(CLASS_NAME, "parseData"),
                    "MY_BUSINESS",
                    "selected option uuid : $uuid"
                )
            }
            // When shouldSaveData is false only the pending selection changes, so haveChanges then
            // reports true.
            if (shouldSaveData) {
                selected.clear()
                selected.addAll(tmp)
            }
            _currentSelected.value = tmp
            options.forEach {
                publishData(it.uuid, tmp.contains(it.uuid))
            }
        } catch (e: JSONException) {
        }
    }

    override fun getStringValue(context: Context): String {
        var result = ""
        if (_currentSelected.value.isNotEmpty()) {
            // A single checkbox subtype yields an empty string here, unlike in
            // extractDataForExternalDB.
            when (subType) {
                SUBTYPE_DROP_DOWN, SUBTYPE_RADIO_GROUP, SUBTYPE_CHECKBOX_GROUP -> {
                    options.forEach {
                        if (_currentSelected.value.contains(it.uuid)) {
                            // Labels follow option order, not selection order. For example, with
                            // options A, B and C and B and C selected, the result is "B, C".
                            if (result.isNotEmpty()) {
                                result += ", "
                            }
                            result += it.label
                        }
                    }

                }
            }
        }

        return result
    }

    /**
     * Dumps the widget's data in a readable text.
     * Get the names of the selected options.
     */
    override fun extractDataForExternalDB(): Any? {
        var result: String? = null

        if (_currentSelected.value.isNotEmpty()) {
            when (subType) {
                // Single-value subtypes store one label. If several uuids are selected, the last
                // match wins, in set iteration order.
                SUBTYPE_DROP_DOWN, SUBTYPE_RADIO_GROUP, SUBTYPE_CHECKBOX -> {
                    _currentSelected.value.forEach { option ->
                        options.forEach {
                            if (it.uuid == option) {
                                result = it.label
                            }
                        }
                    }
                }
                // Multiple labels are stored as a JSON array string, e.g. ["A","C"];
                // putDataFromExternalDB parses the same shape.
                SUBTYPE_CHECKBOX_GROUP -> {
                    val jsonArray = JSONArray()
                    _currentSelected.value.forEach { option ->
                        options.forEach {
                            if (it.uuid == option) {
                                jsonArray.put(it.label)
                            }
                        }
                    }

                    result = jsonArray.toString()
                }
            }
        }

        return result
    }

    override fun putDataFromExternalDB(data: String?) {
        // Null data leaves the current selection as it is; it does not clear it.
        if (data == null || options.isNullOrEmpty()) {
            Logger.w(
                Pair.create(CLASS_NAME, "putDataFromExternalDB"),
                "MY_BUSINESSWIDGET",
                "data is empty or optionsList is null"
            )
            return
        }

        val selectedUuid = HashSet<String>()
        when (subType) {
            SUBTYPE_DROP_DOWN, SUBTYPE_RADIO_GROUP -> {
                options.forEach {
                    // Values are matched by label, not uuid, so duplicate labels select every
                    // matching option and an unknown label selects nothing.
                    if (it.label == data) {
                        selectedUuid.add(it.uuid)
                    }
                }
            }
            SUBTYPE_CHECKBOX -> {
                try {
                    // A single checkbox maps to its first option: true selects it and any other
                    // text clears it.
                    if (data.toBoolean()) {
                        selectedUuid.add(options[0].uuid)
                    }
                } catch (e: Exception) {
                    Logger.w(
                        Pair.create(CLASS_NAME, "putDataFromExternalDB"),
                        "MY_BUSINESSWIDGET",
                        "Cannot parse data from external DB"
                    )
                }
            }
            SUBTYPE_CHECKBOX_GROUP -> {
                try {
                    val jsonArray = JSONArray(data)
                    for (i in 0 until jsonArray.length()) {
                        val arrayElement = jsonArray.getString(i)
                        options.forEach {
                            if (it.label == arrayElement) {
                                selectedUuid.add(it.uuid)
                            }
                        }
                    }
                } catch (e: JSONException) {
                    Logger.w(
                        Pair.create(CLASS_NAME, "putDataFromExternalDB"),
                        "MY_BUSINESSWIDGET",
                        "Cannot parse data from external DB"
                    )
                }
            }
        }

        // This runs even after a parse failure or an unknown subtype, so those cases clear the
        // selection.
        _currentSelected.value = selectedUuid
        publishValues()

    }

    override fun haveChanges(): Boolean {
        return selected != _currentSelected.value
    }

    override fun isValidValue(mode: Int): Boolean {
        // The value is invalid only when the mode is 1, the widget is visible, it is required and
        // nothing is selected.
        return !(1 == mode && isVisible && isRequired) || !_currentSelected.value.isEmpty()
    }

    override val typeAndSubType: String
        get() = "${type}_$subType"

    override fun publishValues() {
        Logger.d(
            Pair.create(CLASS_NAME, "publishValues"),
            "MY_BUSINESSWIDGET|CONDITIONAL",
            "publishing values  "
        )
        options.forEach {
            publishData(it.uuid, _currentSelected.value.contains(it.uuid))
        }
    }

    override fun readFromBundle(bundle: Bundle) {
        super.readFromBundle(bundle)
        subType = bundle.getString("mSubType")
        options.clear()
        bundle.getParcelableArrayList<SelectorOptionItem>("mOptions")?.let { options.addAll(it) }
        selected.clear()
        (bundle.getSerializable("selected") as? HashSet<String>)?.let { selected.addAll(it) }
        // An unchecked cast: a bundle missing "currentSelected" makes this throw.
        _currentSelected.value = bundle.getSerializable("currentSelected") as HashSet<String>

    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        val bundle = super.writeToParcel(Bundle())
        bundle.putString("mSubType", subType)
        bundle.putParcelableArrayList("mOptions", options)
        bundle.putSerializable("selected", selected)
        bundle.putSerializable("currentSelected", _currentSelected.value)
        dest.writeBundle(bundle)
    }

    companion object CREATOR : Parcelable.Creator<SelectorItem> {
        override fun createFromParcel(parcel: Parcel): SelectorItem {
            return SelectorItem(parcel)
        }

        override fun newArray(size: Int): Array<SelectorItem?> {
            return arrayOfNulls(size)
        }

        private const val CLASS_NAME = "SelectorItem"
        private const val SUB_TYPE = "subType"
        private const val OPTIONS = "options"

        const val SUBTYPE_RADIO_GROUP = "radiogroup"
        const val SUBTYPE_CHECKBOX_GROUP = "checkboxgroup"
        const val SUBTYPE_DROP_DOWN = "dropdown"
        const val SUBTYPE_CHECKBOX = "checkbox"

        /**
         * Unlike parseData, this does not catch JSONException, so malformed input throws to the
         * caller.
         */
        fun parse(userData: String?): HashSet<String> {
            val jsonArray = JSONArray(userData)
            val tmp = HashSet<String>()
            for (i in 0 until jsonArray.length()) {
                val uuid = jsonArray.getString(i)
                Logger.i(
                    Pair.create(CLASS_NAME, "parseData"),
                    "MY_BUSINESS",
                    "selected option uuid : $uuid"
                )
                tmp.add(uuid)
            }

            return tmp
        }
    }

    /**
     * Return the option for the provided UUID
     * @param: UUID the UUID of the option
     * @return: the option
     */
    fun getOptionItemByUUID(UUID: String?): SelectorOptionItem? {
        // Null or empty uuids never match, even if an option has an empty uuid.
        if (UUID.isNullOrEmpty() || options.isEmpty()) {
            return null
        }

        for (option in options) {
            if (option.uuid == UUID) {
                return option
            }
        }

        return null
    }

    /**
     * Allow the observation of the selected options
     * @param lifecycleOwner: the lifecycle owner
     * @param onValueChanged: callback to call when the selected options are changed
     */
    fun observeSelectedValues(lifecycleOwner: LifecycleOwner, onValueChanged: (HashSet<String>) -> Unit) {
        _currentSelected.asLiveData().observe(lifecycleOwner) { onValueChanged(it) }
    }

    /**
     * Update the current selection
     * @param value: the new selection
     */
    fun updateCurrentSelection(value: HashSet<String>) {
        // compare the most efficient
        if (value != _currentSelected.value) {
            // The selection is replaced when the sizes differ or the new set holds an element
            // that is not in the current one.
            if (value.size != _currentSelected.value.size ||
                value.intersect(_currentSelected.value).size < value.size
            ) {
                // The caller's set is copied so later changes to it cannot alter the state.
                _currentSelected.value = HashSet(value)
                publishValues()
            }
        }
    }

    /**
     * Return the current selection
     * @return: the selected UUIDs
     */
    fun getCurrentSelectValues() = _currentSelected.value

    /**
     * Check if uuid is in the current selection
     * @param uuid: the UUID of the option to check
     * @return: if the option has been selected or not
     */
    fun isSelectedOption(uuid: String?): Boolean{
        if(uuid.isNullOrEmpty()) return false

        return _currentSelected.value.contains(uuid)
    }
}
