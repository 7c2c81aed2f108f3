/*
 * Shows one day's service orders alongside a month calendar, and passes user actions on those
 * orders to ServiceOrderViewModel. Data flows one way: the view model publishes LiveData streams,
 * the observers set up here push each result into the schedulingDailyView, and user events
 * (refresh, date or month change, order buttons, search, the more-options menu) go back as view
 * model calls. Changing months builds a whole-month millisecond range and asks the view model for
 * the days that carry assignments. onCreateView must set mBinding and mServiceOrderViewModel
 * before any helper runs, because every other method reads these two lateinit fields.
 */
package com.dormeren.smartms.scheduling.ui.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import binding.AccountAvailabilityCallback
import binding.ViewSchedulingDailyBinding
import com.google.android.material.snackbar.Snackbar
import com.dormeren.smartms.R
import com.dormeren.smartms.schedulingcore.logger.Logger
import com.dormeren.smartms.scheduling.ui.activity.SearchActivity
import com.dormeren.smartms.scheduling.ui.adapter.ServiceOrderListAdapter
import com.dormeren.smartms.scheduling.ui.adapter.ServiceOrderListAdapter.Action
import com.dormeren.smartms.scheduling.ui.util.DialogUtil
import com.dormeren.smartms.scheduling.ui.util.NetworkHelper
import com.dormeren.smartms.scheduling.ui.view.SwitchDateView
import com.dormeren.smartms.scheduling.ui.viewmodel.ServiceOrderViewModel
import com.dormeren.smartms.schedulingcore.domain.api.ApiResult
import com.dormeren.smartms.schedulingcore.domain.api.SchedulingSDK
import com.dormeren.smartms.schedulingcore.domain.api.model.AssignedDay
import com.dormeren.smartms.schedulingcore.domain.api.model.ServiceOrder
import datepicker.OnMonthChangedListener
import androidx.lifecycle.ViewModelProvider
import app.location.filter.LocationFilter
import app.maps.CellularDialer
import app.util.PermissionUtil
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
import androidx.core.text.HtmlCompat
import java.util.ArrayList
import java.util.Calendar

/**
 * Acts as its own listener for every view callback; initEvent registers this instance on
 * schedulingDailyView for refresh, date, action, month and search events.
 */
class SchedulingFragment : Fragment(), OnRefreshListener, SwitchDateView.OnDateChangedListener,
    ServiceOrderListAdapter.OnActionClickListener, OnMonthChangedListener,
    View.OnClickListener {
    /**
     * Set in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var mBinding: ViewSchedulingDailyBinding
    /**
     * Obtained through ViewModelProvider(this), so it is scoped to this fragment and shared by
     * every observer and action handler below.
     */
    private lateinit var mServiceOrderViewModel: ServiceOrderViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToParent is false because the Fragment framework adds the returned root view to
        // the container itself.
        mBinding = DataBindingUtil.inflate(inflater, R.layout.view_scheduling_daily, container, false)
        mServiceOrderViewModel =
            ViewModelProvider(this)[ServiceOrderViewModel::class.java]
        // The three setup steps run only after both lateinit fields are assigned, since each one
        // reads them.
        initObservers()
        initData()
        initEvent()
        return mBinding.getRoot()
    }

    private fun initObservers() {
        // Observers are bound to the view lifecycle owner, so they stop delivering once the view
        // is destroyed, even if the fragment itself lives on.
        mServiceOrderViewModel.dateLiveData.observe(
            getViewLifecycleOwner()
        ) { date: Long -> mBinding.schedulingDailyView.setSelectedDate(date) }
        mServiceOrderViewModel.serviceOrderObservable
            .observe(getViewLifecycleOwner()) { apiResult: ApiResult<*> ->
                Logger.info(CLASS_NAME, "new event received " + apiResult.status)
                // SUCCESS shows the list with a short snackbar, ERROR marks the list as failed
                // with a snackbar that stays until dismissed, and LOADING either shows a progress
                // snackbar or, when the result already carries data, shows that data in the
                // meantime.
                when (apiResult.status) {
                    ApiResult.Status.SUCCESS -> {
                        mBinding.schedulingDailyView.showInfo(R.string.found_service_order_list, Snackbar.LENGTH_SHORT)
                            .setColor(R.color.colorPrimary)
                        // The status payload is untyped, so it is cast to a nullable list and a
                        // null list is handed to the view unchanged.
                        val serviceOrders = apiResult.data as List<ServiceOrder>?
                        mBinding.schedulingDailyView.setServiceOrderList(serviceOrders)
                    }

                    ApiResult.Status.ERROR -> {
                        Logger.warning(CLASS_NAME, "error" + apiResult.message)
                        mBinding.schedulingDailyView.errorToRetrieveServiceOrderList()
                        mBinding.schedulingDailyView.showInfo(R.string.found_network_error, Snackbar.LENGTH_INDEFINITE)
                            .setColor(R.color.colorError)
                    }

                    ApiResult.Status.LOADING -> {
                        Logger.info(CLASS_NAME, "getServiceOrderList: Loading...")
                        // A LOADING result can carry earlier data; only an empty-handed LOADING
                        // triggers the indefinite progress snackbar.
                        val data = apiResult.data as List<ServiceOrder>?
                        if (data == null) {
                            mBinding.schedulingDailyView.showInfo(R.string.retrieve_service_order_list, Snackbar.LENGTH_INDEFINITE)
                                .displayProgress(true)
                        } else {
                            mBinding.schedulingDailyView.setServiceOrderList(data)
                        }
                    }
                }
            }
        // Turns the assigned days of a month into the calendar's highlighted dates; results with
        // any status other than SUCCESS are ignored and leave the highlighted days as they were.
        mServiceOrderViewModel.monthObservable
            .observe(getViewLifecycleOwner()) { apiResult: ApiResult<List<AssignedDay>> ->
                if (ApiResult.Status.SUCCESS == apiResult.status) {
                    val highlighted = ArrayList<Calendar>()
                    for (day in apiResult.data!!) {
                        val cal = Calendar.getInstance()
                        cal.timeInMillis = day.dayTimestamp
                        // Each timestamp passes through LocationFilter.truncateToDay before the
                        // duplicate check, so two assignments whose timestamps become equal after
                        // that call, for example two orders on the same day, give a single
                        // highlighted entry.
                        LocationFilter.truncateToDay(cal)
                        // Calendar.equals also compares settings such as time zone, but every
                        // instance here comes from Calendar.getInstance with the same defaults, so
                        // equal times are matched.
                        if (!highlighted.contains(cal)) {
                            highlighted.add(cal)
                        }
                    }
                    mBinding.schedulingDailyView.setHighlightedDays(highlighted)
                }
            }
    }

    private fun initData() {
        // Without a connection the list is marked as failed and no request is made;
        // checkNetworkToLoad has already shown the dialog by then.
        if (!checkNetworkToLoad(requireContext())) {
            Logger.warning(CLASS_NAME, "initData: No network available!")
            mBinding.schedulingDailyView.errorToRetrieveServiceOrderList()
            return
        }
        val calendar = Calendar.getInstance()
        // The initial load asks only for the current month's assigned days.
        retrieveAssignedDays(calendar)
    }

    private fun initEvent() {
        mBinding.schedulingDailyView.setOnRefreshListener(this)
        mBinding.schedulingDailyView.setOnDateChangedListener(this)
        mBinding.schedulingDailyView.setOnActionClickListener(this)
        mBinding.schedulingDailyView.setOnMonthChangedListener(this)
        mBinding.schedulingDailyView.setOnSearchClickListener(this)
        // The menu action replaces any earlier handler; it opens the reminder period chooser.
        mBinding.schedulingDailyView.onMoreOptionsItemClick = { showReminderPopUp() }
        mServiceOrderViewModel.acceptSOOperationStatus.observe(
            getViewLifecycleOwner()
        ) { event ->
            mBinding.schedulingDailyView.setLoading(false)
            // The event content is a string resource id; null or 0 means there is nothing to show,
            // but the loading indicator is cleared in every case.
            val result = event.content as Int?
            if (result != null && result != 0) {
                Toast.makeText(context, result, Toast.LENGTH_LONG).show()
            }
        }
        // Start and finish requests do not touch the loading indicator themselves, so this
        // observer and completeOperationStatus drive it: on for LOADING, off for SUCCESS or ERROR,
        // with a dialog for ERROR. Null events or null contents are skipped.
        mServiceOrderViewModel.startStopOperationStatus.observe(
            getViewLifecycleOwner()
        ) { event ->
            if (event != null) {
                val result = event.content as ApiResult<*>?
                if (result != null) {
                    if (ApiResult.Status.LOADING == result.status) {
                        mBinding.schedulingDailyView.setLoading(true)
                    } else if (ApiResult.Status.SUCCESS == result.status) {
                        mBinding.schedulingDailyView.setLoading(false)
                    } else if (ApiResult.Status.ERROR == result.status) {
                        mBinding.schedulingDailyView.setLoading(false)
                        DialogUtil.showMessageDialog(
                            mBinding.schedulingDailyView.getContext(),
                            R.string.service_order_server_error_title,
                            R.string.service_order_server_error_text,
                            true,
                            R.string.ok
                        )
                    }
                }
            }
        }
        // Same loading handling as the start/stop stream, plus a short confirmation toast when the
        // completion succeeds.
        mServiceOrderViewModel.completeOperationStatus.observe(
            getViewLifecycleOwner()
        ) { event ->
            if (event != null) {
                val result = event.content as ApiResult<*>?
                if (result != null) {
                    if (ApiResult.Status.LOADING == result.status) {
                        mBinding.schedulingDailyView.setLoading(true)
                    } else if (ApiResult.Status.SUCCESS == result.status) {
                        mBinding.schedulingDailyView.setLoading(false)
                        Toast.makeText(
                            mBinding.schedulingDailyView.getContext(),
                            R.string.service_order_success_complete_order,
                            Toast.LENGTH_SHORT
                        ).show()
                    } else if (ApiResult.Status.ERROR == result.status) {
                        mBinding.schedulingDailyView.setLoading(false)
                        DialogUtil.showMessageDialog(
                            mBinding.schedulingDailyView.getContext(),
                            R.string.service_order_server_error_title,
                            R.string.service_order_server_error_text,
                            true,
                            R.string.ok
                        )
                    }
                }
            }
        }
        // Forwards the unread count to the view's notification badge.
        mServiceOrderViewModel.unreadNotificationsCount.observe(
            getViewLifecycleOwner()
        ) { count: Int? ->
            mBinding.schedulingDailyView.updateUnreadNotificationsCount(count!!)
        }
    }

    override fun onRefresh() {
        // The view model decides what to reload; the fragment only forwards the swipe-to-refresh
        // gesture.
        mServiceOrderViewModel.refreshData()
    }

    override fun onDateChanged(date: Long) {
        // Only the view model is updated here; the calendar gets the new date back through the
        // dateLiveData observer.
        mServiceOrderViewModel.setSelectedDate(date)
    }

    /**
     * Starts from the current time and replaces only year and month; retrieveAssignedDays then
     * moves the result to the first day of that month.
     */
    override fun onMonthChanged(year: Int, month: Int) {
        val cal = Calendar.getInstance()
        cal[Calendar.YEAR] = year
        // The value is stored as given in Calendar.MONTH, which counts January as 0.
        cal[Calendar.MONTH] = month
        retrieveAssignedDays(cal)
    }

    /**
     * Each button in a service order row lands here with the row's order; every branch logs and
     * then delegates to a helper or the view model.
     */
    override fun onActionClicked(action: Action, item: ServiceOrder, position: Int) {
        when (action) {
            Action.OPEN -> {
                Logger.info(CLASS_NAME, "OnActionClicked : Open linked process")
                // The trailing lambda is the failure path and shows the generic server error
                // dialog.
                mServiceOrderViewModel.openServiceOrderContent(requireContext(), item.id) {
                    DialogUtil.showMessageDialog(
                        requireContext(),
                        R.string.service_order_server_error_title,
                        R.string.service_order_server_error_text,
                        true,
                        R.string.ok
                    )
                }
            }

            Action.CONTACT -> {
                Logger.info(CLASS_NAME, "OnActionClicked : Open contact options popup")
                // The order of these entries is the contract with onContactOptionSelected, which
                // reads the chosen index as 0 for dispatcher call, 1 for dispatcher chat and 2 for
                // customer call; reordering one side without the other sends the user to the wrong
                // action.
                val items = arrayOf(
                    requireContext().getString(R.string.service_order_popup_contact_dispatcher_call),
                    requireContext().getString(R.string.service_order_popup_contact_dispatcher_chat),
                    requireContext().getString(R.string.service_order_popup_contact_customer_call)
                )
                // The fragment passes itself so the static handler can reach the view model and a
                // context.
                DialogUtil.showListDialog(
                    requireContext(),
                    R.string.contact_title,
                    items
                ) { dialog: DialogInterface?, which: Int -> onContactOptionSelected(item, this, dialog, which) }
            }

            Action.ITINERARY -> {
                Logger.info(CLASS_NAME, "OnActionClicked : Itinerary button clicked")
                openItinerary(item)
            }

            Action.ACCEPT -> {
                Logger.info(CLASS_NAME, "OnActionClicked : accept button clicked")
                acceptServiceOrder(item)
            }

            Action.REJECT -> {
                Logger.info(CLASS_NAME, "OnActionClicked : reject button clicked")
                rejectServiceOrder(item)
            }

            Action.START -> {
                Logger.info(CLASS_NAME, "OnActionClicked : start button clicked")
                startServiceOrder(item)
            }

            Action.FINISH -> {
                Logger.info(CLASS_NAME, "OnActionClicked : finish button clicked")
                finishServiceOrder(item)
            }

            Action.COMPLETE -> {
                Logger.info(CLASS_NAME, "OnActionClicked : complete button clicked")
                completeServiceOrder(item)
            }
        }
    }

    // Requests the assigned days from the first day of the calendar's month up to the last millisecond of that month
    private fun retrieveAssignedDays(calendar: Calendar) {
        // The passed calendar is changed in place, so callers should not reuse it afterwards.
        LocationFilter.truncateToDay(calendar)
        calendar[Calendar.DAY_OF_MONTH] = 1
        val from = calendar.timeInMillis
        // A separate Calendar holds the end of the range so that the start value already read
        // stays untouched.
        val lastDayOfMonth = Calendar.getInstance()
        lastDayOfMonth.timeInMillis = from
        lastDayOfMonth.add(Calendar.MONTH, 1)
        // Example: if from is 1 March 00:00:00.000, adding one month gives 1 April 00:00:00.000
        // and taking away one millisecond gives 31 March 23:59:59.999, so the range covers the
        // whole month whatever its length.
        lastDayOfMonth.add(Calendar.MILLISECOND, -1)
        mServiceOrderViewModel.fetchDaysInPeriod(from, lastDayOfMonth.timeInMillis)
    }

    private fun openItinerary(item: ServiceOrder) {
        // The view model receives both the text address and the coordinates and decides how to
        // open the map.
        mServiceOrderViewModel.startMapActivity(
            mBinding.schedulingDailyView.getContext(),
            item.customerAddress,
            item.customerAddressLatitude,
            item.customerAddressLongitude
        )
    }

    /**
     * Used before loading data; when offline it offers a settings button that opens the Wi-Fi
     * settings screen alongside the OK button.
     */
    private fun checkNetworkToLoad(context: Context): Boolean {
        val isConnected = NetworkHelper.isConnected(context)
        if (!isConnected) {
            DialogUtil.showMessageDialog(
                context, R.string.connection_required_to_load_title, R.string.connection_required_to_load,
                true, R.string.settings, object : DialogUtil.OnActionClickListener {
                    override fun onClick(): Boolean {
                        val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the given
                        // context is not an Activity.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        context.startActivity(intent)
                        return true
                    }
                },
                R.string.ok, null
            )
        }
        // The dialog does not block, so the result is returned at once whether or not the user has
        // responded.
        return isConnected
    }

    /**
     * Used before sending an accept or reject request; unlike the load variant it offers only an
     * OK button.
     */
    private fun checkNetworkToPerformAction(context: Context): Boolean {
        val isConnected = NetworkHelper.isConnected(context)
        if (!isConnected) {
            DialogUtil.showMessageDialog(
                context,
                R.string.connectivity,
                R.string.connection_required_to_perform_action,
                true,
                R.string.ok,
                null
            )
        }
        return isConnected
    }

    private fun acceptServiceOrder(item: ServiceOrder) {
        if (!checkNetworkToPerformAction(requireContext())) {
            Logger.warning(CLASS_NAME, "acceptServiceOrder: No Network!")
            return
        }
        // The loading indicator goes on before the request; the failure lambda turns it off here,
        // and the acceptSOOperationStatus observer turns it off for other outcomes.
        mBinding.schedulingDailyView.setLoading(true)
        mServiceOrderViewModel.acceptServiceOrder(item) {
            mBinding.schedulingDailyView.setLoading(false)
            DialogUtil.showMessageDialog(
                mBinding.schedulingDailyView.getContext(),
                R.string.service_order_server_error_title,
                R.string.service_order_server_error_text,
                true,
                R.string.ok
            )
        }
    }

    private fun rejectServiceOrder(item: ServiceOrder) {
        if (!checkNetworkToPerformAction(requireContext())) {
            Logger.warning(CLASS_NAME, "rejectServiceOrder: No Network!")
            return
        }
        // The first lambda runs when the order's content is available and opens the reject sheet;
        // the second runs otherwise and shows the server error dialog. The network check above
        // comes before either.
        mServiceOrderViewModel.isServiceOrderContentAvailable(item, {
            // The layout is inflated without a parent because the dialog helper hosts it, which is
            // why the lint warning is suppressed.
            @SuppressLint("InflateParams") val contentView = View.inflate(
                requireContext(),
                R.layout.view_service_order_reject,
                null
            )
            val tvMessage = contentView.findViewById<TextView>(R.id.view_tv_message_label)!!
            // The customer's first and last names, joined by a space, are formatted into the
            // resource string before it is parsed as HTML.
            val title = String.format("%s %s", item.customerFirstName, item.customerLastName)
            tvMessage.text = HtmlCompat.fromHtml(requireContext().resources.getString(R.string.service_order_reject_content, title), 0)
            val message =
                contentView.findViewById<EditText>(R.id.view_tv_message_text)
            DialogUtil.showBottomSheet(
                requireContext(), R.string.service_order_reject, contentView,
                R.string.cancel, null, R.string.validate,
                object : DialogUtil.OnActionClickListener {
                    // The Boolean result goes back to DialogUtil; returning false for an empty
                    // reason means no reject request is sent.
                    override fun onClick(): Boolean {
                        val messageText = message.text.toString()
                        // Only an empty string is refused; text made of spaces counts as a reason.
                        if (messageText.isEmpty()) {
                            return false
                        }
                        mBinding.schedulingDailyView.setLoading(true)
                        // Takes the order id, the reason, a success lambda and a failure lambda;
                        // both lambdas turn off the loading indicator that was just turned on.
                        mServiceOrderViewModel.rejectServiceOrder(
                            item.id,
                            messageText,
                            {
                                Logger.info(CLASS_NAME, "rejectServiceOrder: Service Order successfully rejected")
                                mBinding.schedulingDailyView.setLoading(false)
                                Toast.makeText(
                                    mBinding.schedulingDailyView.getContext(),
                                    R.string.service_order_success_reject_order,
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        ) { errorMsg ->
                            Logger.warning(CLASS_NAME, "rejectServiceOrder: $errorMsg")
                            mBinding.schedulingDailyView.setLoading(false)
                            Toast.makeText(
                                requireContext(),
                                R.string.service_order_error_reject_order,
                                Toast.LENGTH_LONG
                            ).show()
                        }
                        return true
                    }
                }
            )
        }, {
            DialogUtil.showMessageDialog(
                requireContext(),
                R.string.service_order_server_error_title,
                R.string.service_order_server_error_text,
                true,
                R.string.ok
            )
        })
    }

    private fun startServiceOrder(item: ServiceOrder) {
        // No network check or loading state here; only a failure dialog is wired in, and progress
        // comes through the status observers in initEvent.
        mServiceOrderViewModel.startServiceOrder(item) {
            DialogUtil.showMessageDialog(
                mBinding.schedulingDailyView.getContext(),
                R.string.service_order_server_error_title,
                R.string.service_order_server_error_text,
                true,
                R.string.ok
            )
        }
    }

    private fun finishServiceOrder(item: ServiceOrder) {
        // Same pattern as startServiceOrder: the trailing lambda shows the generic server error
        // dialog on failure.
        mServiceOrderViewModel.finishServiceOrder(item) {
            DialogUtil.showMessageDialog(
                mBinding.schedulingDailyView.getContext(),
                R.string.service_order_server_error_title,
                R.string.service_order_server_error_text,
                true,
                R.string.ok
            )
        }
    }

    private fun completeServiceOrder(item: ServiceOrder) {
        // Success feedback for completion comes from the completeOperationStatus observer, not
        // from this call.
        mServiceOrderViewModel.completeServiceOrder(item) {
            DialogUtil.showMessageDialog(
                mBinding.schedulingDailyView.getContext(),
                R.string.service_order_server_error_title,
                R.string.service_order_server_error_text,
                true,
                R.string.ok
            )
        }
    }

    /**
     * Only registered as the search click listener, so any click opens SearchActivity; when the
     * fragment is detached and has no context it does nothing.
     */
    override fun onClick(v: View) {
        val context = context ?: return
        val startIntent = Intent(context, SearchActivity::class.java)
        context.startActivity(startIntent)
    }

    private fun showReminderPopUp() {
        // Entries in the string array and values in reminderPeriodDefaultValue are matched by
        // index, so both must keep the same order and length.
        val items = resources.getStringArray(R.array.reminder_period_option)
        val reminderPeriodDefaultValue = arrayOf(900000L, 1800000L, 3600000L, 0L)
        var initialReminderPeriod = SchedulingSDK.getApi().reminderPeriod
        // Before Android 13 no runtime permission is needed to post notifications
        val hasNotificationPermission = (
                Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                        PermissionUtil.hasPermission(requireActivity(), android.Manifest.permission.POST_NOTIFICATIONS))

        // A reminder cannot fire without the permission, so it is switched off
        if (initialReminderPeriod > 0 && !hasNotificationPermission) {
            // The stored setting is reset through the view model so that it agrees with what the
            // dialog will show as selected.
            mServiceOrderViewModel.configureServiceOrderReminder(0)
            initialReminderPeriod = 0
        }
        // indexOf gives -1 when the stored period matches none of the listed values, and that
        // index is passed on as the preselected option.
        val selectedOption = reminderPeriodDefaultValue.indexOf(
            initialReminderPeriod
        )
        DialogUtil.showSingleChoiceDialog(
            requireContext(), R.string.reminder_period, items, selectedOption,
            R.string.ok, object : DialogUtil.SingleChoiceClickListener {
                override fun onClick(selectedIndex: Int) {
                    // The dialog's index points into the value array, not into the label array.
                    val selectedReminderDuration = reminderPeriodDefaultValue[selectedIndex]
                    // hasNotificationPermission was captured when the dialog was built; a
                    // permission request is made only for a positive period while the permission
                    // is missing, and choosing a period of 0 never asks.
                    if (selectedReminderDuration > 0 && !hasNotificationPermission) {
                        // The new period is saved only in the granted callback; on denial the
                        // warning is logged and the stored period stays as it was.
                        AccountAvailabilityCallback.requestNotificationPermission(requireActivity(), {
                            mServiceOrderViewModel.configureServiceOrderReminder(selectedReminderDuration)
                        }) {
                            Logger.warning(CLASS_NAME, "Notification Permission Denied")
                        }
                    } else {
                        mServiceOrderViewModel.configureServiceOrderReminder(selectedReminderDuration)
                    }
                }
            },
            R.string.cancel, null
        )
    }

    companion object {
        /**
         * Tag passed to every Logger call in this class.
         */
        private const val CLASS_NAME = "SchedulingFragment"

        /**
         * The contact options popup of a service order (call the dispatcher, chat with the
         * dispatcher, call the customer), by the index of the chosen entry.
         */
        @JvmStatic
        fun onContactOptionSelected(item: ServiceOrder, fragment: SchedulingFragment, dialog: DialogInterface?, which: Int) {
            // which is the tapped entry's index in the items array built in the CONTACT branch of
            // onActionClicked.
            when (which) {
                0 -> {
                    Logger.info(CLASS_NAME, "OnActionClicked : call dispatcher clicked")
                    val dispatcherMSISDN = item.dispatcherMSISDN
                    // An order with no dispatcher number makes this entry do nothing, with no
                    // message to the user.
                    if (dispatcherMSISDN != null) {
                        fragment.mServiceOrderViewModel.callDispatcher(
                            fragment.requireContext(),
                            dispatcherMSISDN
                        )
                    }
                }

                1 -> {
                    Logger.info(CLASS_NAME, "OnActionClicked : chat with dispatcher clicked")
                    // The trailing lambda is the failure path and shows a short chat error toast.
                    fragment.mServiceOrderViewModel.chatWithDispatcher(
                        fragment.requireContext(),
                        item
                    ) {
                        Toast.makeText(
                            fragment.requireContext(),
                            R.string.service_order_chat_error,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                2 -> {
                    Logger.info(CLASS_NAME, "OnActionClicked : call customer clicked")
                    val phoneNumber = item.customerPhone
                    // As with the dispatcher call, a missing customer phone number makes this
                    // entry do nothing.
                    if (phoneNumber != null) {
                        CellularDialer.openCellularDialer(fragment.requireContext(), phoneNumber)
                    }
                }
            }
        }
    }
}
