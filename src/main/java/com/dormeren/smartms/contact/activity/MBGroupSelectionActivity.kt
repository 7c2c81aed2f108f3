/*
 * Lets the user pick contacts from one group and hands the picks back to the caller. onCreate
 * reads the group id, the flags and two parcelled contact lists (selected and previous) from the
 * launch intent, and does this before configuring ContactsAdapter, which needs the expand flag and
 * group level read there. It then attaches LiveData observers from STWContactApi and
 * ContactListViewModel that feed the adapter. The adapter reports ticks back through an
 * ItemSelectionModelListener that rewrites mSelectedContactList, after which updateSelectedCount
 * and refreshSubmitButtonStatus resync the toolbar subtitle and the floating menu. The floating
 * menu's primary action writes both lists into the intent and finishes with RESULT_OK.
 */
package com.dormeren.smartms.contact.activity

import adapters.ContactsAdapter
import adapter.ItemSelectionModelListener

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Pair
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.View.OnClickListener
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.recyclerview.widget.LinearLayoutManager

import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.MBUserGroupMembershipType
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.ui.activity.BaseActivity
import com.dormeren.smartms.ui.view.BaseSearchViewDark
import com.dormeren.smartms.ui.view.SearchViewListener
import com.dormeren.smartms.ui.view.FloatingMenuActionCallback
import com.dormeren.smartms.ui.view.MBFloatingMenu
import com.dormeren.smartms.ui.view.contact.ContactListView
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView

import app.databinding.ContactSearchBaseBinding

import events.MainEvent

import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

import app.util.CommonUtil

import app.contacts5.ContactListViewModel
import app.contacts5.initialize
import viewmodel.ContactsFetchStatus

/**
 * Implements FloatingMenuActionCallback so the floating menu's primary button can return the
 * result; the secondary to quaternary actions do nothing here.
 */
class MBGroupSelectionActivity : BaseActivity(), FloatingMenuActionCallback {
    /**
     * The lateinit view fields are all bound from mBinding in onCreate, so touching them before
     * that throws UninitializedPropertyAccessException.
     */
    internal lateinit var mSearchContactView: BaseSearchViewDark
    private lateinit var mToolBar: Toolbar
    private lateinit var mContactRecyclerView: ContactListView
    lateinit var mBinding: ContactSearchBaseBinding
    private lateinit var mFloatingMenu: MBFloatingMenu
    internal lateinit var mCheckRecipientsImageButton: AppCompatCheckBox
    private lateinit var mPreviousRecipientsTextView: CustomFontTextView
    private lateinit var mDisplayPreviousRecipientsImageView: AppCompatImageView

    private lateinit var mSelectPreviousRecipient: LinearLayout
    internal lateinit var progressBar: ProgressBar

    internal lateinit var mContactsAdapter: ContactsAdapter

    internal val contactListViewModel: ContactListViewModel by viewModels {
        viewModelFactory { initializer { ContactListViewModel() } }
    }
    /**
     * The current selection and the list that is returned to the caller. loadSelectedContacts and
     * onActivityResult replace it; the selection listener and the check-recipients button edit it
     * in place.
     */
    internal var mSelectedContactList: MutableList<STWContact> = ArrayList()
    internal var mContactList: List<STWContact> = emptyList()
    /**
     * Contacts offered as earlier recipients; they drive the "select previous" row, the check box
     * and the candidate list shown by the adapter.
     */
    internal var mPreviousContactList: List<STWContact> = emptyList()

    internal var searchText: String? = null
    /**
     * Stays 0 when the launch intent has no "GroupId" extra, because Bundle.getLong defaults to 0.
     */
    private var mGroupId: Long = 0
    private var manualRoutingSelectRecipientsFromGroup = false
    /**
     * When false, previous contacts are never read from the launch intent, so the list stays empty
     * and the previous-recipients row is hidden.
     */
    private var preSelectionEnabled = true
    /**
     * True only when the previous list is non-empty and fully contained in the selection; it
     * mirrors the check box.
     */
    internal var allRecipientsSelected = false
    private lateinit var mGroupObserver: Observer<STWGroup>
    /**
     * Holds the group-count source currently observed so it can be detached before a newer one is
     * observed.
     */
    private var mGroupCountLiveData: LiveData<*>? = null
    /**
     * When true the submit menu needs at least one selected contact; when false it is always
     * enabled.
     */
    private var isSelectionRequired: Boolean = true

    /**
     * Nesting level passed to the adapter; defaults to 1 when the extra is missing.
     */
    private var mCurrentGroupLevel = 1

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mBinding = ContactSearchBaseBinding.inflate(layoutInflater)
        setContentView(mBinding.root)

        // Runs before any observer on the view model is registered.
        contactListViewModel.initialize(this)

        mToolBar = mBinding.toolbar
        setSupportActionBar(mToolBar)
        val arrowBack = ContextCompat.getDrawable(this, R.drawable.arrow_left_new)

        supportActionBar?.setTitle(R.string.action_bar_title_select_recipients)
        supportActionBar?.setHomeAsUpIndicator(arrowBack)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.show()
        mSearchContactView = mBinding.searchbar
        mContactRecyclerView = mBinding.contactRecipientsList
        progressBar = mBinding.progressButton
        mSelectPreviousRecipient = mBinding.linearSelectionPreviousRecipients
        mCheckRecipientsImageButton = mBinding.checkRecipientsButton
        mDisplayPreviousRecipientsImageView = mBinding.displayPreviousRecipientsImageView
        mPreviousRecipientsTextView = mBinding.textViewStartPreviousRecipients
        mVideoStreamingHeaderBar = mBinding.videoStreamingHeader.headerBar
        mFloatingMenu = mBinding.floatingMenuContainer
        // Kept disabled until refreshSubmitButtonStatus evaluates the selection further down.
        mFloatingMenu.setMenuEnabled(false)
        intent?.let { launchIntent ->
            launchIntent.extras?.let {
                mGroupId = it.getLong("GroupId")
                STWLoggerHelper.LOGGER.i(Pair.create("MBGroupSelectionActivity", "initResolver"), "CONTACT", "Intent have extra")
                isSelectionRequired =
                    it.getBoolean("selection_required", true)
                preSelectionEnabled =
                    launchIntent.getBooleanExtra("is_preselection_enabled", true)
                // Previous contacts are loaded before the selected ones, but both only fill
                // fields; nothing reads them until later in onCreate.
                if (preSelectionEnabled) {
                    loadPreviousContacts(launchIntent)
                }
                loadSelectedContacts(launchIntent)
                manualRoutingSelectRecipientsFromGroup =
                    launchIntent.getBooleanExtra("manual_routing_select_recipients_from_group", false)
                // Must be read before setCurrentGroupLevel below, otherwise the adapter would get
                // the default level.
                mCurrentGroupLevel = launchIntent.getIntExtra("level_group_already_opened", 1)
                STWLoggerHelper.LOGGER.i(
                    Pair.create("MBGroupSelectionActivity", "initResolver"),
                    "CONTACT",
                    "mCurrentGroupLevel = $mCurrentGroupLevel"
                )
            }
        }

        mFloatingMenu.invalidateMenu(false, false, true)

        mToolBar.setNavigationOnClickListener {
            STWLoggerHelper.LOGGER.d(
                Pair.create("MBGroupSelectionActivity", "displaySearchView"),
                "CONTACT",
                "return to previous screen toolbar clicked"
            )
            // Finishes without setResult, so the caller gets the default RESULT_CANCELED and no
            // selection.
            finish()
        }
        // The callback is created disabled, so Back behaves normally until a search is opened.
        onBackPressedDispatcher.addCallback(this, mBackPressCallback)
        // The label and the check box share one listener, so tapping either toggles "all previous
        // recipients".
        mPreviousRecipientsTextView.setOnClickListener(checkRecipientsButtonListener)
        mCheckRecipientsImageButton.setOnClickListener(checkRecipientsButtonListener)
        mDisplayPreviousRecipientsImageView.setOnClickListener(mDisplayPreviousRecipientsListener)
        mFloatingMenu.setOptionOnClickListener(this)

        mContactsAdapter = ContactsAdapter()
        mContactsAdapter.setDisplayMode(1)
        mContactsAdapter.notifyDataSetChanged()
        mContactsAdapter.setItemSelectionListener(listener = mContactListItemSelectionListener)
        mContactsAdapter.setDisplayPreSelection(true)
        mContactsAdapter.setExpandedGroup(manualRoutingSelectRecipientsFromGroup)
        mContactsAdapter.setCurrentGroupLevel(mCurrentGroupLevel)
        mContactRecyclerView.setAdapter(mContactsAdapter)
        mContactRecyclerView.setHasFixedSize(true)
        mContactRecyclerView.setLayoutManager(LinearLayoutManager(this))
        mContactRecyclerView.initFastScroll()

        // Each group emission builds a new group-count LiveData from the group's id and
        // memberCount, and the count it yields is passed to the adapter.
        mGroupObserver = Observer<STWGroup> { groups ->
            val groupCountLive = STWContactApi.getGroupCountLive(
                this,
                MBUserGroupMembershipType.PERSONAL_OR_MEMBER,
                groups.id,
                groups.memberCount
            )
            // Detaches the earlier count source so two sources cannot both update the adapter
            // after the group changes.
            mGroupCountLiveData?.removeObservers(this)
            mGroupCountLiveData = groupCountLive
            groupCountLive.observe(this, Observer { groupCount ->
                    mContactsAdapter.setGroupCount(groupCount)
                    progressBar.visibility = View.INVISIBLE
                })
        }

        // Null emissions, such as a group not found, are skipped and never reach mGroupObserver.
        STWContactApi.getGroupByIdAsLiveData(this, mGroupId)
            .observe(this) { group -> group?.let(mGroupObserver::onChanged) }

        contactListViewModel.contactsFetchState.observe(this, Observer { result ->
            result?.let { listOfContactsFetchState ->
                progressBar.visibility = View.VISIBLE
                STWLoggerHelper.LOGGER.d(
                    Pair.create("MBGroupSelectionActivity", "fetchData"),
                    "CONTACT",
                    "refreshing ${listOfContactsFetchState.currentZoneData.size} contacts"
                )
                // The zone data is copied into a new ArrayList, so the adapter does not share the
                // list held by the fetch state.
                mContactsAdapter.refreshContactList(
                    ArrayList(
                        listOfContactsFetchState.currentZoneData
                    )
                )
                progressBar.visibility = View.INVISIBLE
                // The footer is kept only while the fetch status is still NOT_INITIALIZED; any
                // later status removes it.
                if (listOfContactsFetchState.status != ContactsFetchStatus.NOT_INITIALIZED) {
                    mContactsAdapter.removeFooter()
                }
            }
        })

        // The emitted value only acts as a trigger; the adapter is always given
        // mSelectedContactList rather than the view model's copy.
        contactListViewModel.selected.observe(this, Observer {
            it?.let {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("MBGroupSelectionActivity", "fetchData"),
                    "CONTACT",
                    "refreshing ${mSelectedContactList.size} selected contacts"
                )
                mContactsAdapter.updateSelectedContacts(mSelectedContactList)
                updateSelectedCount()
                refreshSubmitButtonStatus()
            }
        })

        // Sets the menu's initial state from whatever the launch intent preselected.
        refreshSubmitButtonStatus()

        // The row appears only when there are previous contacts and preselection is on.
        if (mPreviousContactList.isNotEmpty() && preSelectionEnabled) {
            mSelectPreviousRecipient.visibility = View.VISIBLE
        } else {
            mSelectPreviousRecipient.visibility = View.GONE
        }

        contactListViewModel.fetchGroupDetails(this, mGroupId)

        // Recomputes the check box when group details arrive. Example: previous [A, B] and
        // selected [A, B, C] gives true, selected [A] gives false, and an empty previous list
        // always gives false.
        contactListViewModel.resultCallback = { group ->
            allRecipientsSelected =
                mPreviousContactList.isNotEmpty() && mSelectedContactList.containsAll(
                    mPreviousContactList
                )
            mContactsAdapter.updateCandidateContactList(mPreviousContactList)
            mCheckRecipientsImageButton.isChecked = allRecipientsSelected
            updateSelectedCount()
            refreshSubmitButtonStatus()
        }

        updateContactsView()
    }

    /**
     * On API 33 and above the typed getParcelableArrayList is used; older versions read raw
     * Parcelables and drop any entry that is not an STWContact. When the extra is absent, the
     * current selection and the view model are left untouched.
     */
    private fun loadSelectedContacts(intent: Intent) {
        val selectedContacts = intent.extras?.let { extras ->
            if (Build.VERSION.SDK_INT >= 33) {
                extras.getParcelableArrayList("selected_contacts", STWContact::class.java)
            } else {
                extras.getParcelableArrayList<Parcelable>("selected_contacts")
                    ?.filterIsInstance(STWContact::class.java)
            }
        }
        when {
            selectedContacts != null -> {
                // A mutable copy is stored because the selection listener and the check button
                // later edit this list in place.
                mSelectedContactList = selectedContacts.toMutableList()
                contactListViewModel.setSelectedContacts(selectedContacts)
            }
        }
    }

    /**
     * Same version split as loadSelectedContacts; an absent extra leaves mPreviousContactList as
     * it was.
     */
    private fun loadPreviousContacts(intent: Intent) {
        val previousContacts = intent.extras?.let { extras ->
            if (Build.VERSION.SDK_INT >= 33) {
                extras.getParcelableArrayList("previous_contacts", STWContact::class.java)
            } else {
                extras.getParcelableArrayList<Parcelable>("previous_contacts")
                    ?.filterIsInstance(STWContact::class.java)
            }
        }
        when {
            previousContacts != null -> {
                mPreviousContactList = previousContacts
            }
        }
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        STWLoggerHelper.LOGGER.d(
            Pair.create("MBGroupSelectionActivity", "onActivityResult"),
            "CONTACT",
            "requestCode = $requestCode resultCode $resultCode data = $data"
        )
        // Handles only request code 1801 with RESULT_OK and a non-null intent; every other result
        // is just logged.
        if (data != null && requestCode == 1801 && resultCode == RESULT_OK) {
            // Both lists are reset first, so an extra missing from the returned intent leaves that
            // list empty instead of stale.
            mSelectedContactList = ArrayList()
            mPreviousContactList = ArrayList()
            loadSelectedContacts(data)
            loadPreviousContacts(data)
            allRecipientsSelected =
                mPreviousContactList.isNotEmpty()
            // updateContactsView recomputes allRecipientsSelected from both lists, replacing the
            // value set just above.
            updateContactsView()
        }
    }

    /**
     * Resyncs the check box, candidate list, subtitle and menu from the two lists; called at the
     * end of onCreate and after a returned result.
     */
    fun updateContactsView() {
        allRecipientsSelected = mPreviousContactList.isNotEmpty() && mSelectedContactList.containsAll(
            mPreviousContactList
        )
        mContactsAdapter.updateCandidateContactList(mPreviousContactList)
        mCheckRecipientsImageButton.isChecked = allRecipientsSelected
        updateSelectedCount()
        refreshSubmitButtonStatus()
    }

    /**
     * Example: with selection required, an empty selection disables the menu and one contact
     * enables it; without the requirement it is always enabled.
     */
    fun refreshSubmitButtonStatus() {
        STWLoggerHelper.LOGGER.d(
            Pair.create("MBGroupSelectionActivity", "refreshSubmitButtonStatus"),
            "CONTACT",
            "mSelectedContactList size ${mSelectedContactList.size}, isSelectionRequired = $isSelectionRequired"
        )
        if (isSelectionRequired) {
            mFloatingMenu.setMenuEnabled(mSelectedContactList.isNotEmpty())
        } else {
            mFloatingMenu.setMenuEnabled(true)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        STWLoggerHelper.LOGGER.d(
            Pair.create("MBGroupSelectionActivity", "onCreateOptionsMenu"),
            "CONTACT",
            "onCreateOptionsMenu"
        )
        menuInflater.inflate(R.menu.menu_contact, menu)
        val searchItem: MenuItem = menu.findItem(R.id.action_bar_invite_anyone)
        val cancelAction: MenuItem = menu.findItem(R.id.action_bar_cancel)
        // Both the invite and cancel entries of the shared menu are hidden on this screen.
        cancelAction.isVisible = false
        searchItem.isVisible = false
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val searchItem: MenuItem = menu.findItem(R.id.search_contact_menu_item)
        // Re-evaluated whenever invalidateOptionsMenu is called, so the search icon hides while
        // the search view is open and returns after cancelSearch.
        searchItem.isVisible = !(mSearchContactView.visibility == View.VISIBLE)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The base result is ignored and true is always returned, marking the item as handled.
        super.onOptionsItemSelected(item)
        if (item.itemId == R.id.search_contact_menu_item) {
            if (mSearchContactView.visibility == View.VISIBLE) {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("MBGroupSelectionActivity", "displaySearchView"),
                    "CONTACT",
                    "searchView is visible"
                )
            } else {
                // The flow block runs only when the coroutine below starts collecting. It opens
                // the search view, enables the back callback so Back closes the search, and hides
                // the up arrow.
                val searchFlow = flow<String> {
                    registerSearchViewListener()
                    mSearchContactView.openSearch()
                    mBackPressCallback.isEnabled = true
                    invalidateOptionsMenu()
                    supportActionBar!!.setDisplayHomeAsUpEnabled(false)
                }
                lifecycleScope.launch {
                    searchFlow.collect {
                        cancelSearch()
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("MBGroupSelectionActivity", "registerSearchViewListener"),
                            "CONTACT",
                            "search action"
                        )
                        searchText = it

                        mSearchContactView.setSearchKeyword(searchText)
                    }
                }
            }
        }
        return true
    }

    private fun registerSearchViewListener() {
        mSearchContactView.setSearchListener(object : SearchViewListener {
            override fun onSearchBackPressed() {
                cancelSearch()
            }

            // cancelSearch hides the view itself, so the hide callback has nothing left to do.
            override fun onViewHidden() {
            }

            // Every text change is sent to the view model, and its current zone data replaces the
            // adapter's search results.
            override fun onTextSearchChanged(query: String) {
                contactListViewModel.searchContacts(
                    query
                ) {
                    mContactsAdapter.updateSearchResults(listOfContacts = it.currentZoneData)
                }
            }
        })
    }

    /**
     * Undoes what opening the search set up. Disabling the back callback makes the next Back press
     * leave the screen again.
     */
    internal fun cancelSearch() {
        searchText = null
        mSearchContactView.hideSearch()
        mBackPressCallback.isEnabled = false
        invalidateOptionsMenu()
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        mContactsAdapter.updateSearchResults(null)
    }

    override fun onPrimaryAction() {
        STWLoggerHelper.LOGGER.i(Pair.create("MBGroupSelectionActivity", "onClickDone"), "CONTACT", "Done button clicked")
        CommonUtil.hideKeyboard(this)
        // Reuses the launch intent when there is one, so its original extras return to the caller
        // alongside the two lists, which replace any same-named extras.
        val selectedContactIntent: Intent = intent ?: Intent()
        val extras = Bundle().apply {
            // Both lists are copied into ArrayLists because putParcelableArrayList needs that
            // type.
            putParcelableArrayList(
                "selected_contacts",
                ArrayList(mSelectedContactList)
            )
            putParcelableArrayList(
                "previous_contacts",
                ArrayList(mPreviousContactList)
            )
        }
        selectedContactIntent.putExtras(extras)
        setResult(RESULT_OK, selectedContactIntent)
        finish()
    }

    /**
     * The adapter passes its full checked list, so the selection is cleared and refilled rather
     * than changed item by item.
     */
    private val mContactListItemSelectionListener = object : ItemSelectionModelListener {
        override fun onSelectionChanged(checkedPositions: List<STWContact>) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("MBGroupSelectionActivity", "onSelectionChanged"),
                "CONTACT",
                "Selected List"
            )
            mSelectedContactList.clear()
            mSelectedContactList.addAll(checkedPositions)
            updateSelectedCount()
            refreshSubmitButtonStatus()
        }
    }

    internal fun updateSelectedCount() {
        // The count is simply the list size, 0 when empty. Example: 3 contacts gives the
        // form_contacts plural for 3 as the subtitle, while 0 clears it.
        val selectedCount = if (mSelectedContactList.isNotEmpty()) mSelectedContactList.size else 0
        STWLoggerHelper.LOGGER.d(
            Pair.create("MBGroupSelectionActivity", "setSelectedCount"),
            "CONTACT",
            "Count of contact item selected : $selectedCount"
        )
        if (selectedCount == 0) {
            mToolBar.setSubtitle(null)
        } else {
            val selectedCountMessage =
                resources.getQuantityString(R.plurals.form_contacts, selectedCount, selectedCount)
            mToolBar.setSubtitle(selectedCountMessage)
        }
    }

    /**
     * Enabled only while the search view is open; it closes the search instead of leaving the
     * screen.
     */
    internal val mBackPressCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            STWLoggerHelper.LOGGER.d(
                Pair.create("MBGroupSelectionActivity", "displaySearchView"),
                "CONTACT",
                "return to previous screen back key pressed"
            )
            cancelSearch()
        }
    }

    private val checkRecipientsButtonListener = OnClickListener {
        STWLoggerHelper.LOGGER.i(
            Pair.create("MBGroupSelectionActivity", "mBackPressCallback"),
            "CONTACT", "check recipients button clicked"
        )
        // Toggles the flag first, and the branch below acts on the new value.
        allRecipientsSelected = !allRecipientsSelected
        if (allRecipientsSelected) {
            // Adds each previous contact not already selected, using equals, so none are
            // duplicated. Example: previous [A, B] and selected [B, C] gives [B, C, A].
            mPreviousContactList.forEach {
                if (!mSelectedContactList.contains(it)) {
                    mSelectedContactList.add(it)
                }
            }

            mContactsAdapter.updateCandidateContactList(mPreviousContactList)
        } else {
            // On untick only the adapter is told; mSelectedContactList is not edited in this
            // branch.
            mContactsAdapter.removePreviousContactFromCurrentSelection(mPreviousContactList)
        }
        mCheckRecipientsImageButton.isChecked = allRecipientsSelected
        updateSelectedCount()
        refreshSubmitButtonStatus()
    }

    private val mDisplayPreviousRecipientsListener = OnClickListenerDisplayPreviousRecipientsList()

    /**
     * Shows the previous recipients in the adapter and hides the row that offered them, without
     * changing the selection.
     */
    private inner class OnClickListenerDisplayPreviousRecipientsList(
    ) : OnClickListener {

        override fun onClick(v: View?) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("MBGroupSelectionActivity", "onClickListener"),
                "CONTACT",
                "onClickListener"
            )
            mContactsAdapter.updateCandidateContactList(mPreviousContactList)
            mSelectPreviousRecipient.visibility = View.GONE
        }
    }

    /**
     * The other floating-menu actions have no behaviour on this screen.
     */
    override fun onSecondaryAction() {
    }

    override fun onTertiaryAction() {
    }

    override fun onQuaternaryAction() {
    }

    override fun getActivityType(): Int {
        return 77
    }

    public override fun onMainEventReceived(mainEvent: MainEvent) {
    }

    companion object {
        // The group selection started with no selection flag set.
        const val NO_FLAGS = 0
    }
}
