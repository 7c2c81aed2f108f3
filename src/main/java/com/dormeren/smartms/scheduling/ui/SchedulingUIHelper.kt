/*
 * Connects a SchedulingDailyView to a ServiceOrderViewModel so that a host activity or fragment
 * gets a working daily schedule screen from a single object. Each constructor resolves the view
 * model, creates the view, subscribes to the view model's LiveData, loads the assigned days of the
 * current month and then registers itself as the view's listener. User input flows from the view
 * into the listener overrides. Those call the view model either directly or after network checks
 * and dialogs. Results come back through LiveData observers or callbacks that update the loading
 * state, toasts, snackbars and error dialogs.
 */
package com.dormeren.smartms.scheduling.ui

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.lifecycle.ViewModelProvider
import app.util.PermissionUtil
import android.os.Build
import app.location.filter.LocationFilter
import app.maps.CellularDialer
import binding.AccountAvailabilityCallback
import com.google.android.material.snackbar.Snackbar
import com.dormeren.smartms.R
import com.dormeren.smartms.schedulingcore.logger.Logger
import com.dormeren.smartms.scheduling.ui.activity.SearchActivity
import com.dormeren.smartms.scheduling.ui.adapter.ServiceOrderListAdapter
import com.dormeren.smartms.scheduling.ui.util.DialogUtil
import com.dormeren.smartms.scheduling.ui.util.NetworkHelper
import com.dormeren.smartms.scheduling.ui.view.SchedulingDailyView
import com.dormeren.smartms.scheduling.ui.view.SwitchDateView
import com.dormeren.smartms.scheduling.ui.viewmodel.ServiceOrderViewModel
import com.dormeren.smartms.scheduling.ui.viewmodel.ServiceOrderViewModel.Event
import com.dormeren.smartms.schedulingcore.domain.api.ApiResult
import com.dormeren.smartms.schedulingcore.domain.api.SchedulingSDK
import com.dormeren.smartms.schedulingcore.domain.api.model.AssignedDay
import com.dormeren.smartms.schedulingcore.domain.api.model.ServiceOrder
import datepicker.OnMonthChangedListener
import geolocation2.GeoCoderManager
import androidx.core.text.HtmlCompat
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import java.util.ArrayList
import java.util.Calendar

/**
 * Acts as every listener the view exposes in one place: refresh, date change, per-item actions,
 * month paging and the search click all arrive here and are routed to the view model.
 */
class SchedulingUIHelper : SwipeRefreshLayout.OnRefreshListener, SwitchDateView.OnDateChangedListener,
    ServiceOrderListAdapter.OnActionClickListener, OnMonthChangedListener, View.OnClickListener {

    /**
     * Set by initObservers and read by initEvent to observe the operation-status LiveData, so
     * initObservers must run first or the lateinit access throws.
     */
    private lateinit var mLifecycleOwner: LifecycleOwner
    /**
     * Kept for the notification-permission check and request in showReminderPopUp, which use the
     * activity rather than the view's context.
     */
    private var mActivity: AppCompatActivity
    private var mServiceOrderViewModel: ServiceOrderViewModel


    /**
     * Created by the constructor and exposed so the host can place it; every dialog, toast and
     * inflation in this class uses its context.
     */
    val dailyView: SchedulingDailyView

    /**
     * Activity variant: observers are bound to the activity itself and the view model is obtained
     * through a ViewModelProvider built on the activity. The activity must be an AppCompatActivity or
     * the cast throws.
     */
    constructor(activity: FragmentActivity) {
        // Init variables
        this.mActivity = activity as AppCompatActivity
        // Scoped to the activity, so any other owner using the same activity's store receives this
        // same view model instance.
        val viewModelProvider = ViewModelProvider(activity)
        mServiceOrderViewModel =
            viewModelProvider[ServiceOrderViewModel::class.java]
        dailyView = SchedulingDailyView(activity)

        // Init observers
        initObservers(activity)

        // Init data
        initData()

        //Init listeners
        initEvent()
    }

    /**
     * Fragment variant: the view model is scoped to the fragment and observers to its view
     * lifecycle. Reading viewLifecycleOwner throws unless the fragment's view exists, and the cast
     * throws if the fragment has no AppCompatActivity, so construct it once the view is created.
     */
    constructor(fragment: Fragment) {
        // Init variables
        this.mActivity = fragment.activity as AppCompatActivity
        mServiceOrderViewModel =
            ViewModelProvider(fragment)
                .get(ServiceOrderViewModel::class.java)
        dailyView = SchedulingDailyView(fragment.requireContext())

        // Init observers
        initObservers(fragment.viewLifecycleOwner)

        // Init data
        initData()

        //Init listeners
        initEvent()
    }

    /***** INITIALIZE METHODS *****/
    private fun initData() {
        // When offline, checkNetworkToLoad has already shown the no-network dialog; the view is
        // put into its error state and no fetch is made.
        if (!checkNetworkToLoad(dailyView.context)) {
            Logger.warning(CLASS_NAME, "initData: No network available!")
            dailyView.errorToRetrieveServiceOrderList()
            return
        }

        // Requests the assigned days of the month containing today so the calendar can highlight
        // them; the monthObservable observer registered just before receives the result.
        retrieveAssignedDays(Calendar.getInstance())
    }

    /**
     * Runs after initObservers and initData. Besides wiring the view callbacks it observes the
     * accept, start/stop, complete and unread-count LiveData using mLifecycleOwner.
     */
    private fun initEvent() {
        dailyView.setOnRefreshListener(this)
        dailyView.setOnDateChangedListener(this)
        dailyView.setOnActionClickListener(this)
        dailyView.setOnMonthChangedListener(this)
        dailyView.setOnSearchClickListener(this)
        // The tapped menu item is not inspected: any more-options selection opens the reminder
        // chooser.
        dailyView.onMoreOptionsItemClick = { menuItem -> onMenuItemSelected(menuItem) }

        // Accept events use the toast handler, start/stop events the dialog-on-error handler, and
        // complete events the variant that also toasts on success.
        mServiceOrderViewModel.acceptSOOperationStatus.observe(mLifecycleOwner) { event -> showToastForEvent(event) }
        mServiceOrderViewModel.startStopOperationStatus.observe(mLifecycleOwner) { event -> handleStartStopStatus(event) }
        mServiceOrderViewModel.completeOperationStatus.observe(mLifecycleOwner) { event ->
            handleStatusWithToast(event)
        }

        mServiceOrderViewModel.unreadNotificationsCount.observe(mLifecycleOwner) { count ->
            updateUnreadCount(count)
        }
    }

    private fun onMenuItemSelected(item: MenuItem) {
        showReminderPopUp()
    }

    /**
     * Clears the loading indicator for every accept status event, then shows a long toast only
     * when the event carries a non-zero string resource; null or 0 means no message.
     */
    private fun showToastForEvent(event: Event<Int>) {
        dailyView.setLoading(false)
        val resId = event.content

        if (resId != null && resId != 0) {
            Toast.makeText(dailyView.context, resId, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Maps an operation status to the loading indicator: LOADING shows it, SUCCESS hides it, ERROR
     * hides it and opens the generic action error dialog. A null event or null content changes
     * nothing.
     */
    private fun handleStartStopStatus(event: Event<ApiResult<*>>?) {
        event?.content?.let { content ->
            if (content.status == ApiResult.Status.LOADING) {
                dailyView.setLoading(true)
            } else if (content.status == ApiResult.Status.SUCCESS) {
                dailyView.setLoading(false)
            } else if (content.status == ApiResult.Status.ERROR) {
                dailyView.setLoading(false)
                showActionErrorDialog()
            }
        }
    }

    /**
     * Same mapping as handleStartStopStatus, except that SUCCESS also shows a short done toast.
     */
    private fun handleStatusWithToast(event: Event<ApiResult<*>>?) {
        event?.content?.let { content ->
            if (content.status == ApiResult.Status.LOADING) {
                dailyView.setLoading(true)
            } else if (content.status == ApiResult.Status.SUCCESS) {
                dailyView.setLoading(false)
                Toast.makeText(
                    dailyView.context,
                    R.string.scheduling_operation_done_toast, Toast.LENGTH_SHORT
                ).show()
            } else if (content.status == ApiResult.Status.ERROR) {
                dailyView.setLoading(false)
                showActionErrorDialog()
            }
        }
    }

    private fun updateUnreadCount(count: Int?) {
        dailyView.updateUnreadNotificationsCount(count!!)
    }

    /**
     * Stores the owner first so initEvent can reuse it, then binds the selected date, the service
     * order list and the month's assigned days to the view.
     */
    private fun initObservers(lifecycleOwner: LifecycleOwner) {
        mLifecycleOwner = lifecycleOwner

        // Observe selected date
        mServiceOrderViewModel.dateLiveData.observe(lifecycleOwner) { newDate -> onSelectedDateUpdated(newDate) }
        // Observe service orders
        mServiceOrderViewModel.serviceOrderObservable.observe(lifecycleOwner) { result ->
            handleServiceOrderResult(
                result
            )
        }
        // Observe months
        mServiceOrderViewModel.monthObservable.observe(lifecycleOwner) { result ->
            onAssignedDaysLoaded(
                result
            )
        }
    }

    private fun showActionErrorDialog() {
        DialogUtil.showMessageDialog(
            dailyView.context,
            R.string.scheduling_service_order_action_dialog_title,
            R.string.scheduling_service_order_action_dialog_message,
            true,
            R.string.scheduling_button_dismiss
        )
    }

    private fun showAcceptErrorDialog() {
        DialogUtil.showMessageDialog(
            dailyView.context,
            R.string.scheduling_service_order_action_dialog_title,
            R.string.scheduling_service_order_action_dialog_message,
            true,
            R.string.scheduling_button_dismiss
        )
    }

    private fun showStartErrorDialog() {
        DialogUtil.showMessageDialog(
            dailyView.context,
            R.string.scheduling_service_order_action_dialog_title,
            R.string.scheduling_service_order_action_dialog_message,
            true,
            R.string.scheduling_button_dismiss
        )
    }

    private fun showFinishErrorDialog() {
        DialogUtil.showMessageDialog(
            dailyView.context,
            R.string.scheduling_service_order_action_dialog_title,
            R.string.scheduling_service_order_action_dialog_message,
            true,
            R.string.scheduling_button_dismiss
        )
    }

    private fun showCompleteErrorDialog() {
        DialogUtil.showMessageDialog(
            dailyView.context,
            R.string.scheduling_service_order_action_dialog_title,
            R.string.scheduling_service_order_action_dialog_message,
            true,
            R.string.scheduling_button_dismiss
        )
    }

    private fun showRejectErrorDialog() {
        DialogUtil.showMessageDialog(
            dailyView.context,
            R.string.scheduling_service_order_action_dialog_title,
            R.string.scheduling_service_order_action_dialog_message,
            true,
            R.string.scheduling_button_dismiss
        )
    }

    /**
     * Completes a round trip: onDateChanged pushes the picked date into the view model, and its
     * dateLiveData emission lands here to mark the date in the view.
     */
    private fun onSelectedDateUpdated(newDate: Long?) {
        dailyView.setSelectedDate(newDate!!)
    }

    /**
     * Renders one state of the service order stream. SUCCESS shows a short gray snackbar and
     * replaces the list with the data. ERROR puts the list into its error state and keeps a red
     * snackbar up indefinitely. LOADING shows a progress snackbar when no data is attached yet;
     * otherwise it displays the attached data while loading continues.
     */
    private fun handleServiceOrderResult(result: ApiResult<*>) {
        Logger.info(CLASS_NAME, "new event received " + result.status)
        when (result.status) {
            ApiResult.Status.SUCCESS -> {
                dailyView.showInfo(R.string.scheduling_empty_state_chosen_day, Snackbar.LENGTH_SHORT)
                    .setColor(R.color.scheduling_gray_button)
                // Unchecked cast: the data is taken to be a list of ServiceOrder or null.
                dailyView.setServiceOrderList(result.data as List<ServiceOrder>?)
            }

            ApiResult.Status.ERROR -> {
                Logger.warning(CLASS_NAME, "error" + result.message)
                dailyView.errorToRetrieveServiceOrderList()
                dailyView.showInfo(R.string.scheduling_empty_state_error, Snackbar.LENGTH_INDEFINITE)
                    .setColor(R.color.scheduling_alert_color)
            }

            ApiResult.Status.LOADING -> {
                Logger.info(CLASS_NAME, "getServiceOrderList: Loading...")
                val data = result.data as List<ServiceOrder>?
                if (data == null) {
                    dailyView.showInfo(R.string.scheduling_loading, Snackbar.LENGTH_INDEFINITE)
                        .displayProgress(true)
                } else dailyView.setServiceOrderList(data)
            }
        }
    }

    /**
     * Only SUCCESS updates the highlights; LOADING and ERROR results leave the previously
     * highlighted days as they are.
     */
    private fun onAssignedDaysLoaded(result: ApiResult<*>) {
        if (ApiResult.Status.SUCCESS == result.status) {
            val days = ArrayList<Calendar>()

            for (day in result.data!! as List<AssignedDay>) {
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = day.dayTimestamp
                LocationFilter.truncateToDay(calendar)
                // Each timestamp passes through truncateToDay before the contains check, so orders
                // whose timestamps truncate to the same value give equal Calendar objects and that
                // day is added once; all calendars come from Calendar.getInstance(), so their zone
                // and settings match for equals.
                if (!days.contains(calendar)) days.add(calendar)
            }

            dailyView.setHighlightedDays(days)
        }
    }

    /***** UI MANIPULATORS METHODS *****/
    private fun openItinerary(item: ServiceOrder) {
        // Passes the stored address and coordinates as they are; opening the map is left to the
        // view model.
        mServiceOrderViewModel.startMapActivity(
            dailyView.context,
            item.customerAddress,
            item.customerAddressLatitude,
            item.customerAddressLongitude
        )
    }

    /**
     * Called with the position chosen in the contact list built for Action.CONTACT in
     * onActionClicked: 0 calls the dispatcher, 1 opens chat, 2 dials the customer. A missing phone
     * number, or any other index, does nothing.
     */
    internal fun onContactOptionSelected(item: ServiceOrder, di: DialogInterface, selectedIndex: Int) {
        // Positions follow the order of the contact options list
        when (selectedIndex) {
            0 -> {
                Logger.info(CLASS_NAME, "OnActionClicked : call dispatcher clicked")
                val dispatcherMSISDN: String? = item.dispatcherMSISDN
                if (dispatcherMSISDN != null) {
                    mServiceOrderViewModel.callDispatcher(
                        dailyView.context,
                        dispatcherMSISDN
                    )
                }
            }

            1 -> {
                Logger.info(CLASS_NAME, "OnActionClicked : chat with dispatcher clicked")

                // The trailing lambda runs when the view model reports that no chat is available,
                // showing a short toast.
                mServiceOrderViewModel.chatWithDispatcher(
                    dailyView.context,
                    item
                ) { showDispatcherToast() }
            }

            2 -> {
                Logger.info(CLASS_NAME, "OnActionClicked : call customer clicked")
                val customerPhoneNumber: String? = item.customerPhone
                if (customerPhoneNumber != null) {
                    CellularDialer.openCellularDialer(
                        dailyView.context,
                        customerPhoneNumber
                    )
                }
            }
        }
    }

    private fun showDispatcherToast() {
        Toast.makeText(
            dailyView.context,
            R.string.scheduling_toast_no_chat_available,
            Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * Returns the current connectivity and, when offline, also shows a dialog whose settings
     * button opens the Wi-Fi settings.
     */
    private fun checkNetworkToLoad(context: Context): Boolean {
        val connected = NetworkHelper.isConnected(context)
        if (!connected) {
            DialogUtil.showMessageDialog(
                context,
                R.string.scheduling_no_network_load_dialog_title,
                R.string.scheduling_no_network_load_dialog_message,
                true,
                R.string.scheduling_button_settings,
                object : DialogUtil.OnActionClickListener {
                    override fun onClick(): Boolean {
                        // Open the Wi-Fi settings screen
                        val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
                        // The context may not be an activity, and starting an activity from a
                        // non-activity context requires FLAG_ACTIVITY_NEW_TASK.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        context.startActivity(intent)
                        return true
                    }
                },
                R.string.scheduling_button_dismiss,
                null
            )
        }
        return connected
    }

    /**
     * Like checkNetworkToLoad but for user actions: when offline it shows an informational dialog
     * with only a dismiss button.
     */
    private fun checkNetworkToPerformAction(context: Context): Boolean {
        val connected = NetworkHelper.isConnected(context)
        if (!connected) {
            DialogUtil.showMessageDialog(
                context,
                R.string.scheduling_no_network_action_dialog_title,
                R.string.scheduling_no_network_action_dialog_message,
                true,
                R.string.scheduling_button_dismiss,
                null
            )
        }
        return connected
    }

    /***** API RELATED METHODS *****/
    private fun acceptServiceOrder(item: ServiceOrder) {
        if (!checkNetworkToPerformAction(dailyView.context)) {
            Logger.warning(CLASS_NAME, "acceptServiceOrder: No Network!")
            return
        }

        dailyView.setLoading(true)
        mServiceOrderViewModel.acceptServiceOrder(
            item
        ) {
            dailyView.setLoading(false)
            showAcceptErrorDialog()
        }
    }

    /**
     * Unlike accept and reject, there is no network check and no loading change here; the lambda
     * only shows the complete error dialog.
     */
    private fun completeServiceOrder(item: ServiceOrder) {
        mServiceOrderViewModel.completeServiceOrder(
            item
        ) { showCompleteErrorDialog() }
    }

    /**
     * Same shape as completeServiceOrder: no network check, and the lambda only shows the finish
     * error dialog.
     */
    private fun finishServiceOrder(item: ServiceOrder) {
        mServiceOrderViewModel.finishServiceOrder(
            item
        ) { showFinishErrorDialog() }
    }

    /**
     * After the network check, the view model first confirms that the order's content is
     * available. On success the reason sheet opens; otherwise the reject error dialog is shown.
     */
    private fun rejectServiceOrder(item: ServiceOrder) {
        if (!checkNetworkToPerformAction(dailyView.context)) {
            Logger.warning(CLASS_NAME, "rejectServiceOrder: No Network!")
            return
        }

        mServiceOrderViewModel.isServiceOrderContentAvailable(
            item, { showRejectReasonSheet(item) }
        ) {
            //Error dialog
            showRejectErrorDialog()
        }

    }

    /**
     * Builds the reject sheet: the message resource is formatted with the customer's first and
     * last names and parsed as HTML with flags 0, the legacy mode.
     */
    private fun showRejectReasonSheet(item: ServiceOrder) {
        val view = View.inflate(dailyView.context, R.layout.scheduling_reject_service_order_view, null)
        val messageView = view.findViewById<TextView>(R.id.scheduling_reject_message)!!
        messageView.text = HtmlCompat.fromHtml(
            dailyView.context.resources.getString(
                R.string.scheduling_reject_message,
                "${item.customerFirstName} ${item.customerLastName}"
            ), 0
        )
        val rejectReasonText = view.findViewById<EditText>(R.id.scheduling_reject_reason)!!
        DialogUtil.showBottomSheet(
            dailyView.context, R.string.scheduling_reject_title, view,
            R.string.scheduling_button_cancel, null, R.string.scheduling_button_submit,
            object : DialogUtil.OnActionClickListener {
                // With an empty reason it returns false and sends nothing. With a reason it shows
                // loading before the request, and both reject callbacks clear it again.
                override fun onClick(): Boolean {
                    val reason = rejectReasonText.text.toString()
                    // A reason is required to reject
                    if (reason.isEmpty()) {
                        return false
                    }
                    dailyView.setLoading(true)
                    mServiceOrderViewModel.rejectServiceOrder(
                        item.id, reason, { onRejectSucceeded() }
                    ) { s -> onRejectFailed(s) }
                    return true
                }
            }
        )
    }

    /**
     * Success callback of the reject request; it clears the loading set in the sheet's submit
     * handler, as onRejectFailed does on failure.
     */
    private fun onRejectSucceeded() {
        Logger.info(CLASS_NAME, "rejectServiceOrder: Service Order successfully rejected")
        dailyView.setLoading(false)
        Toast.makeText(dailyView.context, R.string.scheduling_toast_rejected_success, Toast.LENGTH_SHORT)
            .show()
    }

    /**
     * Logs the message received from the view model, which may be null, before hiding loading and
     * showing a long error toast.
     */
    private fun onRejectFailed(s: String?) {
        Logger.warning(CLASS_NAME, "rejectServiceOrder: $s")
        dailyView.setLoading(false)
        Toast.makeText(dailyView.context, R.string.scheduling_toast_rejected_error, Toast.LENGTH_LONG)
            .show()
    }

    /**
     * Same shape as finishServiceOrder: no network check, and the lambda only shows the start
     * error dialog.
     */
    private fun startServiceOrder(item: ServiceOrder) {
        mServiceOrderViewModel.startServiceOrder(
            item
        ) { showStartErrorDialog() }
    }

    /**
     * Only forwards the date; the view is updated when dateLiveData emits back to
     * onSelectedDateUpdated.
     */
    override fun onDateChanged(date: Long) {
        mServiceOrderViewModel.setSelectedDate(date)
    }

    /**
     * Routes each list action. OPEN, ITINERARY and CONTACT go straight to the view model or a
     * dialog. ACCEPT and REJECT go through network checks. START, FINISH and COMPLETE call the
     * view model with only an error dialog callback.
     */
    override fun onActionClicked(action: ServiceOrderListAdapter.Action, item: ServiceOrder, position: Int) {
        when (action) {
            ServiceOrderListAdapter.Action.OPEN -> {
                Logger.info(CLASS_NAME, "OnActionClicked : Open linked process")

                mServiceOrderViewModel.openServiceOrderContent(
                    dailyView.context,
                    item.id
                ) { showActionErrorDialog() }
            }

            ServiceOrderListAdapter.Action.ITINERARY -> {
                Logger.info(CLASS_NAME, "OnActionClicked : Itinerary button clicked")
                openItinerary(item)
            }

            ServiceOrderListAdapter.Action.CONTACT -> {
                Logger.info(CLASS_NAME, "OnActionClicked : Open contact options popup")
                val items = arrayOf<String>(
                    dailyView.context.getString(R.string.scheduling_service_order_contact_dispatcher_call),
                    dailyView.context.getString(R.string.scheduling_service_order_contact_dispatcher_chat),
                    dailyView.context.getString(R.string.scheduling_service_order_contact_customer_phone)
                )

                DialogUtil.showListDialog(
                    dailyView.context, R.string.scheduling_service_order_contact_dialog_title,
                    items
                ) { di, selectedIndex -> onContactOptionSelected(item, di, selectedIndex) }
            }

            ServiceOrderListAdapter.Action.ACCEPT -> {
                Logger.info(CLASS_NAME, "OnActionClicked : accept button clicked")
                acceptServiceOrder(item)
            }

            ServiceOrderListAdapter.Action.REJECT -> {
                Logger.info(CLASS_NAME, "OnActionClicked : reject button clicked")
                rejectServiceOrder(item)
            }

            ServiceOrderListAdapter.Action.START -> {
                Logger.info(CLASS_NAME, "OnActionClicked : start button clicked")
                startServiceOrder(item)
            }

            ServiceOrderListAdapter.Action.FINISH -> {
                Logger.info(CLASS_NAME, "OnActionClicked : finish button clicked")
                finishServiceOrder(item)
            }

            ServiceOrderListAdapter.Action.COMPLETE -> {
                Logger.info(CLASS_NAME, "OnActionClicked : complete button clicked")
                completeServiceOrder(item)
            }
        }
    }

    /**
     * Registered only as the search click listener in initEvent, so the clicked view is not
     * inspected and every call opens SearchActivity.
     */
    override fun onClick(v: View) {
        val intent = Intent(dailyView.context, SearchActivity::class.java)
        dailyView.context.startActivity(intent)
    }

    /**
     * month uses Calendar.MONTH numbering because it is written into that field directly; the
     * other fields start from now, and retrieveAssignedDays then moves to the first of the month.
     */
    override fun onMonthChanged(year: Int, month: Int) {
        val c = Calendar.getInstance()
        c[Calendar.YEAR] = year
        c[Calendar.MONTH] = month
        retrieveAssignedDays(c)
    }

    /**
     * Turns any date into a whole-month range and asks the view model for the assigned days in it;
     * the passed calendar is mutated. For example, 17 March becomes 1 March at the time
     * truncateToDay leaves, and the end is that same instant on 1 April minus one millisecond, so
     * the range ends just inside March.
     */
    private fun retrieveAssignedDays(calendar: Calendar) {
        LocationFilter.truncateToDay(calendar)
        calendar[Calendar.DAY_OF_MONTH] = 1
        val end = Calendar.getInstance()
        end.timeInMillis = calendar.timeInMillis
        end.add(Calendar.MONTH, 1)
        end.add(Calendar.MILLISECOND, -1)

        mServiceOrderViewModel.fetchDaysInPeriod(
            calendar.timeInMillis, end.timeInMillis
        )
    }

    override fun onRefresh() {
        // Swipe-to-refresh reloads through the view model; the results arrive through the LiveData
        // observers.
        mServiceOrderViewModel.refreshData()
    }

    /**
     * Shows the reminder choice with the stored period preselected. The option values are 15, 30
     * and 60 minutes in milliseconds (900000, 1800000, 3600000) plus 0 for off, and the dialog's
     * index maps onto them by position.
     */
    private fun showReminderPopUp() {

        val durations =
            dailyView.context.resources.getStringArray(R.array.scheduling_reminder_options)
        var reminderPeriod: Long = SchedulingSDK.getApi().reminderPeriod
        val reminderOptionsInMs = arrayOf(
            15 * 60 * 1000L, 30 * 60 * 1000L, 60 * 60 * 1000L, 0L
        )
        // Below API 33 (TIRAMISU) notifications need no runtime permission, so the check counts as
        // granted there.
        val isNotificationPermissionGranted: Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || PermissionUtil.hasPermission(mActivity, android.Manifest.permission.POST_NOTIFICATIONS)
        // if 33 and no notification perm then no period should be set
        if (reminderPeriod > 0 && !isNotificationPermissionGranted) {
            // Clears the stored period so it matches what can be delivered, and resets the local
            // copy so the dialog preselects the off option, index 3.
            mServiceOrderViewModel.configureServiceOrderReminder(0)
            reminderPeriod = 0
        }
        // indexOf gives -1 when the stored period matches none of the four options, and that -1 is
        // passed on as the selection.
        val selected: Int = reminderOptionsInMs.indexOf(reminderPeriod)
        DialogUtil.showSingleChoiceDialog(dailyView.context,
            R.string.scheduling_reminder_title, durations, selected,
            R.string.scheduling_button_dismiss, object : DialogUtil.SingleChoiceClickListener {
                // Choosing 0 never needs permission. A positive period without permission first
                // requests it and saves the period only when granted; a denial is only logged.
                override fun onClick(selectedIndex: Int) {
                    val selectedPeriod = reminderOptionsInMs[selectedIndex]
                    // if no notification perm then request it
                    if (selectedPeriod > 0 && !isNotificationPermissionGranted)
                        AccountAvailabilityCallback.requestNotificationPermission(
                            mActivity,
                            { onReminderSelected(selectedPeriod) },
                            { Logger.warning(CLASS_NAME, "Notification Permission Denied") }
                        )
                    else
                        onReminderSelected(selectedPeriod)
                }
            }, R.string.scheduling_button_cancel, null
        )
    }

    /**
     * Single path for saving the chosen period, reached directly or after the permission is
     * granted.
     */
    private fun onReminderSelected(selectedPeriod: Long) {
        mServiceOrderViewModel.configureServiceOrderReminder(selectedPeriod)
    }

    companion object {
        /**
         * Tag passed to every Logger call in this class.
         */
        private const val CLASS_NAME = "SchedulingUIHelper"
    }
}
