/*
 * Models a form widget that records a start moment, a stop moment or both, each held by a
 * StartStopOptionItem with a date and, optionally, a location address; the stop side can also hold
 * a distance. The JSON constructor reads the configuration and builds only the options named by
 * the subtype. start() and stop() stamp the current time, ask one shared LocatorScanner for an
 * address that comes back through mLocationScan, register or unregister distance tracking with
 * STWProcessManager, then post the event to an external URL in a coroutine. Stored values form one
 * JSON object keyed by each option's uuid; extractData writes it and parseData and
 * updateCurrentValue read it.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form

import com.dormeren.smartms.R

import android.Manifest
import android.content.Context
import android.location.Location
import android.net.ParseException
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.Pair

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.dormeren.smartms.lib.core.api.environment.location.ILocationScan
import com.dormeren.smartms.lib.core.api.environment.location.Locator
import com.dormeren.smartms.lib.core.api.environment.location.LocatorScanner
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.mybusiness.STWProcessManager
import com.dormeren.smartms.lib.logger.Logger

import core.CoreConfig
import core.SdkEnvironment

import app.process.util.ProcessQueryHelper.Companion.parseDateToMillis

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import app.media.CommonUtil

import org.json.JSONException
import org.json.JSONObject


/**
 * Container widget that delegates most of its work (validation, reset, save, publish, display
 * mode) to its start and stop options, either of which may be null depending on the subtype and
 * the JSON.
 */
class StartStopItem : ConditionalDisplayItem {

    /**
     * Start object of the start/stop widget. It contains the date and the optional location of
     * the start.
     */
    var startOptionItem: StartStopOptionItem? = null
        /**
         * Null unless the subtype is "start" or "startstop" and the options JSON has a "start"
         * object; every use goes through a safe call.
         */
        private set

    /**
     * Stop object of the start/stop widget. It contains the date and the optional location of
     * the stop.
     */
    var stopOptionItem: StartStopOptionItem? = null
        /**
         * Null unless the subtype is "stop" or "startstop" and the options JSON has a "stop"
         * object; it is also the only holder of the distance value.
         */
        private set

    /**
     * Indicate if the widget is enabled to reset its values.
     */
    var isAllowReset = false
        private set

    /**
     * Indicate if the widget is enabled to show the duration.
     */
    var isShowDurationEnabled = false
        /**
         * Read only from the showDuration block and carried through the parcel; a missing block
         * leaves it false.
         */
        private set

    /**
     * Indicate if the widget is enabled to show the distance.
     */
    var isShowDistanceEnabled = false
        /**
         * Combined with a subtype of "startstop", this decides whether start() registers and
         * stop() unregisters the widget with the location distance service.
         */
        private set

    /**
     * Start UUID of the distance configuration.
     */
    private var distanceStartUuid: String? = null

    /**
     * Display unit of the distance.
     */
    var distanceDisplayUnit: String? = null
        private set

    /**
     * Indicate if the widget is enabled to send data to an external system.
     */
    var isExternalSystemEnabled = false
        /**
         * Together with a non-empty externalSystemUrl, this gates notifyExternalSystem. These two
         * values are not among the bundle keys, so an item rebuilt from a parcel keeps false and
         * null and sends no notification.
         */
        private set

    /**
     * Url to the external system.
     */
    var externalSystemUrl: String? = null
        private set

    /**
     * Subtype of the widget.
     */
    var subType: String? = null
        /**
         * Selects the layout: "start", "stop" or "startstop". Any other value builds no option,
         * leaving the widget empty.
         */
        private set

    /**
     * Service for scanning the location.
     */
    private var mDefaultLocatorScanner: LocatorScanner? = null

    /**
     * Tracks for which option (start, stop or startstop) an address is being loaded;
     * empty when no address is being loaded.
     */
    private var loadingAddressFor = ""

    /**
     * Builds the widget from its JSON configuration. Each optional block (showDuration,
     * showDistance, externalSystem) is read only when present, so a missing block keeps the
     * defaults false and null.
     */
    @JvmOverloads
    constructor(json: JSONObject, displayMode: Int = 1, processUUID: String? = null)
            : super(json, displayMode, processUUID) {

        isAllowReset = json.optBoolean(ALLOW_RESET)
        val showDurationJson = json.optJSONObject(SHOW_DURATION)
        if (null != showDurationJson) {
            isShowDurationEnabled = showDurationJson.optBoolean(SHOW_DURATION_ENABLED)
        }
        Logger.d(
            Pair.create("StartStopItem", "StartStopItem"),
            "MY_BUSINESSWIDGET",
            "mShowDurationEnabled = $isShowDurationEnabled"
        )
        val showDistanceJson = json.optJSONObject(SHOW_DISTANCE)
        if (null != showDistanceJson) {
            isShowDistanceEnabled = showDistanceJson.optBoolean(SHOW_DISTANCE_ENABLED)
            distanceStartUuid = showDistanceJson.optString(SHOW_DISTANCE_START_UUID)
            distanceDisplayUnit = showDistanceJson.optString(SHOW_DISTANCE_DISPLAY_UNIT)
        }
        Logger.d(
            Pair.create("StartStopItem", "StartStopItem"),
            "MY_BUSINESSWIDGET",
            "mShowDistanceEnabled = $isShowDistanceEnabled"
        )
        val externalSystemJson = json.optJSONObject(EXTERNAL_SYSTEM)
        if (null != externalSystemJson) {
            isExternalSystemEnabled = externalSystemJson.optBoolean(EXTERNAL_SYSTEM_ENABLED)
            externalSystemUrl = externalSystemJson.optString(EXTERNAL_SYSTEM_URL)
        }
        // optString gives an empty string for a missing key, which matches none of the branches
        // below, so no option is created.
        this.subType = json.optString(SUB_TYPE)
        val options = json.optJSONObject(OPTIONS)
        // The subtype selects which option objects to build from the "options" block. With "start"
        // a "stop" entry in the JSON is ignored, and with "stop" a "start" entry is ignored.
        if (null != options && null != subType) {
            when (subType) {
                EVENT_START -> {
                    Logger.d(
                        Pair.create("StartStopItem", "StartStopItem"),
                        "MY_BUSINESSWIDGET",
                        "widget Start"
                    )
                    val startJson = options.optJSONObject(START)
                    if (null != startJson) {
                        startOptionItem = StartStopOptionItem(startJson, displayMode, processUUID)
                    }
                }

                EVENT_STOP      -> {
                    Logger.d(
                        Pair.create("StartStopItem", "StartStopItem"),
                        "MY_BUSINESSWIDGET",
                        "widget Stop"
                    )
                    val stopJson = options.optJSONObject(
                        STOP
                    )
                    if (null != stopJson) {
                        stopOptionItem = StartStopOptionItem(stopJson, displayMode, processUUID)
                    }
                }

                START_STOP      -> {
                    Logger.d(
                        Pair.create("StartStopItem", "StartStopItem"),
                        "MY_BUSINESSWIDGET",
                        "widget Start Stop"
                    )
                    val startJson = options.optJSONObject(START)
                    if (null != startJson) {
                        startOptionItem = StartStopOptionItem(startJson, displayMode, processUUID)
                    }
                    val stopJson = options.optJSONObject(STOP)
                    if (null != stopJson) {
                        stopOptionItem = StartStopOptionItem(stopJson, displayMode, processUUID)
                    }
                }
            }
        }
    }

    /**
     * Searches the start option first, then anything nested under it, then the stop option and its
     * nested items. The first uuid match is returned. A null or empty uuid returns null without
     * searching.
     */
    override fun getSubWidgetItem(widgetUUID: String?): WidgetItem? {
        if (widgetUUID != null && widgetUUID.isNotEmpty()) {

            startOptionItem?.run {
                if (uuid == widgetUUID) {
                    return this
                } else {
                    // Inside run, this call goes to the option's own getSubWidgetItem, so it
                    // searches that option's children rather than recursing into this widget.
                    getSubWidgetItem(widgetUUID)?.let {
                        return it
                    }
                }
            }

            stopOptionItem?.run {
                if (uuid == widgetUUID) {
                    return this
                }
                else {
                    getSubWidgetItem(widgetUUID)?.let {
                        return it
                    }
                }
            }
        }
        return null
    }

    /**
     * Keeps both options in the same mode as the container so their validation and rendering agree
     * with it.
     */
    override fun changeDisplayMode(mode: Int) {
        super.changeDisplayMode(mode)
        startOptionItem?.changeDisplayMode(mode)
        stopOptionItem?.changeDisplayMode(mode)
    }

    /**
     * Any running location scan is stopped first, so validation freezes the address state. Options
     * are checked only when the widget is visible, in mode 1, and both full validation and
     * required are true. Every other path reports VALID together with the current data.
     */
    override fun executeValidation(isFullValidation: Boolean): WidgetResult {
        mDefaultLocatorScanner?.stopScan()
        // currentVisibility.value is force-unwrapped, so it must be set before validation runs.
        if (currentVisibility.value!! && displayMode == 1) {
            return if (isFullValidation && isRequired) {
                var status = WidgetResult.ResultStatus.VALID
                // The two checks are independent: the result is NOT_FILLED if either existing
                // option is not filled, and a missing option never counts against the widget.
                if (startOptionItem != null && startOptionItem!!.validate(isFullValidation).isNotFilled()) {
                    status = WidgetResult.ResultStatus.NOT_FILLED
                }
                if (stopOptionItem != null && stopOptionItem!!.validate(isFullValidation).isNotFilled()) {
                    status = WidgetResult.ResultStatus.NOT_FILLED
                }
                // On failure the widget itself, not the failing option, goes in the failed list,
                // so the caller points at the whole widget.
                WidgetResult(
                    status,
                    extractData(),
                    if (status == WidgetResult.ResultStatus.NOT_FILLED) listOf(this) else null
                )
            }
            else {
                WidgetResult(
                    WidgetResult.ResultStatus.VALID,
                    extractData()
                )
            }
        }
        else {
            Logger.d(
                Pair.create("StartStopItem", "validate"),
                "MY_BUSINESSWIDGET",
                "Widget not visible or not in EDIT_MODE"
            )
            return WidgetResult(
                WidgetResult.ResultStatus.VALID,
                extractData()
            )
        }
    }

    override fun haveChanges(): Boolean {
        // Returns false only when both options exist and both report no changes. Because null ==
        // false is false, a widget with only one option always counts as changed, and so does one
        // with no options.
        return !(startOptionItem?.haveChanges() == false && stopOptionItem?.haveChanges() == false)
    }

    /**
     * True once the start option's date has a non-empty value. The location callbacks use it to
     * decide whether an arriving address still belongs to a recorded start.
     */
    val isStarted: Boolean
        get() {
            val startDateValue = startOptionItem?.optionDateItem?.currentValue()
            return !(startDateValue == null || startDateValue.isEmpty())
        }
    /**
     * Same rule for the stop date; a widget without a stop option is never stopped.
     */
    val isStopped: Boolean
        get() {
            val stopDateValue = stopOptionItem?.optionDateItem?.currentValue()
            return !(stopDateValue == null || stopDateValue.isEmpty())
        }

    /**
     * Only mode 1 with a visible, required widget checks the options. A missing option counts as
     * valid, and the stop option is not asked once the start option fails.
     */
    override fun isValidValue(mode: Int): Boolean {
        var isValid = true
        if (1 == mode && isVisible) {
            if (isRequired) {
                isValid = startOptionItem?.isValidValue(mode) ?: true
                isValid = isValid && stopOptionItem?.isValidValue(mode) ?: true
            }
        }
        return isValid
    }

    /**
     * Reset just one side so the UI can undo a single event when the widget allows it; the other
     * side keeps its values.
     */
    fun resetStartValues() {
        startOptionItem?.resetValues()
    }

    fun resetStopValues() {
        stopOptionItem?.resetValues()
    }

    /**
     * Resets both sides but leaves the configuration flags and the scanner untouched.
     */
    override fun resetValues() {
        startOptionItem?.resetValues()
        stopOptionItem?.resetValues()
    }

    /**
     * Delegates persistence to each option; the container holds no value of its own to save.
     */
    override fun saveChanges() {
        startOptionItem?.saveChanges()
        stopOptionItem?.saveChanges()
    }

    /**
     * Sets the start date to now, requests the start address when a location option exists,
     * starts the distance monitoring if enabled and notifies the external system.
     */
    fun start(
        context: Context,
        scanningForLocation: (locationScan: ILocationScan) -> Locator<*, *>,
        onSuccess: (() -> Unit)? = null,
        onError: ((error: Any) -> Unit)? = null
    ) {
        // Update date option
        startOptionItem?.optionDateItem?.let { optionDateItem ->
            val value = try {
                // The timestamp pattern joins the option's date format and UI time format with ",
                // ". getFormattedDuration parses with the same joined pattern, so both must change
                // together. An invalid pattern throws, and the catch turns that into an empty
                // value, which leaves isStarted false.
                SimpleDateFormat(
                    optionDateItem.dateFormat + ", " + optionDateItem.uiTimeFormat,
                    Locale.ENGLISH
                ).format(Date())
            } catch (e: Exception) {
                ""
            }
            startOptionItem?.optionDateItem?.updateCurrentValue(value)
        }

        // Configure location retrieval
        startOptionItem?.optionLocationItem?.let {
            // Check location permission
            if (isLocationPermissionGranted()) {
                // The location request is made only when the option has a location part and both
                // location permissions are granted. Without permission the address is set to an
                // empty string at once, so observers do not wait for a scan.
                val locator = scanningForLocation(mLocationScan)
                if (mDefaultLocatorScanner == null) {
                    mDefaultLocatorScanner = LocatorScanner(context, locator)
                }
                mDefaultLocatorScanner?.let {
                    // The tag is set before updateData and startScan so that the "start" value the
                    // scanner carries matches a branch of the listener's when block.
                    loadingAddressFor = EVENT_START
                    it.updateData(EVENT_START)
                    it.startScan()
                }
            }
            else {
                STWLoggerHelper.LOGGER.e(
                    Pair.create("StartStopItem", "start"),
                    "MY_BUSINESSWIDGET",
                    "The location is needed but the Location permission is not granted"
                )
                startOptionItem?.updateAddress("")
            }
        }

        // Monitor distance if enabled
        if (START_STOP == subType && isShowDistanceEnabled) {
            // Monitor distance only on start/stop enabled
            STWProcessManager.getInstance().registerStartStopWidgetToLocationService(
                context,
                processUUID!!,
                uuid
            )
        }

        // Runs on every call after the local updates, whatever the location outcome. The scan
        // result arrives later through mLocationScan, so the external system may be told before
        // the address is known.
        notifyExternalSystem(context, EVENT_START, onSuccess, onError)
    }

    /**
     * Sets the stop date to now, requests the stop address when a location option exists,
     * stores the measured distance if enabled and notifies the external system.
     */
    fun stop(
        context: Context,
        scanningForLocation: (locationScan: ILocationScan) -> Locator<*, *>,
        onSuccess: (() -> Unit)? = null,
        onError: ((error: Any) -> Unit)? = null
    ) {
        // Evaluated before the stop date below is overwritten, so it reflects whether the stop
        // option's date already had a value when stop() was entered. It is used only to pick a
        // distance fallback code.
        val isStartSet = !stopOptionItem?.optionDateItem?.currentValue().isNullOrEmpty()

        // Update date option
        stopOptionItem?.optionDateItem?.let { optionDateItem ->
            val value = try {
                // Same joined date and time pattern as in start(); a formatting failure stores an
                // empty stop date and isStopped stays false.
                SimpleDateFormat(
                    optionDateItem.dateFormat + ", " + optionDateItem.uiTimeFormat,
                    Locale.ENGLISH
                ).format(Date())
            } catch (e: Exception) {
                ""
            }
            stopOptionItem?.optionDateItem?.updateCurrentValue(value)
        }

        // Configure location retrieval
        stopOptionItem?.optionLocationItem?.let {
            // Check location permission
            if (isLocationPermissionGranted()) {
                val locator = scanningForLocation(mLocationScan)
                if (mDefaultLocatorScanner == null) {
                    mDefaultLocatorScanner = LocatorScanner(context, locator)
                }
                mDefaultLocatorScanner?.let {
                    // When a start address is still pending, the scan is retagged "startstop" so
                    // its one result fills both addresses. Example: start() sets "start", no fix
                    // arrives, stop() turns the tag into "startstop".
                    loadingAddressFor = if (EVENT_START == loadingAddressFor) {
                        START_STOP
                    }
                    else {
                        EVENT_STOP
                    }
                    it.updateData(loadingAddressFor)
                    it.startScan()
                }
            }
            else {
                STWLoggerHelper.LOGGER.e(
                    Pair.create("StartStopItem", "stop"),
                    "MY_BUSINESSWIDGET",
                    "The location is needed but the Location permission is not granted"
                )
                stopOptionItem?.updateAddress("")
            }
        }

        // Monitor distance if enabled
        if (START_STOP == subType && isShowDistanceEnabled) {
            // Used only as a flag: it becomes non-null once a distance value (measured or GPS-off)
            // has been written to the distance option.
            var calculatedDistanceValue: Unit? = null
            // Monitor distance only on start/stop enabled
            val stwDistance = STWProcessManager.getInstance()
                .unregisterStartStopWidgetToLocationService(
                    context,
                    processUUID!!,
                    uuid
                )
            // The unregister call returns the collected distance data, or null if nothing was
            // tracked for this process and widget. A null result falls through to the fallback
            // codes below.
            if (stwDistance != null) {
                if (stwDistance.isLocationEnabled) {
                    // Get accuracy
                    val distanceAccuracy = stwDistance.sumAccuracy
                    // Get calculated distance
                    val calculatedDistance = stwDistance.distance
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("StartStopItem", "stop"),
                        "MY_BUSINESSWIDGET",
                        "calculated distance is : $calculatedDistance, distanceAccuracy = $distanceAccuracy"
                    )
                    // Stores the measured distance as text. If the stop option has no distance
                    // part, nothing is written and the flag stays null, so the fallback branch
                    // runs next and its updates also do nothing.
                    stopOptionItem?.optionDistanceItem?.let {
                        it.updateCurrentValue(calculatedDistance.toString())
                        calculatedDistanceValue = Unit
                    }
                }
                else {
                    // Location was off during tracking, so the DISTANCE_GPS_OFF code (-3) is
                    // stored in place of a distance.
                    stopOptionItem?.optionDistanceItem?.let {
                        it.updateCurrentValue(DISTANCE_GPS_OFF.toString())
                        calculatedDistanceValue = Unit
                    }
                }
            }
            // No value was written above. If the stop date was already set on entry, DISTANCE_NA
            // (-1) is stored; otherwise DISTANCE_APP_STOPPED (-2).
            if (calculatedDistanceValue == null) {
                val value: String
                if (isStartSet) {
                    value = DISTANCE_NA.toString()
                    stopOptionItem?.optionDistanceItem?.let {
                        it.updateCurrentValue(value)
                    }
                }
                else {
                    value = DISTANCE_APP_STOPPED.toString()
                    stopOptionItem?.optionDistanceItem?.let {
                        it.updateCurrentValue(value)
                    }
                }
            }

            // Both this early return and the final call below notify the external system exactly
            // once per stop().
            calculatedDistanceValue?.let {
                notifyExternalSystem(context, EVENT_STOP, onSuccess, onError)
                return
            }
        }

        notifyExternalSystem(context, EVENT_STOP, onSuccess, onError)
    }

    /**
     * Observe the address value of the start option.
     *
     * @param owner
     * LifecycleOwner used to observe.
     * @param observer
     * The observer of the LiveData.
     */
    fun observeStartAddress(
        owner: LifecycleOwner,
        observer: Observer<String>
    ) {
        // Does nothing when the widget has no start option, so the observer is simply never
        // called.
        startOptionItem?.observeAddress(owner, observer)
    }

    /**
     * Observe the date value of the start option.
     *
     * @param owner
     * LifecycleOwner used to observe.
     * @param observer
     * The observer of the LiveData.
     */
    fun observeStartDate(
        owner: LifecycleOwner,
        observer: Observer<String>
    ) {
        // Wraps the caller's observer so each date change is also published to the process as a
        // millisecond timestamp under the start option's uuid.
        startOptionItem?.optionDateItem?.observeDate(
            owner,
            Observer<String> { date -> onStartDateChanged(observer, this, date) }
        )
    }

    /**
     * Observe the address value of the stop option.
     *
     * @param owner
     * LifecycleOwner used to observe.
     * @param observer
     * The observer of the LiveData.
     */
    fun observeStopAddress(
        owner: LifecycleOwner,
        observer: Observer<String>
    ) {
        stopOptionItem?.observeAddress(owner, observer)
    }

    /**
     * Observe the date value of the stop option.
     *
     * @param owner
     * LifecycleOwner used to observe.
     * @param observer
     * The observer of the LiveData.
     */
    fun observeStopDate(
        owner: LifecycleOwner,
        observer: Observer<String>
    ) {
        // Same wrapping for the stop date, published under the stop option's uuid.
        stopOptionItem?.optionDateItem?.observeDate(
            owner,
            Observer<String> { date -> onStopDateChanged(observer, this, date) }
        )
    }

    /**
     * Observe the current value of the distance option.
     *
     * @param owner
     * LifecycleOwner used to observe.
     * @param onValueChanged
     * Called when the distance value changes.
     */
    fun observeDistance(
        owner: LifecycleOwner,
        onValueChanged: ((value: Any?) -> Unit)
    ) {
        // Only the stop option carries a distance, so a start-only widget never calls
        // onValueChanged.
        stopOptionItem?.optionDistanceItem?.observeCurrentValue(owner, onValueChanged)
    }

    /**
     * Produces {startUuid: startData, stopUuid: stopData}, leaving out missing options; a widget
     * with no options yields an empty object. parseData and updateCurrentValue expect this exact
     * shape.
     */
    override fun extractData(): JSONObject {
        val data = JSONObject()
        try {
            startOptionItem?.let {
                data.put(
                    it.uuid,
                    it.extractData()
                )
            }
            stopOptionItem?.let {
                data.put(
                    it.uuid,
                    it.extractData()
                )
            }
        } catch (e: JSONException) {
            Logger.e(
                Pair.create("StartStopItem", "extractData"),
                e,
                "MY_BUSINESSWIDGET",
                "Error when parsing data"
            )
        }
        return data
    }

    /**
     * This widget exports nothing to the external database, while putDataFromExternalDB still
     * accepts data for it.
     */
    override fun extractDataForExternalDB(): Any? {
        return null
    }

    /**
     * Builds a readable summary only once a start date exists; the stop part is added only after a
     * start. The shape is "<start label> <date>, <address>. <stop label> <date>, <address>.
     * <duration label> <d>. <distance label> <km>". Empty addresses, an empty duration and an
     * empty distance are left out.
     */
    override fun getStringValue(context: Context): String {
        var value = ""

        val startValue = startOptionItem?.optionDateItem?.currentValue()

        if (!startValue.isNullOrEmpty()) {
            value += context.getString(R.string.my_business_start_message) + " " + startValue

            startOptionItem?.optionLocationItem?.locationAddressItem?.extractData()?.let {
                if (it.isNotEmpty()) {
                    // The start address ends with its own period, while the stop address below
                    // does not, because the duration and distance parts begin with ". ".
                    value += ", $it."
                }
            }

            val stopValue = stopOptionItem?.optionDateItem?.currentValue()
            if (!stopValue.isNullOrEmpty()) {
                if (value.isNotEmpty()) {
                    value += " "
                }
                value += context.getString(R.string.my_business_stop_message) + " " + stopValue

                stopOptionItem?.optionLocationItem?.locationAddressItem?.extractData()?.let {
                    if (it.isNotEmpty()) {
                        value += ", $it"
                    }
                }

                // Both dates are non-empty here, so getFormattedDuration goes straight to parsing
                // and subtracting timestamps.
                val duration = getFormattedDuration(context, startValue, stopValue)

                if (duration.isNotEmpty()) {
                    value = value.plus(". " + context.getString(R.string.my_business_duration_message) + " " + duration)
                }

                var distance: String? = null
                distance = stopOptionItem?.optionDistanceItem?.getStringValue(context)
                if (!distance.isNullOrEmpty()) {
                    value = value.plus(". " + context.getString(R.string.my_business_distance_message) + " " + distance)
                }
            }
        }

        return value
    }

    /**
     * Restores the fields under the same keys writeToParcel uses. Any key renamed in one method
     * must be renamed in the other, or the value comes back null or false.
     */
    override fun readFromBundle(bundle: Bundle) {
        super.readFromBundle(bundle)
        subType = bundle.getString("mSubType")
        isAllowReset = bundle.getBoolean("mAllowReset")

        isShowDurationEnabled = bundle.getBoolean("isShowDurationEnabled")
        isShowDistanceEnabled = bundle.getBoolean("isShowDistanceEnabled")
        distanceStartUuid = bundle.getString("distanceStartUuid")
        distanceDisplayUnit = bundle.getString("distanceDisplayUnit")

        startOptionItem = bundle.getParcelable("mStartOptionItem")
        stopOptionItem = bundle.getParcelable("mStopOptionItem")
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The superclass fills the bundle first, and this class adds its own keys. The whole state
        // travels as one bundle written after whatever the superclass wrote to the parcel.
        val bundle = super.writeToParcel(Bundle())
        bundle.putString("mSubType", subType)
        bundle.putBoolean("mAllowReset", isAllowReset)

        bundle.putBoolean("isShowDurationEnabled", isShowDurationEnabled)
        bundle.putBoolean("isShowDistanceEnabled", isShowDistanceEnabled)
        bundle.putString("distanceStartUuid", distanceStartUuid)
        bundle.putString("distanceDisplayUnit", distanceDisplayUnit)

        bundle.putParcelable("mStartOptionItem", startOptionItem)
        bundle.putParcelable("mStopOptionItem", stopOptionItem)

        dest.writeBundle(bundle)
    }

    /**
     * Mirrors writeToParcel: the superclass reads its part, then the trailing bundle is passed to
     * readFromBundle; if no bundle can be read, the fields keep their defaults.
     */
    constructor(parcel: Parcel) : super(parcel) {
        parcel.readBundle(classLoader)?.let { readFromBundle(it) }
    }

    companion object {

        /** Passes the new start date on, then publishes it as a timestamp (0 when unparseable). */
        @JvmStatic
        fun onStartDateChanged(observer: Observer<String>, item: StartStopItem, date: String) {
            observer.onChanged(date)
            // Publish the new start date as a timestamp
            val format: DateFormat =
                SimpleDateFormat(item.startOptionItem!!.optionDateItem.uiDateFormat, Locale.ENGLISH)
            var dateMillis: Long = 0
            try {
                // DateFormat.parse reports failure by throwing ParseException, which the catch
                // swallows, leaving dateMillis at 0.
                dateMillis = format.parse(date)!!.time
            } catch (ignored: java.text.ParseException) {
            }
            item.publishData(dateMillis.toString(), item.startOptionItem!!.uuid)
        }

        /** The same for the stop date. */
        @JvmStatic
        fun onStopDateChanged(observer: Observer<String>, item: StartStopItem, date: String) {
            observer.onChanged(date)
            // Publish the new stop date as a timestamp
            val format: DateFormat =
                SimpleDateFormat(item.stopOptionItem!!.optionDateItem.uiDateFormat, Locale.ENGLISH)
            var dateMillis: Long = 0
            try {
                dateMillis = format.parse(date)!!.time
            } catch (ignored: java.text.ParseException) {
            }
            item.publishData(dateMillis.toString(), item.stopOptionItem!!.uuid)
        }

        /**
         * Possible values of the configured distance display unit.
         */
        const val DISTANCE_UNIT_VALUE_METER = "meter"
        const val DISTANCE_UNIT_VALUE_YARD = "yard"
        const val START = "start"
        const val STOP = "stop"
        const val START_STOP = "startstop"
        const val DATE = "date"
        const val TIME = "time"
        const val LOCATION = "location"
        const val DISTANCE = "distance"
        /**
         * Scan tags passed to the locator and matched in mLocationScan; they share their text with
         * START and STOP, so either spelling reaches the same branch.
         */
        private const val EVENT_START = "start"
        private const val EVENT_STOP = "stop"
        private const val CLASS_NAME = "StartStopItem"
        /**
         * Negative codes written as the distance text in place of a measured distance, so readers
         * can tell why no distance exists.
         */
        private const val DISTANCE_NA = -1
        private const val DISTANCE_APP_STOPPED = -2
        private const val DISTANCE_GPS_OFF = -3
        const val HAS_VALUE = "hasValue"
        const val DEFAULT_VALUE = "defaultValue"
        /**
         * JSON keys of the widget configuration read by the constructor. The three "enabled" keys
         * share a name because each is read from a different nested object.
         */
        const val ALLOW_RESET = "allowReset"
        const val SHOW_DURATION = "showDuration"
        const val SHOW_DURATION_ENABLED = "enabled"
        const val SHOW_DISTANCE = "showDistance"
        const val SHOW_DISTANCE_ENABLED = "enabled"
        const val SHOW_DISTANCE_START_UUID = "startUuid"
        const val SHOW_DISTANCE_DISPLAY_UNIT = "displayUnit"
        const val EXTERNAL_SYSTEM = "externalSystem"
        const val EXTERNAL_SYSTEM_ENABLED = "enabled"
        const val EXTERNAL_SYSTEM_URL = "url"
        const val SUB_TYPE = "subType"
        const val OPTIONS = "options"

        @JvmField
        val CREATOR: Parcelable.Creator<StartStopItem> = object : Parcelable.Creator<StartStopItem> {
            override fun createFromParcel(parcel: Parcel): StartStopItem {
                return StartStopItem(parcel)
            }

            override fun newArray(size: Int): Array<StartStopItem?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * A null or empty payload leaves the current values untouched. Otherwise the data is applied
     * through parseData without saving it as the new baseline.
     */
    override fun putDataFromExternalDB(data: String?) {
        if (data.isNullOrEmpty()) {
            Logger.d(
                Pair.create("StartStopItem", "putDataFromExternalDB"),
                "MY_BUSINESSWIDGET",
                "No data for this widget."
            )
            return
        }

        parseData(data, false)
    }

    /**
     * Reads the same uuid-keyed object that extractData writes. A missing key gives the option an
     * empty string. After each option parses, its date is republished as a timestamp so listeners
     * see the loaded value. Malformed JSON is logged, and any option already parsed keeps its new
     * data.
     */
    override fun parseData(data: String, saveData: Boolean) {
        if (data.isEmpty()) {
            Logger.d(
                Pair.create("StartStopItem", "parseData"),
                "MY_BUSINESSWIDGET",
                "widget data is empty"
            )
            return
        }
        try {
            val dataJson = JSONObject(data)

            startOptionItem?.let {
                val subJson = dataJson.optString(it.uuid)
                it.parseData(subJson, saveData)

                // Publish the data
                publishData(it.optionDateItem.getValueAsTimestamp().toString(), it.uuid)
            }

            stopOptionItem?.let {
                val subJson = dataJson.optString(it.uuid)
                it.parseData(subJson, saveData)

                // Publish the data
                publishData(it.optionDateItem.getValueAsTimestamp().toString(), it.uuid)
            }
        } catch (e: JSONException) {
            Logger.w(
                Pair.create("StartStopItem", "parseData"),
                "MY_BUSINESSWIDGET",
                "An error occurred when parsing data json"
            )
        }
    }

    /**
     * Same input shape as parseData, but it only changes the options' current values: nothing is
     * saved or published, and observers of those values get any change.
     */
    fun updateCurrentValue(data: String) {
        if (data.isEmpty()) {
            Logger.d(
                Pair.create("StartStopItem", "updateCurrentValue"),
                "MY_BUSINESSWIDGET",
                "widget data is empty"
            )
            return
        }
        try {
            val dataJson = JSONObject(data)

            startOptionItem?.let {
                val subJson = dataJson.optString(it.uuid)
                it.updateCurrentValue(subJson)
            }

            stopOptionItem?.let {
                val subJson = dataJson.optString(it.uuid)
                it.updateCurrentValue(subJson)
            }
        } catch (e: JSONException) {
            Logger.w(
                Pair.create("StartStopItem", "updateCurrentValue"),
                "MY_BUSINESSWIDGET",
                "An error occurred when parsing data json"
            )
        }
    }

    /**
     * Delegates so each option publishes its own values; the container publishes nothing itself.
     */
    override fun publishValues() {
        startOptionItem?.publishValues()
        stopOptionItem?.publishValues()
    }

    /**
     * Checks that both the fine and the coarse location permissions are granted.
     */
    private fun isLocationPermissionGranted(): Boolean {
        // Permissions are checked against the SDK's stored context rather than the context passed
        // to start() or stop(). Both fine and coarse location must be granted, so coarse alone
        // counts as denied.
        val coreConfig: CoreConfig = SdkEnvironment.sdkState
        val fineLocation =
            CommonUtil.checkPermissionGranted(
                coreConfig.context,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        val coarseLocation =
            CommonUtil.checkPermissionGranted(
                coreConfig.context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
        return fineLocation && coarseLocation
    }

    /*********************************************
     * Location scanner listener
     ********************************************/
    private val mLocationScan: ILocationScan = object : ILocationScan {
        override fun onLocationChanged(location: Location, address: String?, data: String) {
            var address = address
            // Check if the process is still active
            val launcherJob = processStackScope.coroutineContext[Job]
            // Results that arrive after the process scope's job has ended are dropped, and the
            // early return leaves loadingAddressFor as it was.
            if (launcherJob != null && !launcherJob.isActive) {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("StartStopItem", "onLocationChanged"),
                    "MY_BUSINESSWIDGET",
                    "Activity is finishing"
                )
                return
            }

            STWLoggerHelper.LOGGER.i(
                Pair.create("StartStopItem", "onLocationChanged"),
                "MY_BUSINESSWIDGET",
                "location changed"
            )

            // Mock-provider fixes are rejected and no address is written. The scan is not retried
            // here, and the loading tag stays set.
            if (location.isFromMockProvider()) {
                STWLoggerHelper.LOGGER.w(
                    Pair.create("StartStopItem", "onLocationChanged"),
                    "MY_BUSINESSWIDGET",
                    "ignore location received : location is fake - Location came from a mock provider "
                )
                return
            }

            STWLoggerHelper.LOGGER.i(
                Pair.create("StartStopItem", "onLocationChanged"),
                "MY_BUSINESSWIDGET",
                "New location received"
            )

            // Read for the fix but not used further in this method.
            val lat = location.latitude
            val lng = location.longitude
            val acc = location.accuracy

            if (address.isNullOrEmpty()) {
                address = ""
            }

            // Test if change match start or stop
            when (data) {
                // An address is written only if that side's date is still set, so a reset made
                // while the scan ran discards the late address.
                EVENT_START -> if (isStarted) {
                    startOptionItem?.updateAddress(address)
                }

                EVENT_STOP -> if (isStopped) {
                    stopOptionItem?.updateAddress(address)
                }

                START_STOP -> {
                    if (isStarted) {
                        startOptionItem?.updateAddress(address)
                    }
                    if (isStopped) {
                        stopOptionItem?.updateAddress(address)
                    }
                }
            }
            // Clearing the tag means a later stop() starts a fresh "stop" scan instead of turning
            // the finished one into "startstop".
            loadingAddressFor = ""
        }

        override fun onLocationNotFound(data: String, isPermissionDenied: Boolean) {
            STWLoggerHelper.LOGGER.e(
                Pair.create("StartStopItem", "onLocationNotFound"),
                "MY_BUSINESSWIDGET",
                "No location available - isPermissionDenied = $isPermissionDenied"
            )
            // For a single-sided tag the address is cleared without checking the date; for
            // "startstop" only the sides that have a date are cleared. Either way observers get an
            // empty address instead of waiting.
            when (data) {
                EVENT_START -> startOptionItem?.updateAddress("")

                EVENT_STOP -> stopOptionItem?.updateAddress("")

                START_STOP -> {
                    if (isStarted) {
                        startOptionItem?.updateAddress("")
                    }
                    if (isStopped) {
                        stopOptionItem?.updateAddress("")
                    }
                }
            }

            loadingAddressFor = ""
        }

        // Returning false asks for a single result per scan; the comment states this behaviour.
        override fun needContinued(data: String): Boolean {
            // We can stop the current implementation when we have a location
            // no need to continue
            return false
        }

        override fun requestLocationPermission(
            permissions: Array<String>,
            requestCode: Int
        ) {
        }
    }

    /**
     * Returns the elapsed time between two formatted dates. An empty start gives the "not
     * available" text; an empty stop gives "". A timestamp that parses to 0 on either side also
     * gives "", and a stop before the start gives "not available".
     */
    private fun getFormattedDuration(context: Context, start: String, stop: String): String {
        var duration = ""
        if (start.isEmpty() || stop.isEmpty()) {
            if (start.isEmpty()) {
                Logger.d(
                    Pair.create("StartStopItem", "getFormattedDuration"),
                    "MY_BUSINESSWIDGET",
                    "Start date is empty"
                )
                duration = context.resources.getString(R.string.form_widget_not_available)
            }
            else {
                Logger.d(
                    Pair.create("StartStopItem", "getFormattedDuration"),
                    "MY_BUSINESSWIDGET",
                    "Stop date is empty"
                )
            }
        }
        else {
            // Get start timestamp
            var valueStartTimestamp: Long = 0
            val startDateItem = startOptionItem?.optionDateItem
            if (startDateItem != null) {
                // Each side is parsed with its own option's joined date and time pattern, the same
                // one start() and stop() used to write the value.
                valueStartTimestamp = parseDateToMillis(start, startDateItem.dateFormat + ", " + startDateItem.uiTimeFormat)
            }

            // Get stop timestamp
            var valueStopTimestamp: Long = 0
            val stopDateItem = stopOptionItem?.optionDateItem
            if (stopDateItem != null) {
                valueStopTimestamp = parseDateToMillis(stop, stopDateItem.dateFormat + ", " + stopDateItem.uiTimeFormat)
            }

            Logger.d(
                Pair.create("StartStopItem", "getFormattedDuration"),
                "MY_BUSINESSWIDGET",
                "valueStartTimestamp = $valueStartTimestamp, valueStopTimestamp = $valueStopTimestamp"
            )

            if ((valueStartTimestamp != 0L) && (valueStopTimestamp != 0L)) {
                val durationTimestamp = valueStopTimestamp - valueStartTimestamp

                Logger.d(
                    Pair.create("StartStopItem", "getFormattedDuration"),
                    "MY_BUSINESSWIDGET",
                    "durationTimestamp = $durationTimestamp"
                )
                if (durationTimestamp < 0) {
                    duration = context.resources.getString(R.string.form_widget_not_available)
                }
                else {
                    try {
                        Logger.d(
                            Pair.create("STWDateUtil", "formatDuration"),
                            "MY_BUSINESSWIDGET",
                            "duration : $durationTimestamp"
                        )
                        // Splits milliseconds into days, hours, minutes and seconds. Example:
                        // 90061000 gives 1 day, remainder 3661000 → 1 hour, remainder 61000 → 1
                        // minute and 1 second, shown as "1d 01h 01m". With 45 seconds left over,
                        // the minute count goes up by one instead.
                        val days = durationTimestamp / 86400000L
                        val dayRemainder = durationTimestamp % 86400000L
                        val hours = dayRemainder / 3600000L
                        val hourRemainder = dayRemainder % 3600000L
                        val minutes = hourRemainder / 60000L
                        val seconds = hourRemainder % 60000L / 1000L
                        // Minutes are rounded up when more than 30 seconds remain
                        val roundedMinutes = if (seconds > 30L) minutes + 1L else minutes
                        // The day field appears only when at least one full day has passed, for
                        // example "02h 15m" for a shorter span.
                        duration = if (days > 0L) {
                            String.format(Locale.getDefault(), "%dd %02dh %02dm", days, hours, roundedMinutes, seconds)
                        } else {
                            String.format(Locale.getDefault(), "%02dh %02dm", hours, roundedMinutes, seconds)
                        }
                    } catch (ignored: ParseException) {
                    }
                    Logger.d(
                        Pair.create("StartStopItem", "getFormattedDuration"),
                        "MY_BUSINESSWIDGET",
                        "duration = $duration"
                    )
                }
            }
        }
        return duration
    }

    private fun notifyExternalSystem(
        context: Context,
        event: String,
        onSuccess: (() -> Unit)? = null,
        onError: ((error: Any) -> Unit)? = null
    ) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("StartStopItem", "notifyExternalSystem"),
            "MY_BUSINESSWIDGET",
            "event = $event, isExternalSystemEnabled = $isExternalSystemEnabled, externalSystemUrl = $externalSystemUrl"
        )
        // Both a true flag and a non-empty URL are required. Otherwise the call returns quietly,
        // and neither onSuccess nor onError is invoked.
        if (!isExternalSystemEnabled) {
            return
        }
        val url = externalSystemUrl
        if (url.isNullOrEmpty()) {
            return
        }
        val scope = processStackScope
        // The request runs in the process scope, so it is tied to that scope's lifetime. The sync
        // object is built with the event, this widget, the URL and the callbacks, then invoked at
        // once inside the coroutine.
        scope.launch {
            StartStopSyncCoroutine(
                event,
                this@StartStopItem,
                url,
                context,
                onSuccess,
                onError
            )()
        }
    }
}
