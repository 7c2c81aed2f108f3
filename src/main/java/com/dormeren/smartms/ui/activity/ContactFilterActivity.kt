/*
 * Lets the user pick contact list filters and saves them each time the screen stops. onCreate
 * reads an intent flag, obtains two view models and calls initView. initView binds the checkbox
 * groups, the operational-status list and its adapter, and wires listeners to this activity. The
 * toolbar reset item clears every selection. onStop turns each checkbox pair into a code, joins
 * the checked operational-status server ids, and hands the result to FilterStateHelper.
 */
package com.dormeren.smartms.ui.activity

import com.dormeren.smartms.R

import androidx.appcompat.content.res.AppCompatResources
import app.attachment2.OperationalStatusAdapter
import android.os.Bundle
import android.text.TextUtils
import android.util.Pair
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callback.SwitchCallbackAdapter
import com.dormeren.smartms.lib.core.api.contact.STWContactManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWOperationalStatus
import com.dormeren.smartms.ui.view.videostreaming.VideoStreamingHeaderBar
import app.contacts5.ContactListViewModel2
import events.MainEvent
import contact.list.FilterStateHelper
import app.callbacks.FilterClickListener
import app.callbacks.FilterObserver
import app.callbacks.GroupCheckListener
import app.dispatch3.OperationalStatusViewModel

/**
 * Filter screen whose selections are saved in onStop rather than when Apply is pressed.
 */
class ContactFilterActivity : BaseActivity() {

    var contactFilterViewModel: ContactListViewModel2? = null
    /**
     * Assigned in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var operationalStatusViewModel: OperationalStatusViewModel
    var toolbar: Toolbar? = null
    var recyclerView: RecyclerView? = null
    var operationalStatusAdapter: OperationalStatusAdapter? = null

    var organizationLayout: LinearLayout? = null
    var connectivityLayout: LinearLayout? = null
    var userStatusLayout: LinearLayout? = null
    var defaultFilterLayout: RelativeLayout? = null

    var organizationCheckBoxOne: CheckBox? = null
    var organizationCheckBoxTwo: CheckBox? = null
    var connectivityCheckBoxOne: CheckBox? = null
    var connectivityCheckBoxTwo: CheckBox? = null
    var userStatusCheckBoxOne: CheckBox? = null
    var userStatusCheckBoxTwo: CheckBox? = null
    var defaultFilterCheckBox: CheckBox? = null
    /**
     * Read by getOperationStatusOptions, which matches each index to the list row at the same
     * adapter position; nothing in this class assigns it.
     */
    var operationalStatuses: MutableList<STWOperationalStatus>? = null
    var applyButton: Button? = null
    /**
     * Defaults to showing the organization group; onCreate may replace it with an intent extra.
     */
    var isOrganizationOptionEnabled = true;

    /**
     * Activity create override method
     */
    override fun onCreate(bundle: Bundle?) {

        super.onCreate(bundle)
        setContentView(R.layout.contact_filter_activity)

        contactFilterViewModel =
            ViewModelProvider(this)[ContactListViewModel2::class.java]
        operationalStatusViewModel =
            ViewModelProvider(this)[OperationalStatusViewModel::class.java]

        // With no extras the default stays true, and getBoolean also falls back to true when the
        // key is absent.
        intent.extras?.let {  bundle ->
            isOrganizationOptionEnabled =  bundle.getBoolean("display_organization_option", true)
            STWLoggerHelper.LOGGER.d(Pair.create(TAG, "initResolver"), "MESSAGE", "mIsOrganizationOptionEnabled = $isOrganizationOptionEnabled")
        }

        // Runs after the view models and flag are set, because initView observes the view model
        // and uses the flag to show or hide the organization group.
        initView()
    }

    /**
     * Init View
     */
    private fun initView() {

        STWLoggerHelper.LOGGER.d(Pair.create(TAG, "initView"), "VOIP", "")

        mVideoStreamingHeaderBar = findViewById<VideoStreamingHeaderBar>(R.id.video_streaming_header_bar)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        // Sets a close icon in place of the default up arrow; the toolbar navigation click goes to
        // a FilterClickListener.
        val iconBack =
            AppCompatResources.getDrawable(this, R.drawable.ic_global_close)
        supportActionBar?.setHomeAsUpIndicator(iconBack)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.filter_choices)

        recyclerView = findViewById(R.id.operational_status_recycler_view)
        organizationLayout = findViewById(R.id.organization_layout)
        connectivityLayout = findViewById(R.id.connectivity_layout)
        userStatusLayout = findViewById(R.id.user_status_layout)

        organizationCheckBoxOne = findViewById(R.id.organization_radio_button_one)
        organizationCheckBoxTwo = findViewById(R.id.organization_radio_button_two)
        connectivityCheckBoxOne = findViewById(R.id.connectivity_radio_button_one)
        connectivityCheckBoxTwo = findViewById(R.id.connectivity_radio_button_two)
        userStatusCheckBoxOne = findViewById(R.id.user_status_radio_button_one)
        userStatusCheckBoxTwo = findViewById(R.id.user_status_radio_button_two)
        defaultFilterLayout = findViewById(R.id.default_filter_layout)
        applyButton = findViewById(R.id.apply_filter)
        defaultFilterCheckBox = findViewById(R.id.default_filter_checkbox)

        // Hiding the group does not change how onStop reads its checkboxes.
        organizationLayout?.visibility = if (isOrganizationOptionEnabled) View.VISIBLE else View.GONE
        // Whether the default-filter row is shown is decided from STWContactManager for this
        // context.
        val isDefaultFilterForAllUsers =
            STWContactManager.getInstance()
                .isDefaultFilterForALlUsersAllowed(this)
        STWLoggerHelper.LOGGER.d(
            Pair.create(TAG, "initView"),
            "VOIP",
            "defaultFilterForAllUsers : $isDefaultFilterForAllUsers"
        )
        defaultFilterLayout?.visibility =
            if (isDefaultFilterForAllUsers) View.VISIBLE else View.GONE

        // Observes uiState as LiveData tied to this activity's lifecycle, so updates stop when the
        // activity is destroyed.
        val filterObserver = FilterObserver(this, 0)
        contactFilterViewModel?.let { it.uiState.asLiveData().observe(this, filterObserver) }
        // One listener class serves the apply button, toolbar navigation and default-filter
        // checkbox, told apart by the integer passed with this activity.
        applyButton?.setOnClickListener(FilterClickListener(this, 0))
        toolbar?.setNavigationOnClickListener(FilterClickListener(this, 1))
        // Only the second organization checkbox gets a change listener.
        organizationCheckBoxTwo?.setOnCheckedChangeListener(GroupCheckListener())
        defaultFilterCheckBox?.setOnClickListener(FilterClickListener(this, 2))

        // itemClickListener is already built here, because property initializers run when the
        // activity is constructed, before onCreate.
        operationalStatusAdapter = OperationalStatusAdapter(itemClickListener)
        recyclerView?.adapter = operationalStatusAdapter

        val linearLayoutManager = LinearLayoutManager(this)
        recyclerView?.layoutManager = linearLayoutManager
    }

    /**
     * OnCreateOptionsMenu
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        STWLoggerHelper.LOGGER.d(
            Pair.create(TAG, "onCreateOptionsMenu"),
            "MY_BUSINESS_PROCESS",
            "onCreateOptionsMenu"
        )
        menuInflater.inflate(R.menu.menu_contact_filter, menu)
        return true
    }

    /**
     * OnOptionsItemSelected
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        STWLoggerHelper.LOGGER.d(
            Pair.create(TAG, "onOptionsItemSelected"),
            "CONTACT",
            "Menu item clicked on tool bar"
        )

        // The reset item is consumed by returning true; every other item goes to the base class.
        when (item.itemId) {
            R.id.reset_filters -> {
                STWLoggerHelper.LOGGER.d(
                    Pair.create(TAG, "onOptionsItemSelected"),
                    "GEOLOC_WHERE_ARE_YOU",
                    "reset filter button clicked on tool bar"
                )
                resetAllViews()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * OnStop
     */
    override fun onStop() {
        // Runs on every stop, whatever caused it, so the current selections are saved each time
        // the screen leaves the foreground.
        STWLoggerHelper.LOGGER.d(
            Pair.create(TAG, "onBackPressed"),
            "VOIP",
            "Filter Contact : Contact filter back button is pressed"
        )

        // Organization code: only box one checked gives 2, only box two gives 1, both give 3,
        // neither or a missing view gives 0.
        val organizationSort: Int = when {
            organizationCheckBoxOne != null && organizationCheckBoxOne!!.isChecked && organizationCheckBoxTwo != null && !organizationCheckBoxTwo!!.isChecked -> 2
            organizationCheckBoxTwo != null && organizationCheckBoxTwo!!.isChecked && organizationCheckBoxOne != null && !organizationCheckBoxOne!!.isChecked -> 1
            organizationCheckBoxTwo != null && organizationCheckBoxTwo!!.isChecked && organizationCheckBoxOne != null && organizationCheckBoxOne!!.isChecked -> 3
            else -> 0
        }

        // Connectivity code: only box one gives 1, only box two gives 2, both give 3, otherwise 0.
        val connectivitySort: Int = when {
            connectivityCheckBoxOne != null && connectivityCheckBoxOne!!.isChecked && connectivityCheckBoxTwo != null && !connectivityCheckBoxTwo!!.isChecked -> 1
            connectivityCheckBoxTwo != null && connectivityCheckBoxTwo!!.isChecked && connectivityCheckBoxOne != null && !connectivityCheckBoxOne!!.isChecked -> 2
            connectivityCheckBoxTwo != null && connectivityCheckBoxTwo!!.isChecked && connectivityCheckBoxOne != null && connectivityCheckBoxOne!!.isChecked -> 3
            else -> 0
        }

        // User status uses the same mapping as connectivity: 1, 2, 3 for one, two or both, and 0
        // otherwise.
        val userStatusSort: Int = when {
            userStatusCheckBoxOne != null && userStatusCheckBoxOne!!.isChecked && userStatusCheckBoxTwo != null && !userStatusCheckBoxTwo!!.isChecked -> 1
            userStatusCheckBoxTwo != null && userStatusCheckBoxTwo!!.isChecked && userStatusCheckBoxOne != null && !userStatusCheckBoxOne!!.isChecked -> 2
            userStatusCheckBoxTwo != null && userStatusCheckBoxTwo!!.isChecked && userStatusCheckBoxOne != null && userStatusCheckBoxOne!!.isChecked -> 3
            else -> 0
        }

        // The ids string is empty when nothing is selected or no statuses are known.
        val contactOperationalStatusIds = getOperationStatusOptions()
        saveFilter(organizationSort, connectivitySort, userStatusSort, contactOperationalStatusIds)

        // The selections are read and saved before the base onStop runs.
        super.onStop()
    }

    /**
     * Gets all selected Operation status option
     *
     * @return values selected to ids separated by commas
     */
    private fun getOperationStatusOptions(): String {
        STWLoggerHelper.LOGGER.d(Pair.create(TAG, "getOperationStatusOptions"), "OPERATIONAL_STATUS", "")
        // Stays empty when there are no statuses or no list view.
        var contactOperationalStatusIds = ""
        if (!operationalStatuses.isNullOrEmpty() && recyclerView != null) {
            val selectedOperationalStatusOptions: MutableList<Long> = ArrayList()
            for (index in operationalStatuses!!.indices) {
                // findViewByPosition returns null for a position that has no laid-out view, and
                // that position is skipped.
                val itemView = if (recyclerView != null && recyclerView!!.layoutManager != null) recyclerView!!.layoutManager!!.findViewByPosition(index) else null
                if (itemView != null) {
                    val item = itemView.findViewById<CheckBox>(R.id.operational_status_checkbox)
                    if (item != null && item.isChecked) {
                        // The server id of the status at the same index as the checked row is
                        // collected.
                        selectedOperationalStatusOptions.add(operationalStatuses!![index].serverId)
                    }
                }
            }
            STWLoggerHelper.LOGGER.d(
                Pair.create(TAG, "getOperationStatusOptions"),
                "OPERATIONAL_STATUS",
                " selectedOperationalStatusOptions : $selectedOperationalStatusOptions"
            )
            // Joins the ids in list order: if statuses with server ids 5, 9 and 12 are listed and
            // 5 and 12 are checked, the result is "5,12".
            contactOperationalStatusIds = TextUtils.join(",", selectedOperationalStatusOptions)
        }
        return contactOperationalStatusIds
    }

    private fun saveFilter(
        organizationSort: Int,
        connectivitySort: Int,
        userStatusSort: Int,
        contactOperationalStatusIds: String
    ) {
        // Persists the three codes and the ids string through FilterStateHelper, with this
        // activity as context.
        FilterStateHelper.saveFilter(this,
            organizationSort,
            connectivitySort,
            userStatusSort,
            contactOperationalStatusIds)
    }

    /**
     * Reset All Views
     */
    private fun resetAllViews() {
        STWLoggerHelper.LOGGER.d(
            Pair.create(TAG, "resetAllViews"),
            "GEOLOC_WHERE_ARE_YOU",
            "reset all views"
        )
        // Clears all six group checkboxes; onStop then turns each group into 0 unless the user
        // checks them again.
        organizationCheckBoxOne?.isChecked = false
        organizationCheckBoxTwo?.isChecked = false
        connectivityCheckBoxOne?.isChecked = false
        connectivityCheckBoxTwo?.isChecked = false
        userStatusCheckBoxOne?.isChecked = false
        userStatusCheckBoxTwo?.isChecked = false
        // The adapter's selection flags and count are reset, then notifyDataSetChanged makes the
        // list rebind every row so the checkboxes show the new state.
        operationalStatusAdapter?.allSelected = false
        operationalStatusAdapter?.applySelectAll = true
        operationalStatusAdapter?.selectedCount = 0
        operationalStatusAdapter?.userChanged = false
        operationalStatusAdapter?.notifyDataSetChanged()
        // The default-filter checkbox is cleared after the list refresh.
        defaultFilterCheckBox?.isChecked = false
    }

    /**
     * Main Event Received
     *
     * @param event Main Event
     */
    override fun onMainEventReceived(event: MainEvent) {}

    /**
     * Fixed activity type value returned to the base class.
     */
    override fun getActivityType(): Int = 29

    override fun sidePaddingViews(): MutableList<View> {
        // The first view is looked up by a raw resource id, the second is the toolbar; both use
        // !!, so the call throws if either is absent from the layout.
        return mutableListOf<View>(findViewById(2131362662)!!, findViewById(R.id.toolbar)!!)
    }

    /**
     * Built with this activity and the value 13 when the activity is constructed, then passed to
     * the adapter in initView.
     */
    val itemClickListener =
        SwitchCallbackAdapter(this, 13)

    companion object {
        private const val TAG = "ContactFilterActivity"
    }
}
