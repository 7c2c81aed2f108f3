/*
 * Records a start and/or stop event for a StartStopItem in a form and shows its dates, addresses,
 * distance and computed duration. createViews inflates a start layout and a stop layout and caches
 * their child views in the lateinit fields, setDefaultColors places one or both of them into
 * contentView according to the item's subType, and setupViews applies mode-dependent button
 * backgrounds and adds contentView to the row. attachEvents wires the click listeners and, when
 * the activity is an AppCompatActivity, subscribes observers to the item's live values. Start and
 * stop clicks check the location service and location permissions before calling item.start or
 * item.stop, while the public update methods recompute button states and the displayed duration.
 * createViews must run before any other method that touches the view fields, or the lateinit
 * access throws.
 */
package form.widget

import android.Manifest.permission
import android.content.Context
import android.os.Build
import android.text.Html
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TableRow
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.app.AppCompatActivity
import app.galnelia.PermissionDeniedHandler
import app.call.dispatch.CallbackDispatcher
import app.dialog.DialogHelper
import app.dispatch3.DialogClickListener2
import app.util.ActionRunner
import app.util.CommonUtil
import app.util.FunctionWrapper
import app.util.PermissionChecker
import app.util.PermissionUtil
import app.util.PermissionUtil2
import app.util.SettingsDialogClickListener2
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.location.ILocationScan
import com.dormeren.smartms.lib.core.api.environment.location.Locator
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.DateTimeItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.StartStopItem
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Every view field below is lateinit and is assigned only in createViews.
 */
class StartStopWidget(context: Context, baseMBWidgetItem: StartStopItem) :
    BaseWidget(context, baseMBWidgetItem) {

    /**
     * This is the same object handed to the superclass, typed as StartStopItem so its start/stop
     * members are reachable without casts.
     */
    override val item: StartStopItem = baseMBWidgetItem

    /**
     * Views from layout_content_start.
     */
    lateinit var startButton: LinearLayout
    lateinit var startInfoLinearLayout: LinearLayout
    lateinit var startInfoTextView: TextView
    lateinit var startAddressTextView: TextView
    lateinit var startInfoLocationAccuracy: AppCompatImageView
    lateinit var startLoadProgressBar: ProgressBar

    /**
     * Views from layout_content_stop.
     */
    lateinit var stopStartRow: TableRow
    lateinit var stopStartTextView: TextView
    lateinit var stopStartAddressTextView: TextView
    lateinit var stopAddressInfoLocationAccuracy: AppCompatImageView
    lateinit var stopButton: LinearLayout
    lateinit var stopDistanceRow: TableRow
    lateinit var stopDistanceTextView: TextView
    lateinit var stopInfoLocationAccuracy: AppCompatImageView
    lateinit var stopLoadProgressBar: ProgressBar

    /**
     * Vertical container holding whichever sections the subType selects.
     */
    lateinit var contentView: LinearLayout
    lateinit var contentStartLinearLayout: View
    lateinit var contentStopLinearLayout: View
    lateinit var stopInfoDurationLinearLayout: TableRow
    lateinit var stopDurationTextView: TextView

    /**
     * onDisplayModeChanged reads startButton and stopButton, so this fails unless createViews has
     * already run.
     */
    override fun setupViews() {
        onDisplayModeChanged(item.displayMode)
        tableRow.addView(contentView, rowParams)
        rows.add(tableRow)
    }

    /**
     * EDIT_MODE gives both buttons the same fixed background resource, and every other mode gives
     * them stw_table_background.
     */
    override fun onDisplayModeChanged(displayMode: Int) {
        if (displayMode == BaseWidget.EDIT_MODE) {
            startButton.setBackgroundResource(2131231840)
            stopButton.setBackgroundResource(2131231840)
        } else {
            startButton.setBackgroundResource(R.drawable.stw_table_background)
            stopButton.setBackgroundResource(R.drawable.stw_table_background)
        }
    }

    override fun extractData2(): Any? {
        return item.extractData()
    }

    /**
     * Builds both sections up front, whatever the subType, so later code can touch any field
     * without null checks.
     */
    override fun createViews() {

        contentView = LinearLayout(context).apply {
            layoutParams = (LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )).apply {
                // setMargins takes pixels, so the 7 is not scaled for screen density.
                setMargins(7, 7, 7, 7)
            }
            orientation = LinearLayout.VERTICAL
        }

        // Inflated with a null root, so the root's layout_* attributes are not applied here. The
        // view gets its parent later in setDefaultColors.
        contentStartLinearLayout = View.inflate(context, R.layout.layout_content_start, null)

        // findViewById returns null for an id missing from the layout, and the cast to a non-null
        // type then throws instead of leaving the field unset.
        startButton =
            contentStartLinearLayout.findViewById(R.id.startButton) as LinearLayout

        startInfoLinearLayout =
            contentStartLinearLayout.findViewById(R.id.startInfoLinearLayout) as LinearLayout

        startInfoTextView =
            contentStartLinearLayout.findViewById(R.id.startInfoTextView) as TextView

        startAddressTextView =
            contentStartLinearLayout.findViewById(R.id.startAddressTextView) as TextView

        startInfoLocationAccuracy =
            contentStartLinearLayout.findViewById(R.id.startInfoLocationAccuracy) as AppCompatImageView

        startLoadProgressBar =
            contentStartLinearLayout.findViewById(R.id.startLoadProgressBar) as ProgressBar

        contentStopLinearLayout = View.inflate(context, R.layout.layout_content_stop, null)

        stopButton =
            contentStopLinearLayout.findViewById(R.id.stopButton) as LinearLayout

        stopStartRow =
            contentStopLinearLayout.findViewById(R.id.stopStartRow) as TableRow

        stopStartTextView =
            contentStopLinearLayout.findViewById(R.id.stopStartTextView) as TextView

        stopStartAddressTextView =
            contentStopLinearLayout.findViewById(R.id.stopStartAddressTextView) as TextView

        stopAddressInfoLocationAccuracy =
            contentStopLinearLayout.findViewById(R.id.stopAddressInfoLocationAccuracy) as AppCompatImageView

        stopInfoDurationLinearLayout =
            contentStopLinearLayout.findViewById(R.id.stopInfoDurationLinearLayout) as TableRow

        stopDurationTextView =
            contentStopLinearLayout.findViewById(R.id.stopDurationTextView) as TextView

        stopDistanceRow =
            contentStopLinearLayout.findViewById(R.id.stopDistanceRow) as TableRow

        stopDistanceTextView =
            contentStopLinearLayout.findViewById(R.id.stopDistanceTextView) as TextView

        stopInfoLocationAccuracy =
            contentStopLinearLayout.findViewById(R.id.stopInfoLocationAccuracy) as AppCompatImageView

        stopLoadProgressBar =
            contentStopLinearLayout.findViewById(R.id.stopLoadProgressBar) as ProgressBar

    }

    /**
     * removeAllViews comes first so repeated calls do not add a section twice, since adding a view
     * that already has a parent throws. A subType other than the three listed leaves contentView
     * empty.
     */
    override fun setDefaultColors() {
        contentView.removeAllViews()
        when (item.subType) {
            "startstop" -> {
                contentView.addView(contentStartLinearLayout)
                contentView.addView(contentStopLinearLayout)
            }

            "start" -> contentView.addView(contentStartLinearLayout)
            "stop" -> contentView.addView(contentStopLinearLayout)
        }
    }

    /**
     * Only EDIT_MODE makes the start and stop buttons clickable. DISPLAY_MODE only logs, and any
     * other mode neither logs nor sets those two listeners.
     */
    override fun attachEvents() {
        when (item.displayMode) {
            BaseWidget.DISPLAY_MODE -> STWLoggerHelper.LOGGER.i(
                Pair.create("StartStopWidget", "initEvents"),
                "MY_BUSINESSWIDGET", "StartStop mode : DISPLAY_MODE"
            )
            BaseWidget.EDIT_MODE -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("StartStopWidget", "initEvents"),
                    "MY_BUSINESSWIDGET", "StartStop mode : EDIT_MODE"
                )

                // One listener class serves all five views, each given this widget and a distinct
                // integer code.
                startButton.setOnClickListener(StartStopClickListener(this, 0))
                stopButton.setOnClickListener(StartStopClickListener(this, 1))

            }
        }

        // The three accuracy icons get listeners in every display mode, not just EDIT_MODE.
        startInfoLocationAccuracy.setOnClickListener(
            StartStopClickListener(this, 2)
        )

        stopAddressInfoLocationAccuracy.setOnClickListener(
            StartStopClickListener(this, 3)
        )

        stopInfoLocationAccuracy.setOnClickListener(
            StartStopClickListener(this, 4)
        )

        // The observers are bound to the activity's lifecycle
        val lifecycleOwner = activity
        // Observers need a lifecycle owner. Without a AppCompatActivity activity, no date, address or
        // distance updates reach the views.
        if (lifecycleOwner != null && lifecycleOwner is AppCompatActivity) {
            // Each observer gets a distinct code from 0 to 7 across all branches. Only "startstop"
            // also observes the distance, and an unknown subType subscribes to nothing.
            when (item.subType) {
                "startstop" -> {
                    item.observeStartDate(lifecycleOwner, LocationTextObserver(this, 7))
                    item.observeStartAddress(lifecycleOwner, LocationTextObserver(this, 0))
                    item.observeStopDate(lifecycleOwner, LocationTextObserver(this, 1))
                    item.observeStopAddress(lifecycleOwner, LocationTextObserver(this, 2))
                    item.observeDistance(lifecycleOwner, StartStopFunction(this, 0) as (Any?) -> Unit)
                }
                "start" -> {
                    item.observeStartDate(lifecycleOwner, LocationTextObserver(this, 3))
                    item.observeStartAddress(lifecycleOwner, LocationTextObserver(this, 4))
                }
                "stop" -> {
                    item.observeStopDate(lifecycleOwner, LocationTextObserver(this, 5))
                    item.observeStopAddress(lifecycleOwner, LocationTextObserver(this, 6))
                }
            }
        }
    }

    /**
     * The location-service check below reads the parameter item, while the permission check and
     * the start call read the field this.item.
     */
    fun onStartButtonClick(item: StartStopItem) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("StartStopWidget", "performClickOnStartButton"),
            "MY_BUSINESSWIDGET", "perform click on StartButton"
        )

        // Location service checking
        if (!CommonUtil.isLocationServiceEnabled(context) &&
            ("startstop" == item.subType && item.isShowDistanceEnabled
                    || item.startOptionItem?.optionLocationItem != null)
        ) {
            // For "startstop" with distance enabled, the speed-related message is chosen;
            // otherwise the generic location-service message is used. Either way the start is
            // abandoned until the user acts on the dialog.
            DialogHelper.showConfirmDialog(
                context,
                R.string.app_title,
                if ("startstop" == item.subType && item.isShowDistanceEnabled)
                    R.string.startstop_message_your_avg_speed
                else
                    R.string.alert_location_service_message,
                R.string.alert_enable_location_service,
                R.string.label_cancel,
                false,
                StartStopDialogClickListener(this@StartStopWidget, 2),
                DialogClickListener2(14)
            )
            return
        }

        // When location is needed, starting is deferred to the callback given to
        // ensureLocationPermission. For example, subType "start" with no location option starts
        // immediately even with the service off.
        if (this.item.startOptionItem?.optionLocationItem != null || item.isShowDistanceEnabled) {
            ensureLocationPermission(StartStopCallback(this@StartStopWidget, 1))
        } else {
            this.item.start(
                context, StartStopFunction(
                    this@StartStopWidget,
                    1
                ) as (ILocationScan) -> Locator<*, *>,
                StartStopCallback(
                    this@StartStopWidget,
                    2
                ), CallbackDispatcher(
                    13
                ) as (Any) -> Unit
            )

            // Focus is cleared only on this direct-start path, not after the permission path.
            val activity = activity
            if (activity != null) {
                val currentFocus = activity.currentFocus
                if (currentFocus != null) {
                    currentFocus.clearFocus()
                }
            }
        }
    }

    fun onStopButtonClick(item: StartStopItem) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("StartStopWidget", "performClickOnStopButton"),
            "MY_BUSINESSWIDGET", "perform click on StopButton"
        )

        // Unlike the start check, only the stop option's location item matters here; the distance
        // setting plays no part.
        if (!CommonUtil.isLocationServiceEnabled(context) &&
            item.stopOptionItem != null && item.stopOptionItem!!.optionLocationItem != null
        ) {
            // With a null activity no dialog is shown, and execution falls through to the
            // permission or stop logic below even though the service is off.
            val activity = activity
            if (activity != null) {
                DialogHelper.showConfirmDialog(
                    activity,
                    R.string.app_title,
                    R.string.alert_location_service_message,
                    R.string.alert_enable_location_service,
                    R.string.label_cancel,
                    false,
                    SettingsDialogClickListener2(activity, 1),
                    DialogClickListener2(13)
                )
                return
            }
        }

        // Mirrors the start flow: a location requirement routes through ensureLocationPermission,
        // and otherwise item.stop runs at once with its own function, callback and dispatcher
        // codes.
        if (this.item.stopOptionItem?.optionLocationItem != null) {
            ensureLocationPermission(StartStopCallback(this, 0))

        } else {
            this.item.stop(context, StartStopFunction(this,
                2
            ) as (ILocationScan) -> Locator<*, *>, StartStopCallback(this@StartStopWidget, 3), CallbackDispatcher(
                14
            ) as (Any) -> Unit)

            val activity = activity
            if (activity != null) {
                val currentFocus = activity.currentFocus
                if (currentFocus != null) {
                    currentFocus.clearFocus()
                }
            }
        }
    }

    /**
     * Example: started and reset not allowed gives a disabled button at half opacity; not yet
     * started always gives an enabled one.
     */
    fun updateStartButtonState() {
        if (item.isAllowReset || !item.isStarted) {
            startButton.isEnabled = true
            startButton.alpha = 1.0f
        } else {
            startButton.isEnabled = false
            startButton.alpha = 0.5f
        }
    }

    fun updateStopButtonState() {
        // Stop is usable only after a start. Once stopped, it stays disabled unless reset is
        // allowed.
        if (item.isStarted && (item.isAllowReset || !item.isStopped)) {
            stopButton.isEnabled = true
            stopButton.alpha = 1.0f
        } else {
            stopButton.isEnabled = false
            stopButton.alpha = 0.5f
        }
    }

    /**
     * canGetNow false shows the row with the "not computed" value text instead of a computed
     * duration.
     */
    fun updateStopDuration(canGetNow: Boolean) {
        val stopDateItem = item.stopOptionItem?.optionDateItem
        val stopDate = stopDateItem?.currentValue()
        val hasStopDate = !stopDate.isNullOrEmpty()
        // The row appears only for "startstop" items with duration enabled and a non-empty stop
        // date; any other case hides it.
        val isDurationEnabled = item.isShowDurationEnabled &&
                "startstop" == item.subType &&
                hasStopDate

        if (!isDurationEnabled) {
            stopInfoDurationLinearLayout.visibility = View.GONE
            stopDurationTextView.visibility = View.GONE
            // While hidden, the text is reset to the label-style string, not the value-style one
            // used in the visible cases.
            stopDurationTextView.text = context.getString(R.string.startstop_label_duration_not_computed)
            return
        }
        else
        {
            if (!canGetNow) {
                stopInfoDurationLinearLayout.visibility = View.VISIBLE
                stopDurationTextView.visibility = View.VISIBLE
                stopDurationTextView.setText(R.string.startstop_label_value_duration_not_computed)

                return
            }

            val startDate = item.startOptionItem?.optionDateItem?.currentValue()
            val durationText = if (!startDate.isNullOrEmpty()) {
                if (stopDate.isNullOrEmpty()) {
                    // Empty stop date but exists start date
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("StartStopWidget", "getFormattedDuration"),
                        "MY_BUSINESSWIDGET",
                        "Stop date is empty"
                    )
                    ""
                } else {
                    // Both dates are converted with their own item's pattern, so start and stop
                    // may use different formats.
                    val startDuration = getLongFromDate(
                        item.startOptionItem?.optionDateItem,
                        startDate
                    )
                    val stopDuration = getLongFromDate(
                        item.stopOptionItem?.optionDateItem,
                        stopDate
                    )
                    getFormattedDuration(startDuration, stopDuration)
                }
            } else {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("StartStopWidget", "getFormattedDuration"),
                    "MY_BUSINESSWIDGET",
                    "Start date is empty"
                )
                context.getString(R.string.startstop_label_value_duration_not_computed)
            }

            // An empty result, from either date failing to parse, hides the row rather than
            // showing a blank value.
            if (durationText.isNotEmpty()) {
                stopInfoDurationLinearLayout.visibility = View.VISIBLE
                stopDurationTextView.visibility = View.VISIBLE
                stopDurationTextView.text = durationText
            } else {
                stopInfoDurationLinearLayout.visibility = View.GONE
                stopDurationTextView.visibility = View.GONE
                stopDurationTextView.text = context.getString(R.string.startstop_label_duration_not_computed)
            }
        }
    }

    // Parses the date with the item's "date, time" pattern; 0 when it cannot be read
    private fun getLongFromDate(dateItem: DateTimeItem?, date: String): Long {
        // 0 acts as "unknown": getFormattedDuration returns an empty string for it.
        if (dateItem == null) {
            return 0L
        }
        // A dateFormat such as "dd/MM/yyyy" with uiTimeFormat "HH:mm" gives the pattern
        // "dd/MM/yyyy, HH:mm". The stored text must match that exactly, comma and space included,
        // and Locale.ENGLISH fixes the language of any month or day names.
        val pattern = dateItem.dateFormat + ", " + dateItem.uiTimeFormat
        val format = SimpleDateFormat(pattern, Locale.ENGLISH)
        return try {
            format.parse(date)!!.time
        } catch (e: ParseException) {
            0L
        }
    }

    private fun getFormattedDuration(startTimestamp: Long, stopTimestamp: Long): String {
        STWLoggerHelper.LOGGER.d(
            Pair.create("StartStopWidget", "getFormattedDuration"),
            "MY_BUSINESSWIDGET",
            "valueStartTimestamp = $startTimestamp, valueStopTimestamp = $stopTimestamp"
        )
        // Either timestamp at 0 means a date was missing or unreadable, so no text is produced and
        // the caller hides the row.
        if (startTimestamp == 0L || stopTimestamp == 0L) {
            return ""
        }
        val durationTimestamp = stopTimestamp - startTimestamp
        STWLoggerHelper.LOGGER.d(
            Pair.create("StartStopWidget", "getFormattedDuration"),
            "MY_BUSINESSWIDGET",
            "durationTimestamp = $durationTimestamp"
        )
        // A stop earlier than the start shows the "not computed" value instead of a negative
        // duration.
        if (durationTimestamp < 0L) {
            return context.resources.getString(R.string.startstop_label_value_duration_not_computed)
        }
        var duration = ""
        try {
            duration = formatDuration(durationTimestamp)
        } catch (e: ParseException) {
        }
        STWLoggerHelper.LOGGER.d(
            Pair.create("StartStopWidget", "getFormattedDuration"),
            "MY_BUSINESSWIDGET",
            "duration = $duration"
        )
        return duration
    }

    private fun formatDuration(duration: Long): String {
        STWLoggerHelper.LOGGER.d(
            Pair.create("DateUtil", "formatDuration"),
            "MY_BUSINESSWIDGET",
            "duration : $duration"
        )
        // Example: 93,784,000 ms gives 1 day, with 7,384,000 left, which is 2 h, leaving 184,000
        // ms, which is 3 min 4 s. The result is "1d 02h 03m".
        val days = duration / 86400000L
        val dayRemainder = duration % 86400000L
        val hours = dayRemainder / 3600000L
        val hourRemainder = dayRemainder % 3600000L
        val minutes = hourRemainder / 60000L
        val seconds = hourRemainder % 60000L / 1000L
        // More than 30 remaining seconds round the minutes up
        val roundedMinutes = if (seconds > 30L) minutes + 1L else minutes
        // Days appear only when at least one full day has passed. Seconds are never shown in the
        // output.
        return if (days > 0L) {
            String.format(Locale.getDefault(), "%dd %02dh %02dm", days, hours, roundedMinutes, seconds)
        } else {
            String.format(Locale.getDefault(), "%02dh %02dm", hours, roundedMinutes, seconds)
        }
    }

    /**
     * When both fine and coarse location are already granted, the listener runs synchronously.
     * Otherwise it runs only through the permission launcher's grant path.
     */
    fun ensureLocationPermission(listener: () -> Unit) {
        val permission1 = PermissionChecker.checkPermission(MainApplication.context,
            permission.ACCESS_FINE_LOCATION
        )

        val permission2 = PermissionChecker.checkPermission(MainApplication.context,
            permission.ACCESS_COARSE_LOCATION
        )

        if (!permission1 || !permission2
        ) {
            // A null activity means no request is made and the listener never runs, so the pending
            // start or stop silently does nothing.
            activity?.let { activity ->
                val permissionLauncher = PermissionUtil2.requestPermission(
                    activity,
                    item.uuid,
                    FunctionWrapper(2, listener) as () -> Unit,
                    PermissionDeniedHandler(activity, 13),
                    ActionRunner(
                        24
                    )
                )

                val locationPermissionsToRequest = mutableListOf<String>()
                locationPermissionsToRequest.add(permission.ACCESS_FINE_LOCATION)
                locationPermissionsToRequest.add(permission.ACCESS_COARSE_LOCATION)

                //Android 10+
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || PermissionUtil.hasPermission(
                            MainApplication.context,
                            permission.ACCESS_BACKGROUND_LOCATION
                        )
                    ) {
                        locationPermissionsToRequest.add(permission.ACCESS_BACKGROUND_LOCATION)
                    }
                }

                val permissionsToRequest: Array<String> =
                    locationPermissionsToRequest.toTypedArray()

                // A null launcher skips the request, again leaving the listener uninvoked.
                permissionLauncher?.launch(permissionsToRequest)
            }

        } else {
            listener.invoke()
        }
    }

    fun showAppInfoDialog() {
        // The app name, resolved with startstop_app_name as its fallback argument, is inserted
        // into the format string, and the result is rendered as HTML so markup in the string
        // resource is styled.
        val message = context.getString(R.string.startstop_title_app_info,
            STWAccountManagerKt.getAppName(context, context.resources.getString(R.string.startstop_app_name))
        )
        val htmlMessage = Html.fromHtml(message)
        DialogHelper.showDialog(
            context,
            context.getString(R.string.alert_app_info_title),
            htmlMessage,
            R.string.label_ok,
            0,
            2131231724,
            true,
            null,
            null
        )
    }

    override fun setWidgetData(widgetData: String?) {
        // Null or empty data is logged and leaves the item untouched, keeping whatever state it
        // already had.
        if (widgetData.isNullOrEmpty()) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("StartStopWidget", "setWidgetData"),
                "MY_BUSINESSWIDGET",
                "No data for this widget"
            )
            return
        }
        item.parseData(widgetData)
    }
}
