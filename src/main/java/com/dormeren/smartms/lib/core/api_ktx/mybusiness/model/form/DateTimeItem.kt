/*
 * Holds one date, time or date-time answer of a form as a millisecond timestamp in a state flow,
 * where 0 means nothing is selected. The item is built from its JSON definition (subtype, display
 * formats, an optional today or now default) or restored from the bundle that writeToParcel
 * writes. Values come in through parseData, updateCurrentValue and putDataFromExternalDB, and go
 * out through extractData, extractDataForExternalDB, the UI text getters and observeDate.
 * parseData, updateCurrentValue and resetValues publish a changed value with publishValues, while
 * saveChanges and parseData with saveData set the dateValue and timeValue baseline that
 * haveChanges compares against. Submitted JSON uses the fixed yyyy-MM-dd and HH:mm patterns, while
 * display text uses the patterns from the definition.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.Pair
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.asLiveData
import com.dormeren.smartms.lib.logger.Logger
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONException
import org.json.JSONObject
import app.process.util.ProcessQueryHelper

/**
 * date/time type
 *
 */
class DateTimeItem : ConditionalDisplayItem {

    /**
     * Selects the layout: SUBTYPE_DATE, SUBTYPE_TIME or SUBTYPE_DATE_TIME; any other value gives
     * empty UI and data patterns, so the item renders as empty text.
     */
    var subType: String? = null
        private set

    /**
     * Get the default date
     */
    var defaultDate: String = ""
        private set

    /**
     * Get the default time
     */
    var defaultTime: String = ""
        private set

    /**
     * Pattern taken from the definition, which may use upper-case D and Y; read it through
     * getDateFormat, which turns these into the lower-case SimpleDateFormat letters.
     */
    internal var dateFormat: String = DEFAULT_MY_BUSINESS_WIDGET_DATE_FORMAT

    /**
     * Get the value of the date
     */
    var dateValue: String = ""
        private set

    /**
     * Get the value of the time
     */
    var timeValue: String = ""
        private set

    /**
     * Get the time format
     */
    var timeFormat = DEFAULT_MY_BUSINESS_WIDGET_TIME_FORMAT
        private set

    /**
     * Selected date and time as a timestamp, 0 when nothing is selected
     */
    private val _currentValue = MutableStateFlow(0L)

    /**
     * Reads the item definition; a default of today for the date or now for the time preselects
     * the current moment, otherwise the value stays 0 and nothing is selected.
     */
    constructor(dateJsonObject: JSONObject, displayMode: Int, processUUID: String?) :
            super(dateJsonObject, displayMode, processUUID) {

        subType = dateJsonObject.optString(SUB_TYPE)
        val format = dateJsonObject.optJSONObject(FORMAT)
        if (format != null) {
            dateFormat = format.optString(DATE)
            timeFormat = format.optString(TIME)
        }
        val defaultvalue = dateJsonObject.optJSONObject(DEFAULT_VALUE)
        if (defaultvalue != null) {
            defaultDate = defaultvalue.optString(DEFAULT_DATE)
            defaultTime = defaultvalue.optString(DEFAULT_TIME)
            var now: Long = 0
            if (defaultDate.isNotEmpty() && defaultDate == TODAY || (defaultTime.isNotEmpty() && defaultTime == NOW)) {
                now = System.currentTimeMillis()
            }
            if (now != 0L) {
                _currentValue.value = now
            }
        }
    }

    /**
     * Restores the state that writeToParcel stored in a single bundle; without a bundle the item
     * keeps its initial values.
     */
    constructor(parcel: Parcel) : super(parcel) {
        val bundle = parcel.readBundle(classLoader)
        if (bundle != null) {
            readFromBundle(bundle)
        }
    }

    /**
     * Selected moment in uiDateFormat, or an empty string when nothing is selected.
     */
    override fun getStringValue(context: Context): String {
        var value = ""
        val timestamp = _currentValue.value
        if (timestamp != 0L) {
            value = timestamp.formatFrenchDate(uiDateFormat)
        }
        return value
    }

    /**
     * Get value as timestamp
     */
    fun getValueAsTimestamp(): Long {
        return _currentValue.value
    }

    /**
     * Pattern for display and for parsing typed text in updateCurrentValue; for datetime it joins
     * the date pattern, the separator and the time pattern, giving dd/MM/yyyy, HH:mm with the
     * defaults.
     */
    val uiDateFormat: String
        get() = when (subType) {
            SUBTYPE_DATE_TIME -> getDateFormat() + DATE_TIME_SEPARATOR + uiTimeFormat
            SUBTYPE_TIME -> uiTimeFormat
            SUBTYPE_DATE -> getDateFormat()
            else -> ""
        }

    /**
     * Builds the submitted JSON with date (yyyy-MM-dd), time (HH:mm) and tzd keys; all three keys
     * are always present, a part the subtype does not use is an empty string, and all are empty
     * when nothing is selected. The time is written in 24-hour form even when the UI uses 12-hour.
     */
    override fun extractData(): JSONObject {
        val dataJsonObject = JSONObject()
        try {
            if (_currentValue.value == 0L) {
                dataJsonObject.put(DATE, "")
                dataJsonObject.put(TIME, "")
                dataJsonObject.put(TZD, "")
            } else {
                if (SUBTYPE_DATE_TIME == subType || SUBTYPE_DATE == subType) {
                    val date = Date(_currentValue.value)
                    var formattedDate = ""
                    try {
                        formattedDate = SimpleDateFormat(DATA_DATE_FORMAT, Locale.ENGLISH).format(date)
                    } catch (e: Exception) {
                    }
                    dataJsonObject.put(DATE, formattedDate)
                } else {
                    dataJsonObject.put(DATE, "")
                }

                if (SUBTYPE_DATE_TIME == subType || SUBTYPE_TIME == subType) {
                    val date = Date(_currentValue.value)
                    var formattedDate = ""
                    try {
                        formattedDate = SimpleDateFormat(DATA_TIME_FORMAT, Locale.ENGLISH).format(date)
                    } catch (e: Exception) {
                    }
                    dataJsonObject.put(TIME, formattedDate)
                } else {
                    dataJsonObject.put(TIME, "")
                }

                dataJsonObject.put(TZD, ProcessQueryHelper.getTimeZoneOffset())
            }
        } catch (e: JSONException) {
            Logger.e(Pair.create(CLASS_NAME, "extractData"), e, "MY_BUSINESS", "Error when parsing data")
        }

        return dataJsonObject
    }

    /**
     * Renders with dataFormat: yyyy-MM-dd, HH:mm for datetime, yyyy-MM-dd for date and the UI time
     * pattern for time.
     */
    override fun extractDataForExternalDB(): String {
        return if (_currentValue.value != 0L) formattedData else ""
    }

    /**
     * Hidden items, or a displayMode other than 1, pass without checks; a partial pass also always
     * succeeds. Only a full pass flags a required item with no selection as NOT_FILLED and lists
     * this item. The extracted data is attached in every case.
     */
    override fun executeValidation(isFullValidation: Boolean): WidgetResult {
        if (currentVisibility.value && displayMode == 1) {
            if (!isFullValidation)
                return WidgetResult(WidgetResult.ResultStatus.VALID, extractData())

            // full verification, we need to check if field is required, and empty
            Logger.i(Pair.create(CLASS_NAME, "validate"), "MY_BUSINESSWIDGET", "is required field = $isRequired")
            return if (isRequired && _currentValue.value == 0L) {
                WidgetResult(WidgetResult.ResultStatus.NOT_FILLED, extractData(), listOf(this))
            } else WidgetResult(WidgetResult.ResultStatus.VALID, extractData())
        }
        Logger.d(Pair.create(CLASS_NAME, "validate"), "MY_BUSINESSWIDGET", "Widget not visible or not editable")

        return WidgetResult(WidgetResult.ResultStatus.VALID, extractData())
    }

    /**
     * Bridges the flow to LiveData bound to owner's lifecycle, so the observer gets the current
     * text when it becomes active and again on each new timestamp; a StateFlow skips equal values,
     * so setting the same timestamp twice fires only once.
     */
    fun observeDate(owner: LifecycleOwner, observer: Observer<String>) {
        _currentValue.asLiveData().observe(owner) { value ->
            // return empty string when the timestamp = 0L
            var formatted = ""
            if (value != 0L) {
                formatted = value.formatFrenchDate(uiDateFormat)
            }
            observer.onChanged(formatted)
        }
    }

    /**
     * False only when mode is 1 and the item is visible and required but no timestamp is set;
     * every other combination counts as valid.
     */
    override fun isValidValue(mode: Int): Boolean {
        return !(mode == 1 && isVisible && isRequired) || this._currentValue.value != 0L
    }

    override fun haveChanges(): Boolean {
        // This is true only when a value is selected and its rendering differs from the saved
        // date and time of its subType, both in data formats.
        if (_currentValue.value == 0L) return false
        val date = Date(_currentValue.value)
        // For datetime, formattedData renders as yyyy-MM-dd, HH:mm, which lines up with the two
        // saved parts joined by the same separator.
        return when (subType) {
            SUBTYPE_DATE -> SimpleDateFormat(DATA_DATE_FORMAT, Locale.ENGLISH).format(date) != dateValue
            SUBTYPE_TIME -> SimpleDateFormat(DATA_TIME_FORMAT, Locale.ENGLISH).format(date) != timeValue
            else -> formattedData != dateValue + DATE_TIME_SEPARATOR + timeValue
        }
    }

    /**
     * Clears the selection and publishes only if one existed, so resetting an empty item emits
     * nothing.
     */
    override fun resetValues() {
        if (_currentValue.value != 0L) {
            _currentValue.value = 0L
            publishValues()
        }
    }

    /**
     * Records the current timestamp as the baseline for haveChanges, splitting it into a
     * yyyy-MM-dd date and an HH:mm time whatever the subType.
     */
    override fun saveChanges() {
        val date = Date(_currentValue.value)
        var formattedDate = ""
        try {
            formattedDate = SimpleDateFormat(DATA_DATE_FORMAT, Locale.ENGLISH).format(date)
        } catch (e: Exception) {
        }
        dateValue = formattedDate

        val date2 = Date(_currentValue.value)
        var formattedDate2 = ""
        try {
            formattedDate2 = SimpleDateFormat(DATA_TIME_FORMAT, Locale.ENGLISH).format(date2)
        } catch (e: Exception) {
        }
        timeValue = formattedDate2
    }

    /**
     * Publishes the raw millisecond count as text; an empty selection goes out as 0.
     */
    override fun publishValues() {
        val value = _currentValue.value
        if (value != 0L) {
            publishData(value.toString(), true)
        } else {
            publishData("0", true)
        }
    }

    /**
     * Accepts the JSON shape that extractData writes. The text and its pattern grow in step: a
     * date alone gives yyyy-MM-dd, a time alone gives HH:mm, and both give yyyy-MM-dd, HH:mm. The
     * tzd key is not read.
     */
    override fun parseData(data: String, saveData: Boolean) {
        Logger.d(Pair.create(CLASS_NAME, "parseData"), "MY_BUSINESSWIDGET", "parse widget data")
        try {

            val dateJsonObject = JSONObject(data)
            var formattedData = ""
            var dateFormat = ""
            val date = dateJsonObject.optString(DATE)

            if (date.isNotEmpty()) {
                formattedData = date
                dateFormat = DATA_DATE_FORMAT
            }

            val time = dateJsonObject.optString(TIME)
            if (time.isNotEmpty()) {
                if (formattedData.isNotEmpty()) {
                    formattedData += DATE_TIME_SEPARATOR
                    dateFormat += DATE_TIME_SEPARATOR
                }
                formattedData += time
                dateFormat += DATA_TIME_FORMAT
            }

            // With saveData the raw strings become the baseline for haveChanges, even when both
            // are empty.
            if (saveData) {
                dateValue = date
                timeValue = time
            }

            // With nothing to parse the selection stays as it is; a different timestamp is stored
            // and published, an equal one is ignored.
            if (formattedData.isNotEmpty() && dateFormat.isNotEmpty()) {
                val value = ProcessQueryHelper.parseDateToMillis(formattedData, dateFormat)
                if (value != _currentValue.value) {
                    _currentValue.value = value
                    publishValues()
                }
            }
        } catch (e: JSONException) {
            // Malformed JSON fails before any field is touched, so the item keeps all its values.
            Logger.w(Pair.create(CLASS_NAME, "parseData"), "MY_BUSINESSWIDGET",
                    "An error occurred when parsing data json")
        }

    }

    /**
     * Reads a timestamp in yyyyMMdd'T'HH:mm:ss. Null, empty or unparsable text leaves the
     * selection unchanged; a parsed value is set on the flow without publishValues, so publishData
     * is not called.
     */
    override fun putDataFromExternalDB(data: String?) {

        data?.let {

            if (it.isNotEmpty()) {
                try {
                    @SuppressLint("SimpleDateFormat")
                    val format = SimpleDateFormat(FORMAT_FROM_EXTERNAL_DB, Locale.ENGLISH)
                    var value = 0L
                    try {
                        value = format.parse(it)!!.time
                    } catch (e: ParseException) {
                    }

                    if (value != 0L) {
                        _currentValue.value = value
                    }
                } catch (e1: ParseException) {
                    Logger.e(Pair.create(CLASS_NAME, "putDataFromExternalDB"), e1, "MY_BUSINESS", "Error parsing date")
                }
            }

        }

    }

    /**
     * Adds this item's entries to the bundle after the parent's; the date pattern is stored in its
     * normalized form from getDateFormat, and readFromBundle reads back the same keys.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        val bundle = super.writeToParcel(Bundle())
        bundle.putString(STATE_SUB_TYPE, subType)
        bundle.putString(DATE_FORMAT, getDateFormat())
        bundle.putString(TIME_FORMAT, timeFormat)
        bundle.putString("mDefaultDate", defaultDate)
        bundle.putString("mDefaultTime", defaultTime)
        bundle.putString(STATE_DATE_VALUE, dateValue)
        bundle.putString(STATE_TIME_VALUE, timeValue)
        bundle.putLong(CURRENT_VALUE, _currentValue.value)

        dest.writeBundle(bundle)
    }

    /**
     * Missing formats fall back to the defaults, and a missing timestamp falls back to 0, meaning
     * nothing is selected.
     */
    override fun readFromBundle(bundle: Bundle) {
        super.readFromBundle(bundle)
        subType = bundle.getString(STATE_SUB_TYPE)
        dateFormat = bundle.getString(DATE_FORMAT) ?: DEFAULT_MY_BUSINESS_WIDGET_DATE_FORMAT
        timeFormat = bundle.getString(TIME_FORMAT) ?: DEFAULT_MY_BUSINESS_WIDGET_TIME_FORMAT
        defaultDate = bundle.getString("mDefaultDate", "")
        defaultTime = bundle.getString("mDefaultTime", "")
        dateValue = bundle.getString(STATE_DATE_VALUE, "")
        timeValue = bundle.getString(STATE_TIME_VALUE, "")
        _currentValue.value = bundle.getLong(CURRENT_VALUE, 0L)
    }

    /**
     * Parses UI text with uiDateFormat and stores the result; text that does not parse yields 0,
     * which clears an existing selection and publishes the change.
     */
    fun updateCurrentValue(date: String) {

        val parsed: Date?

        var time: Long = 0

        try {
            @SuppressLint("SimpleDateFormat")
            val format = SimpleDateFormat(uiDateFormat, Locale.ENGLISH)
            parsed = format.parse(date)
            time = parsed!!.time

        } catch (e: ParseException) {
        }

        if (time != _currentValue.value) {
            _currentValue.value = time
            publishValues()
        }
    }

    /**
     * Current timestamp in dataFormat; an unset value would render time 0, so the callers here
     * check for 0 first.
     */
    private val formattedData: String
        get() {
            var dateFormatString = ""

            val date = Date(_currentValue.value)

            try {
                dateFormatString = SimpleDateFormat(dataFormat, Locale.ENGLISH).format(date)
            } catch (ignored: Exception) {
            }

            return dateFormatString
        }

    /**
     * currentDate, currentTime and currentValue give the date, the time and the combined UI text,
     * each empty when nothing is selected.
     */
    fun currentDate(): String {
        return if (_currentValue.value != 0L) {
            _currentValue.value.formatFrenchDate(getDateFormat())
        } else ""
    }

    fun currentTime(): String {
        return if (_currentValue.value != 0L) {
            _currentValue.value.formatFrenchDate(uiTimeFormat)
        } else ""
    }

    fun currentValue(): String {
        return if (_currentValue.value != 0L) {
            _currentValue.value.formatFrenchDate(uiDateFormat)
        } else ""
    }

    /**
     * Maps upper-case D and Y to d and y, which SimpleDateFormat reads as day of month and year
     * rather than day of year and week year; DD/MM/YYYY becomes dd/MM/yyyy.
     */
    fun getDateFormat(): String {
        return dateFormat.replace("D".toRegex(), "d").replace("Y".toRegex(), "y")
    }

    /**
     * For the time subtype this is the UI time pattern, so a 12-hour item yields hh:mm a text
     * here.
     */
    val dataFormat: String
        get() {
            return when (subType) {
                SUBTYPE_DATE_TIME -> DATA_DATE_FORMAT + DATE_TIME_SEPARATOR + DATA_TIME_FORMAT
                SUBTYPE_TIME -> uiTimeFormat
                SUBTYPE_DATE -> DATA_DATE_FORMAT
                else -> ""
            }
        }

    /**
     * timeFormat holds 24 for a 24-hour clock (HH:mm); any other value selects the 12-hour hh:mm
     * a.
     */
    val uiTimeFormat: String
        get() = if (timeFormat == DEFAULT_MY_BUSINESS_WIDGET_TIME_FORMAT) DATA_TIME_FORMAT else TIME_FORMAT_12

    /**
     * JSON keys, fixed data patterns and bundle keys; DATE and SUBTYPE_DATE share the text date,
     * just as TIME and SUBTYPE_TIME share time.
     */
    companion object CREATOR : Parcelable.Creator<DateTimeItem> {

        private const val DATE = "date"
        private const val TIME = "time"
        const val SUBTYPE_DATE_TIME = "datetime"
        const val SUBTYPE_TIME = "time"
        const val SUBTYPE_DATE = "date"
        private const val TZD = "tzd"
        private const val SUB_TYPE = "subType"
        private const val FORMAT = "format"
        private const val DEFAULT_VALUE = "defaultValue"
        private const val DEFAULT_DATE = "date"
        private const val DEFAULT_TIME = "time"
        private const val TODAY = "today"
        private const val NOW = "now"
        private const val DATA_DATE_FORMAT = "yyyy-MM-dd"
        private const val DATA_TIME_FORMAT = "HH:mm"
        private const val DEFAULT_MY_BUSINESS_WIDGET_DATE_FORMAT = "dd/MM/yyyy"
        private const val DEFAULT_MY_BUSINESS_WIDGET_TIME_FORMAT = "24"
        const val TIME_FORMAT_12 = "hh:mm a"
        const val TIME_FORMAT_24 = "HH:mm"
        private const val FORMAT_FROM_EXTERNAL_DB = "yyyyMMdd'T'HH:mm:ss"

        private const val CURRENT_VALUE = "currentValue"
        private const val STATE_SUB_TYPE = "mSubType"
        private const val DATE_FORMAT = "mDateFormat"
        private const val TIME_FORMAT = "mTimeFormat"
        private const val STATE_DATE_VALUE = "mDateValue"
        private const val STATE_TIME_VALUE = "mTimeValue"

        const val DATE_TIME_SEPARATOR = ", "

        override fun createFromParcel(parcel: Parcel): DateTimeItem {
            return DateTimeItem(parcel)
        }

        override fun newArray(size: Int): Array<DateTimeItem?> {
            return arrayOfNulls(size)
        }

        private const val CLASS_NAME = "DateTimeItem"
    }
}

/**
 * Display text of a timestamp in the given pattern. Locale.ENGLISH as every other pattern of this
 * item, so that updateCurrentValue can parse the text back with uiDateFormat.
 */
@SuppressLint("SimpleDateFormat")
private fun Long.formatFrenchDate(pattern: String): String =
    SimpleDateFormat(pattern, Locale.ENGLISH).format(Date(this))
