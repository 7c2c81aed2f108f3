/*
 * Contact picker that returns the chosen contact to its caller. It shows two lists, business
 * contacts and all contacts, that share one ContactSelectedModel, and a SwitchView decides which
 * list is visible. A ContactRefreshTask loads the data. It is restarted on create, on
 * group-contact update events and when a search with a query is cancelled, and only one task is
 * kept at a time. Tapping an enabled contact builds a result intent and finishes; a group gives
 * result code 1798 and a single contact gives RESULT_OK with its details. Listeners registered in
 * onCreate are removed and the running task is cancelled in onDestroy.
 */
package com.dormeren.smartms.ui.activity

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.util.Pair
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.callbacks.BackPressedHandler
import app.callbacks.ContactPictureAccountListener
import app.callbacks.ContactRefreshTask
import app.callbacks.ContactSearchListener
import app.callbacks.ContactUpdateListener
import contact.list.ContactListAdapter
import contact.list.ContactSelectionListener
import app.contact.listeners.SwitchSelectionListener
import app.contacts5.ProcessContactSelectedPictureUIState
import app.contacts5.ProcessContactSelectedPictureViewModel
import events.MainEvent
import app.res.DrawableLoader
import app.util.ContactUtil
import app.util.ListUtils
import app.util.PermissionUtil
import app.util.StringUtils
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings
import com.dormeren.smartms.lib.core.api.contact.STWContactManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER
import com.dormeren.smartms.lib.core.data.item.ContactSelectedModel
import com.dormeren.smartms.mybusiness.activity.ProcessFormActivity
import com.dormeren.smartms.ui.view.BaseSearchView
import com.dormeren.smartms.ui.view.contact.ContactBottomBar
import com.dormeren.smartms.ui.view.contact.ContactListView
import com.dormeren.smartms.ui.view.contact.GroupContactItemView
import com.dormeren.smartms.ui.view.contact.SingleContactItemView
import com.dormeren.smartms.ui.view.contact.SwitchView
import com.dormeren.smartms.ui.view.videostreaming.VideoStreamingHeaderBar
import app.callbacks.NavigationClickListener

open class ProcessContactSelectedPictureActivity : BaseActivity(),
        SwitchSelectionListener,
        ContactSelectionListener {

    /**
     * Obtained from the activity's own viewModelStore in onCreate. onResume casts uiState.value to
     * ProcessContactSelectedPictureUIState, so that value must be non-null by then.
     */
    lateinit var contactViewModel: ProcessContactSelectedPictureViewModel

    var toolbar: Toolbar? = null
    lateinit var searchView: BaseSearchView
    lateinit var switchView: SwitchView
    lateinit var contactListView: ContactListView
    lateinit var contactAdapter: ContactListAdapter
    lateinit var businessContactListView: ContactListView
    lateinit var businessContactAdapter: ContactListAdapter
    lateinit var contactBottomBar: ContactBottomBar

    /**
     * Checked by cancelSearch: an empty or null query means there is nothing to reload.
     */
    @JvmField
    var searchQuery: String? = null
    @JvmField
    var refreshTask: ContactRefreshTask? = null

    @JvmField
    var pendingMode = 0
    lateinit var progressBar: ProgressBar
    lateinit var selectedModel: ContactSelectedModel
    /**
     * Mirrors the switch position: 0 shows the business list and 1 shows the all-contacts list.
     * notifyAdapters uses it to refresh only the visible list.
     */
    var switchMode: Int = 0

    /**
     * Added to the back dispatcher in onCreate and disabled again by cancelSearch.
     */
    val backPressedCallback = BackPressedHandler(this, 2)

    var allowPublicVisibility: Boolean = true

    /**
     * Each listener is created once so the exact instance registered in onCreate can be
     * unregistered in onDestroy.
     */
    val accountChangeListener = ContactPictureAccountListener(this)
    val contactUpdateListener = ContactUpdateListener(this)
    val searchListener = ContactSearchListener(this)

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_process_contact_selection)
        LOGGER.i(Pair.create(LOG_TAG, "onCreate"), "MY_BUSINESS", "Process Contact Selected Picture activity is created")
        contactViewModel = ViewModelProvider(viewModelStore,defaultViewModelProviderFactory,defaultViewModelCreationExtras)[ProcessContactSelectedPictureViewModel::class.java]
        toolbar = findViewById(R.id.toolbar)
        toolbar!!.setTitle(R.string.process_contact_title)
        setSupportActionBar(toolbar)
        val backButton = DrawableLoader.getDrawable(this, R.drawable.stw_ic_arrow_back)
        supportActionBar!!.setHomeAsUpIndicator(backButton)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.show()

        searchView = findViewById(R.id.process_search)!!
        switchView = findViewById(R.id.process_switch)!!
        contactListView = findViewById(R.id.process_contact_listview)!!
        businessContactListView = findViewById(R.id.process_business_contact_listview)!!
        // Stored in the inherited header-bar field.
        mVideoStreamingHeaderBar = findViewById(R.id.video_streaming_header_bar)
        progressBar = findViewById(R.id.process_progress_bar)!!
        contactBottomBar = findViewById(R.id.contacts_bottom_bar)!!

        switchView.findViewById<LinearLayout>(R.id.process_tabs)!!.visibility = View.GONE
        switchView.setRightText(R.string.contact_switch_business)
        switchView.setLeftText(R.string.contact_switch_all)

        // Tab counters are cleared only when the switch reports valid tabs; the right counter is
        // set to null and the left to an empty string.
        if (switchView.areTabsValid()) {
            switchView.setRightTabNum(null); switchView.setLeftTabNum("")
        }
        // Position 0 matches the initial switchMode of 0. The switch listener is only attached
        // further down, so this call does not reach onSwitchSelected through it.
        switchView.switchToTab(0)
        contactBottomBar.setMode(2)

        contactBottomBar.hideFilterButtons()

        contactListView.setLayoutManager(LinearLayoutManager(this))
        businessContactListView.setLayoutManager(LinearLayoutManager(this))
        LOGGER.d(Pair.create(LOG_TAG, "initAdapter"), "CONTACT", "Initialise contact adapter")
        // Both adapters get the same selection model, so a selection made in one list shows in the
        // other.
        selectedModel = ContactSelectedModel()
        contactAdapter = ContactListAdapter(selectedModel, this);
        contactListView.setAdapter(contactAdapter)
        businessContactAdapter = ContactListAdapter(selectedModel, this);
        businessContactListView.setAdapter(businessContactAdapter)

        LOGGER.d(Pair.create(LOG_TAG, "initGesture"), "MY_BUSINESS", "Set show mode as MODE_NORMAL")
        contactAdapter.selectionMode = 0
        contactAdapter.notifyDataSetChanged()

        businessContactAdapter.selectionMode = 0
        businessContactAdapter.notifyDataSetChanged()
        // With switchMode still 0, this refreshes the business adapter and list a second time.
        notifyAdapters(switchMode)

        toolbar!!.setNavigationOnClickListener(NavigationClickListener(this, 9))

        onBackPressedDispatcher.addCallback(this,backPressedCallback)
        switchView.setOnSwitchListener(this)
        searchView.setSearchListener(searchListener)
        contactBottomBar.setContactBottomBarListener(this)
        // The first load starts before the account and contact-list listeners are registered.
        loadContacts()
        STWAccountSettings.getInstance(). registerAccountChanged(accountChangeListener)
        STWContactManager.getInstance().registerContactListUpdatesListener(contactUpdateListener)
    }

    public override fun onDestroy() {
        LOGGER.i(Pair.create(LOG_TAG, "onDestroy"), "MY_BUSINESS", "Contact selected screen is destroyed")
        STWAccountSettings.getInstance(). unregisterAccountChanged(accountChangeListener)
        STWContactManager.getInstance().unregisterContactListUpdatesListener(contactUpdateListener)
        // Cancelled with interruption allowed and cleared, so no later loadContacts tries to
        // cancel a finished activity's task.
        refreshTask?.cancel(true)
        refreshTask = null
        super.onDestroy()
    }

    override fun onMainEventReceived(event: MainEvent) {
        if(event == null) {
            LOGGER.w(Pair.create(LOG_TAG, "onMainEventReceived"), "THREAD", "event is null, abort event received")
            return
        }
        LOGGER.d(Pair.create(LOG_TAG, "onMainEventReceived"), "THREAD", "event received with action = ${event.action}")
        // Only action 2079 is handled; it triggers a full reload through loadContacts. Every other
        // action is ignored.
        when (event.action)   {
            2079 -> {
                LOGGER.d(Pair.create(LOG_TAG, "onMainEventReceived"), "VOIP", "Action :ON_GROUP_CONTACT_UPDATED ")
                loadContacts()
            }
        }
    }

    public override fun onResume() {
        super.onResume()
        LOGGER.i(Pair.create(LOG_TAG, "onResume"), "MY_BUSINESS", "Process Contact selected Picture screen is displayed")
        // Re-evaluated on every resume. If the view model forbids public visibility, the switch is
        // hidden. Otherwise it is shown only while the contact manager reports public visibility
        // as enabled.
        if (!(contactViewModel.uiState.value as ProcessContactSelectedPictureUIState).isPublicVisibilityAllowed) {
            LOGGER.i(Pair.create(LOG_TAG, "onResume"), "CONTACT", "Change Public visibility is not allowed : Hide Contact SwitchView")
            switchView!!.visibility = View.GONE
        } else {
            if (STWContactManager.getInstance().isPublicVisibilityEnabled(this)) {
                LOGGER.i(Pair.create(LOG_TAG, "onResume"), "CONTACT", "Public visibility is on : Display Contct SwitchView")
                switchView.visibility = View.VISIBLE
            } else {
                LOGGER.i(Pair.create(LOG_TAG, "onResume"), "CONTACT", "Public visibility is off : Hide Contct SwitchView")
                switchView.visibility = View.GONE
            }
        }
    }

    public override fun onStart() {
        super.onStart()
        LOGGER.i(Pair.create(LOG_TAG, "onStart"), "MY_BUSINESS", "Process Contact selected Picture screen is started")
    }

    public override fun onStop() {
        super.onStop()
        LOGGER.i(Pair.create(LOG_TAG, "onStop"), "MY_BUSINESS", "Process Contact selected Picture screen is stopped")
    }

    override fun getActivityType(): Int {
        return 7
    }

    /**
     * The cast throws if the view is not a GroupContactItemView. Disabled items and items without
     * a contact do nothing. Otherwise the group is returned under
     * "extraContentContactMyBusinessWidget" with result code 1798 and the screen closes.
     */
    override fun onGroupItemClick(groupContact: View?) {
        LOGGER.i(Pair.create(LOG_TAG, "onGroupContactItemClick"), "MY_BUSINESS", "Contact item is pressed")
        groupContact as GroupContactItemView
        if (groupContact.isEnabled) {
            val groupContactItem = groupContact.contactItem
            if (null != groupContactItem) {
                val newIntent = Intent(this, ProcessFormActivity::class.java)
                newIntent.putExtra("extraContentContactMyBusinessWidget", groupContactItem)
                setResult(1798, newIntent)
                finish()
            }
        } else
            LOGGER.i(Pair.create(LOG_TAG, "onGroupContactItemClick"), "MY_BUSINESS", "Contact Item is disabled (ignore pressed)")
    }

    /**
     * A contact whose business phone has type 3 is only logged; the screen stays open and no
     * result is set. Any other enabled contact returns RESULT_OK with the contact, its picture
     * bitmap (drawn with the default icon resources), names, position and email.
     */
    override fun onSingleItemClick(singleContact: View?) {
        LOGGER.i(Pair.create(LOG_TAG, "onSingleContactItemClick"), "MY_BUSINESS", "Contact item is pressed")
        singleContact as SingleContactItemView
        if (singleContact.isEnabled) {
            val contactItem = singleContact.contactItem
            if (null != contactItem) {
                val business = STWContactManager.getInstance().getBusinessPhone(this, contactItem)
                if (business != null && business.getType() == 3) {
                    LOGGER.i(Pair.create(LOG_TAG, "onSingleContactItemClick"), "CONTACT", "EXTERNAL VIDEO SOURCE")
                } else {
                    val intent = Intent()
                    intent.putExtra("extraContentContactMyBusinessWidget", contactItem)
                    val resources = ContactUtil.getDefaultIconResources(this)
                    intent.putExtra("picture", STWContactManager.getInstance().getContactPictureBitmap(this, contactItem, resources))
                    intent.putExtra("first_name", contactItem.getFirstName())
                    intent.putExtra("last_name", contactItem.getLastName())
                    intent.putExtra("position", contactItem.getPosition())
                    intent.putExtra("email", contactItem.getEmail())
                    val phones = STWContactManager.getInstance().getContactPhones(this, contactItem)
                    // Only the first phone's international number is returned. When the contact
                    // has no phones, "phone_number" is omitted.
                    if (ListUtils.isNotEmpty(phones)) {
                        intent.putExtra("phone_number", phones!![0]?.getInternationalNumber())
                    }
                    setResult(RESULT_OK, intent)
                    finish()
                }
            }
        } else
            LOGGER.i(Pair.create(LOG_TAG, "onSingleContactItemClick"), "MY_BUSINESS", "Contact Item is disabled (ignore pressed)")
    }

    /**
     * switchMode is updated before branching, so even a position other than 0 or 1 is stored. Such
     * a position changes no visibility, and notifyAdapters then does nothing.
     */
    override fun onSwitchSelected(pos: Int) {
        switchMode = pos
        when (pos) {
            0 -> {
                LOGGER.i(Pair.create(LOG_TAG, "onSwitch"), "MY_BUSINESS", "Switch to business contacts")
                contactListView.visibility = View.GONE
                businessContactListView.visibility = View.VISIBLE
            }
            1 -> {
                LOGGER.i(Pair.create(LOG_TAG, "onSwitch"), "MY_BUSINESS", "Switch to all contacts")
                // The all-contacts list becomes visible whether or not the permission has been
                // granted yet. The request uses request code 256.
                val isGranted = PermissionUtil.hasPermission(applicationContext, Manifest.permission.READ_CONTACTS)
                if (!isGranted) {
                    LOGGER.d(Pair.create(LOG_TAG, "onCreate"), "CONTACT", "Request read contact permission for marshmallow device")
                    PermissionUtil.requestPermissions(this, arrayOf(Manifest.permission.READ_CONTACTS), 256)
                }
                contactListView.visibility = View.VISIBLE
                businessContactListView.visibility = View.GONE
            }
        }
        notifyAdapters(switchMode)
    }

    /**
     * Any running task is cancelled before a new ContactRefreshTask bound to this activity is
     * created and executed.
     */
    fun loadContacts() {
        LOGGER.d(Pair.create(LOG_TAG, "initData"), "MY_BUSINESS", "Initialise contact data task")
        if (null != refreshTask) {
            LOGGER.d(Pair.create(LOG_TAG, "initData"), "MY_BUSINESS", "Cancel refresh contact data task")
            refreshTask!!.cancel(true)
        }
        LOGGER.d(Pair.create(LOG_TAG, "initData"), "MY_BUSINESS", "Execute refresh contact data task")
        refreshTask = ContactRefreshTask(this)
        refreshTask!!.execute()
    }

    /**
     * The parameter shadows the pendingMode field. Only the list for the given mode is notified
     * and refreshed; for example, mode 1 refreshes contactAdapter and contactListView and leaves
     * the business list untouched.
     */
    fun notifyAdapters(pendingMode: Int) {
        when (pendingMode) {
            0 -> {
                LOGGER.i(Pair.create(LOG_TAG, "notifyData"), "MY_BUSINESS", "notify business contacts adapter")
                businessContactAdapter.notifyDataSetChanged()
                businessContactListView.refreshList()
            }
            1 -> {
                LOGGER.i(Pair.create(LOG_TAG, "notifyData"), "MY_BUSINESS", "notify not business contacts adapter")
                contactAdapter.notifyDataSetChanged()
                contactListView.refreshList()
            }
        }
    }

    /**
     * Search mode is always turned off on both lists, the search view is hidden and the back
     * callback is disabled. The reload, adapter refresh and toolbar reveal happen only when a
     * query had been set.
     */
    fun cancelSearch() {
        LOGGER.d(Pair.create(LOG_TAG, "searchCancel"), "MY_BUSINESS", "CANCEL SEARCH")
        contactListView.setSearchMode(false, null)
        businessContactListView.setSearchMode(false, null)
        searchView.hideSearch()
        backPressedCallback.setEnabled(false)

        if (StringUtils.isEmpty(searchQuery)) {
            return
        }

        searchQuery = null
        loadContacts()
        notifyAdapters(switchMode)
        toolbar!!.setVisibility(View.VISIBLE)

    }

    /**
     * Re-assigns the shared model to both adapters and refreshes both, whichever list is visible.
     */
    fun updateSelectionModel() {
        LOGGER.d(Pair.create(LOG_TAG, "updateAdapterSelectionModel"), "MY_BUSINESS", "Update Contact Selected Model")
        businessContactAdapter.selectedModel = selectedModel
        businessContactAdapter.notifyDataSetChanged()
        contactAdapter.selectedModel = selectedModel
        contactAdapter.notifyDataSetChanged()
    }

    /**
     * Does nothing here; subclasses may override it.
     */
    open fun onClickMenu(view: View) {}

    companion object {
        /**
         * Used as the first element of every log Pair in this class.
         */
        private const val LOG_TAG = "ProcessContactSelectedPictureActivity"
    }
}
