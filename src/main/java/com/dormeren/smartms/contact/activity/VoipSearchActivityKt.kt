/*
 * Lets the user pick contacts for a call action and then carries that action out. initResolver
 * reads the intent extras into selectMode, showDirectoryTab, sessionId and useSectionedList.
 * initView, initObservers, initEvent and onResume then use those fields to decide which buttons,
 * tabs and view-model flows are active. If those overrides ran before initResolver, they would see
 * the defaults: mode 0, no directory tab and a paged list. Clicks and bottom-bar buttons go
 * through the numbered VoipSearchCallbacks and VoipSearchClickHandlers. A confirmed selection ends
 * in handleSelectedContactAction, which switches on selectMode to start a call, return a result
 * Intent, or open the video conference screen.
 */
package com.dormeren.smartms.contact.activity

import android.Manifest
import android.content.Intent
import android.util.Pair
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.teldania.TeldaNiaUIBuilder
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContactDirectory
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWExternalContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.ui.activity.VideoConferenceActivityKt
import com.dormeren.smartms.voip.util.IntentUtil
import app.util.CommonUtil
import app.util.DialogActionListener
import app.util.PermissionUtil
import app.contact.ui2.AdapterSelector
import app.contact.ui2.ContactGroupsHolder
import app.contact.ui2.ContactPagingAdapter
import ui.clicks.ContactBarSource
import app.config3.hasMobilePhone
import dialogs.DialogHelper
import kotlinx.coroutines.launch
import flow.LifecycleFlowUtil
import kotlinx.coroutines.flow.filterNotNull
import logging.LogHelper
import app.callbacks.FunctionObserver
import app.contact.ui.BaseSelectContactActivity
import app.contact.ui.CallAvailabilityLifecycleLauncher
import app.contact.ui.CallOutAvailabilityLifecycleLauncher
import app.contact.ui.ContactsListObserver
import app.contact.ui.FavoriteListCollector
import app.contact.ui.LeftTabTitleUpdater
import app.contact.ui.SmartMsContactsRefresher
import app.contact.ui.VoipContactListSubmitter
import app.contact.ui.VoipLoadingVisibilityUpdater
import app.contact.ui.VoipPendingFocusUpdater
import app.contact.ui.VoipPrearrangedContactsObserver
import app.contact.ui.VoipSearchCallbacks
import app.contact.ui.VoipSearchClickHandlers
import app.contact.ui.VoipSearchPagingCollector
import app.contact.ui.VoipSearchResultsCollector
import app.contact.ui.VoipSwitchVisibilityObserver

open class VoipSearchActivityKt : BaseSelectContactActivity() {

    /**
     * Read from the "show_directory_tab" extra. When true, initView gives the switch both a right
     * and a centre label with callback kind 8, and initObservers starts a call-availability
     * launcher instead of observing public visibility.
     */
    var showDirectoryTab = false
    /**
     * Read from the "contact_select_mode" extra, and nearly every branch in this class tests it.
     * The default 0 equals NONE, and handleSelectedContactAction does nothing for it.
     */
    @JvmField
    var selectMode = 0
    /**
     * Read from the "session_id" extra. hideScreenIfNeeded and navigateUp finish only for this
     * session, and it is also passed to the prearranged-group load and to the bottom bar.
     */
    var sessionId: String? = null
    @JvmField
    var isPrearrangedCall = false
    /**
     * A non-null, non-empty list switches on useSectionedList in initResolver. In that mode
     * initObservers loads these phones instead of the prearranged-call extras.
     */
    var customCallParticipantPhones: ArrayList<String>? = null
    /**
     * Created in initView. refreshContactLists, searchContacts and showContactDirectories read it,
     * so calling them earlier throws UninitializedPropertyAccessException.
     */
    lateinit var mContactDirectoryAdapter: ContactPagingAdapter
    lateinit var mFavoriteContactDirectoryAdapter: ContactGroupsHolder
    /**
     * Set only in mode 17, from the dialer's search extra. When it is non-empty, initEvent opens
     * the search view already filled in with this text.
     */
    var searchKeyword: String = ""
    @JvmField
    var callActionEnabled = true
    /**
     * Contacts that already count as chosen. prepareSelector seeds the selector with a copy of it.
     * Modes 4, 5, 12, 13 and 14 leave these contacts out of the invite lists they return.
     */
    var selectedContacts2: List<STWContact> = ArrayList()

    @JvmField
    val searchTabListener = VoipSearchCallbacks(this, 6)
    /**
     * Passed as onSelectClick to both directory adapters that initView creates, the paged list and
     * the favourites holder.
     */
    val contactItemListener = VoipSearchCallbacks(this, 7)

    /**
     * Returns a new lambda on each call; each one forwards to the same searchTabListener instance.
     */
    fun getSearchTabListener(): (STWContact) -> Unit = { searchTabListener(it) }

    // The company and SmartMS lists the base builds hold STWContact items: a click goes to the
    // same contact handler as the search tab (kind 6; kind 7 is the directory entries' handler).
    final override fun getAdapterCallback(): (Any?) -> Unit = { searchTabListener(it) }

    // The single-pick modes have no filter: the same modes showContactsView hides the filter
    // button for (the base's refreshFilterMode reads this).
    final override fun isFilterHidden(): Boolean =
        selectMode == 1 || selectMode == 10 || selectMode == 6 || selectMode == 7
                || selectMode == 9 || selectMode == 15 || selectMode == 17 || selectMode == 16

    /**
     * True for the same eight modes that isFilterHidden lists, and also whenever the sectioned
     * participant list is in use, whatever the mode.
     */
    fun isSelectionMode(): Boolean =
        selectMode == 17 || selectMode == 16 || selectMode == 15 || selectMode == 10
                || selectMode == 1 || selectMode == 7 || selectMode == 6 || selectMode == 9
                || useSectionedList

    /**
     * Puts the lists back to their unfiltered state. The sectioned list resubmits the stored
     * custom and favourite lists. Otherwise the search text is cleared on all three adapters and
     * the view model reloads its paged list.
     */
    fun refreshContactLists() {
        if (useSectionedList) {
            mCompanyContactAdapterKt.submitList(mCustomContactList, mCustomFavoritesContactList)
        } else {
            mCompanyContactAdapterKt.setSearchContent("")
            mSmartMSContactAdapterKt.setSearchContent("")
            mContactDirectoryAdapter.setSearchContent("")
            viewModel.refreshContactPagedList()
        }
        CommonUtil.hideKeyboard(this)
        // The selected count falls back to 0 when the selector has not been built.
        updateSelectedCount(contactListHolder?.items?.size ?: 0)
    }


    /**
     * Each resume shows the selection buttons again for the multi-pick modes. It also passes
     * whether READ_CONTACTS is granted at this moment, so the view model gets the current
     * permission state rather than the one from creation.
     */
    final override fun onResume() {
        super.onResume()
        STWLoggerHelper.LOGGER.i(
            Pair("VoipSearchActivityKt", "onResume"),
            "CONTACT",
            "onResume"
        )
        // These are the eight single-pick modes; every other mode, mode 0 included, gets the
        // selection buttons.
        if (selectMode != 17 && selectMode != 1 && selectMode != 16 && selectMode != 9
            && selectMode != 15 && selectMode != 7 && selectMode != 10 && selectMode != 6
        ) {
            mBinding.contactsInclude.contactBottomBar.showSelectionButtons()
        }
        viewModel.onResume(PermissionUtil.hasPermission(this, Manifest.permission.READ_CONTACTS))
        CommonUtil.hideKeyboard(this)

        // This UI is built again on every resume and wired to callback kind 3.
        setUiTeldaNia(TeldaNiaUIBuilder.build(this, VoipSearchCallbacks(this, 3)))
    }

    /**
     * The base handling runs first. This screen then closes itself only in mode 9, and only when
     * the given session is the one it was opened for. A null sessionId never equals the non-null
     * argument, so it stays open in that case.
     */
    final override fun hideScreenIfNeeded(sessionId: String) {
        super.hideScreenIfNeeded(sessionId)
        if (selectMode == 9) {
            STWLoggerHelper.LOGGER.d(
                Pair("VoipSearchActivityKt", "hideScreenIfNeeded"),
                "CONTACT",
                "This screen opened to chose user to transfer call to and since the call put on hold so we need to close this screen"
            )
            if (sessionId == this.sessionId) {
                finish()
            }
        }
    }

    /**
     * Builds the shared selector that the list adapters receive. Multi-select is on for modes 2,
     * 3, 4, 5, 8, 11, 12, 13 and 14; all other modes, 0 included, pick one contact. Count changes
     * go to callback kind 0, and kind 5 decides whether a contact may be selected; its result is
     * cast to Boolean.
     */
    final override fun prepareSelector() {
        contactListHolder = AdapterSelector(
            false,
            selectedContacts2.toMutableList(),
            isSelection = when (selectMode) {
                2, 4, 3, 5, 8, 11, 12, 13, 14 -> true
                else -> false
            },
            onCountChanged = { VoipSearchCallbacks(this, 0)(it) },
            selectionFilter = { VoipSearchCallbacks(this, 5)(it) as Boolean }
        )
    }

    /**
     * Mode 9 loads nothing here. Modes 8 and 12 skip only the prearranged-group load. Every other
     * mode loads using the prearranged-call flag, the phone and group-id extras, and sessionId.
     */
    final override fun loadContacts() {
        if (selectMode == 9) {
            return
        }

        if (selectMode != 8 && selectMode != 12) {
            viewModel.loadContactsInPrearrangedGroups(
                isPrearrangedCall,
                this,
                intent.extras?.getStringArrayList("data_single_contact_phones"),
                sessionId,
                intent.extras?.getStringArrayList("DATA_GROUP_CONTACT_IDS")
            )
        }
    }


    /**
     * Unlike hideScreenIfNeeded, this closes the screen for a matching session in every mode.
     */
    final override fun navigateUp(sessionId: String) {
        super.navigateUp(sessionId)
        if (sessionId == this.sessionId) {
            STWLoggerHelper.LOGGER.i(
                Pair("VoipSearchActivityKt", "navigateUp"),
                "CONTACT",
                "current session is stopped please return back from where you came: $sessionId"
            )
            finish()
        }
    }

    /**
     * Gives the same text to all three adapters and to the view-model query, so the lists and the
     * query do not drift apart.
     */
    final override fun searchContacts(content: String) {
        mCompanyContactAdapterKt.setSearchContent(content)
        mSmartMSContactAdapterKt.setSearchContent(content)
        mContactDirectoryAdapter.setSearchContent(content)
        viewModel.setSearchQuery(content)
    }

    final override fun initView() {
        // Both directory adapters share contactListHolder, so a contact selected in one counts as
        // selected in the other and in the bottom-bar count.
        mContactDirectoryAdapter =
            ContactPagingAdapter(this, contactListHolder, onSelectClick = { contactItemListener(it) })
        mBinding.contactsInclude.directoryList.apply {
            adapter = mContactDirectoryAdapter
            setHasFixedSize(true)
            setHideScrollbar(true)
            layoutManager = LinearLayoutManager(this@VoipSearchActivityKt)
        }

        mFavoriteContactDirectoryAdapter = ContactGroupsHolder(
            this,
            contactListHolder,
            onSelectClick = { contactItemListener(it) }
        )

        mBinding.contactsInclude.favoriteDirectoryList.apply {
            adapter = mFavoriteContactDirectoryAdapter
            setHasFixedSize(true)
            setHideScrollbar(true)
            layoutManager = LinearLayoutManager(this@VoipSearchActivityKt)
        }

        setSupportActionBar(mBinding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(2132018445)
        mBinding.searchView.hideSearch()

        // Multi-pick modes get the selection buttons. The eight single-pick modes hide both the
        // check button and the filter-option button instead.
        if (selectMode != 17 && selectMode != 1 && selectMode != 16 && selectMode != 9
            && selectMode != 15 && selectMode != 7 && selectMode != 10 && selectMode != 6
        ) {
            mBinding.contactsInclude.contactBottomBar.showSelectionButtons()
        } else {
            mBinding.contactsInclude.contactBottomBar.setCheckBtnVisibility(false)
            mBinding.contactsInclude.contactBottomBar.setContactFilterOptionBtnVisibility(false)
        }
        // Mode 12 is the only mode that hides the tab switch entirely.
        if (selectMode == 12) {
            mBinding.contactsInclude.switchView.visibility = View.GONE
        } else {
            mBinding.contactsInclude.switchView.visibility = View.VISIBLE
        }

        // The bottom bar is configured only when a selector exists. It receives the current
        // selection size and the current call-out permission value.
        contactListHolder?.items?.let { data ->
            mBinding.contactsInclude.contactBottomBar.configureBottomBar(
                selectMode,
                ContactBarSource.FROM_VOIP_SEARCH_ACTIVITY, isPrearrangedCall,
                data.size,
                sessionId,
                viewModel.isCallOutAllowed().value, false
            )
        }

        mBinding.contactsInclude.contactBottomBar.setMultiselectBtnVisibility(false)
        mBinding.contactsInclude.contactBottomBar.setAdvancedContactFilterEnabled(false)
        // This must come after the two bar changes above; the base's refreshFilterMode reads
        // isFilterHidden.
        refreshFilterMode()

        // With the directory tab there are two labelled tabs, and both counts are cleared. Without
        // it only the right tab is labelled, and tab changes go to callback kind 1 instead of kind
        // 8.
        if (showDirectoryTab) {
            mBinding.contactsInclude.switchView.setRightText(2132018958)
            mBinding.contactsInclude.switchView.setCenterText(2132017468)
            mBinding.contactsInclude.switchView.setRightTabNum(null)
            mBinding.contactsInclude.switchView.setCenterTabNum(null)
            mBinding.contactsInclude.switchView.onSwitchViewSelected = { VoipSearchCallbacks(this, 8)(it) }
        } else {
            mBinding.contactsInclude.switchView.setRightText(2132017468)
            mBinding.contactsInclude.switchView.setRightTabNum(null)
            mBinding.contactsInclude.switchView.onSwitchViewSelected = { VoipSearchCallbacks(this, 1)(it) }
        }
    }

    final override fun initObservers() {
        // The sectioned list loads only customCallParticipantPhones, with no prearranged flag,
        // session or group ids. It then listens to just the contact list and the prearranged
        // contacts. filterNotNull keeps null values from reaching the collectors.
        if (useSectionedList) {
            viewModel.loadContactsInPrearrangedGroups(
                false,
                this,
                customCallParticipantPhones,
                null,
                null
            )
            LifecycleFlowUtil.collectOnStart(this, viewModel.contactList.filterNotNull(), ContactsListObserver(this, null) as suspend (Any?) -> Unit)
            LifecycleFlowUtil.collectOnStart(
                this, viewModel.prearrangedContacts.filterNotNull(),
                VoipPrearrangedContactsObserver(this, null) as suspend (Any?) -> Unit
            )
        } else {
            // The paged path first observes the selection mode set in initResolver;
            // updateCompanyContactList filters by that value. It then collects the loading, focus,
            // company list, search result, update, paging, favourites and organisation-label
            // flows.
            viewModel.contactSelectionMode.observe(
                this,
                FunctionObserver(17) { VoipSearchCallbacks(this, 2)(it) }
            )
            LifecycleFlowUtil.collectOnStart(this, viewModel.isContactsLoading.filterNotNull(), VoipLoadingVisibilityUpdater(this, null) as suspend (Any?) -> Unit)
            LifecycleFlowUtil.collectOnStart(this, viewModel.pendingContent.filterNotNull(), VoipPendingFocusUpdater(this, null) as suspend (Any?) -> Unit)
            LifecycleFlowUtil.collectLatestOnStart(this, viewModel.companyContacts.filterNotNull(), VoipContactListSubmitter(this, null) as suspend (Any?) -> Unit)
            LifecycleFlowUtil.collectLatestOnStart(this, viewModel.contactList.filterNotNull()) { VoipSearchResultsCollector(this).collect(it) }
            LifecycleFlowUtil.collectLatestOnStart(this, viewModel.updateDataResults.filterNotNull(), SmartMsContactsRefresher(this, null) as suspend (Any?) -> Unit)
            LifecycleFlowUtil.collectOnStart(this, viewModel.mLiveDataToShare.filterNotNull()) { VoipSearchPagingCollector(this).collect(it) }
            LifecycleFlowUtil.collectOnStart(
                this, viewModel.mLiveDataToShareDirectory.filterNotNull()
            ) { FavoriteListCollector(this).collect(it) }
            LifecycleFlowUtil.collectOnStart(this, viewModel.organizationLabel.filterNotNull()) { LeftTabTitleUpdater(this).update(it) }

            // Without a directory tab the switch follows public visibility. With one, mode 17 uses
            // the call-out availability launcher and every other mode uses the call availability
            // launcher. Both run in lifecycleScope, which is cancelled when the activity is
            // destroyed.
            if (!showDirectoryTab) {
                LifecycleFlowUtil.collectLatestOnStart(
                    this, viewModel.isPublicVisibilityAllowed.filterNotNull(),
                    VoipSwitchVisibilityObserver(this, null) as suspend (Any?) -> Unit
                )
            } else {
                if (selectMode == 17) {
                    lifecycleScope.launch { CallOutAvailabilityLifecycleLauncher(this@VoipSearchActivityKt).launch() }
                } else {
                    lifecycleScope.launch { CallAvailabilityLifecycleLauncher(this@VoipSearchActivityKt).launch() }
                }
            }
        }
    }

    final override fun initResolver() {
        val extras = intent.extras
        // With no extras, every field keeps its default, which means mode 0 and the paged list.
        if (extras != null) {
            selectMode = extras.getInt("contact_select_mode")
            showDirectoryTab =
                extras.getBoolean("show_directory_tab")
            sessionId = extras.getString("session_id")
            val logger = STWLoggerHelper.LOGGER
            logger.i(
                Pair("VoipSearchActivityKt", "initResolver"),
                "CONTACT",
                "mSessionID = $sessionId, mSelectMode $selectMode"
            )
            isPrearrangedCall = extras.getBoolean("data_is_prearranged_call")
            logger.i(
                Pair("VoipSearchActivityKt", "initResolver"),
                "CONTACT",
                "mIsPrearrangedCall = $isPrearrangedCall"
            )

            customCallParticipantPhones =
                intent.extras?.getStringArrayList("data_voip_custom_call_participant_phones")
            // `isEmpty() == false` holds only for a list that is both non-null and non-empty. A
            // null or empty list leaves useSectionedList as it was.
            if (customCallParticipantPhones?.isEmpty() == false) {
                useSectionedList = true
            }

            when (selectMode) {
                // Selection mode 2 makes updateCompanyContactList keep only single contacts,
                // because any value other than 0 or 1 does so. Modes not listed here leave the
                // view-model selection mode unset.
                1, 6, 7, 9, 10 -> viewModel.setContactSelectionMode(2)
                // A conference (mode 3) takes several contacts or a group: its list keeps both.
                3 -> viewModel.setContactSelectionMode(0)
                17 -> searchKeyword = intent.getStringExtra("extra_dialer_search_content") ?: ""
            }
        }
    }

    final override fun getActivityType() = 44

    final override fun initEvent() {
        // In mode 17 with dialer text, the search opens already filled in and focus is cleared
        // from the field. The query is also sent to the view model. Every other case starts with
        // an empty query.
        if (searchKeyword.isNotEmpty()) {
            displaySearchView()
            mBinding.searchView.apply {
                setSearchKeyword(searchKeyword)
                searchContent.clearFocus()
            }
            viewModel.setSearchQuery(searchKeyword)
        } else {
            viewModel.setSearchQuery("")
        }

        viewModel.prearrangedError = null
        // The query list starts out marked empty in every mode except 15, 16 and 17.
        if (selectMode != 17 && selectMode != 16 && selectMode != 15) {
            viewModel.isQueryListEmpty = true
        } else {
            viewModel.isQueryListEmpty = false
        }
        // Mode 17 also prepares the directory paged list, before the contact paged list.
        if (selectMode == 17) {
            viewModel.initContactPagedDirectoryList()
        }
        viewModel.initContactPagedList()

        // The four bottom-bar buttons map in order to click-handler kinds 0 to 3.
        mBinding.contactsInclude.contactBottomBar.completeButtonClicked = {
            VoipSearchClickHandlers(this, 0)()
        }
        mBinding.contactsInclude.contactBottomBar.videoStreamingButtonClicked = {
            VoipSearchClickHandlers(this, 1)()
        }
        mBinding.contactsInclude.contactBottomBar.dialerButtonClicked = { VoipSearchClickHandlers(this, 2)() }
        mBinding.contactsInclude.contactBottomBar.searchButtonClicked = { VoipSearchClickHandlers(this, 3)() }
        mBinding.toolbar.setNavigationOnClickListener { v: View? -> onBackPressed() }

        // Mode 17 starts on tab 0 with the check button hidden. This overrides the switch
        // visibility set earlier in initView.
        if (selectMode == 17) {
            mBinding.contactsInclude.contactBottomBar.setCheckBtnVisibility(false)
            mBinding.contactsInclude.switchView.switchToTab(0)
            mBinding.contactsInclude.switchView.visibility = View.VISIBLE
            mBinding.contactsInclude.switchView.refreshViews()
            mBinding.contactsInclude.switchView.listeners()
        }
    }

    /**
     * The search state hides the company list and all three directory views. The no-result view
     * then follows the SmartMS adapter's count, and the filter button is hidden.
     */
    fun showSearchState() {
        checkContactPermission()
        mBinding.contactsInclude.contactsContainer.visibility = View.GONE

        mBinding.contactsInclude.searchContainer.visibility = View.VISIBLE
        mBinding.contactsInclude.directoryList.visibility = View.GONE
        mBinding.contactsInclude.favoriteDirectoryList.visibility = View.GONE
        mBinding.contactsInclude.directoryLayout.visibility = View.GONE
        mBinding.contactsInclude.contactBottomBar.setIsFilterVisible(false)

        updateNoResultView(mSmartMSContactAdapterKt.itemCount)
    }

    /**
     * The company list view shows the filter button only in modes where isFilterHidden is false.
     * The no-result view follows the company adapter.
     */
    fun showContactsView() {
        mBinding.contactsInclude.searchContainer.visibility = View.GONE
        mBinding.contactsInclude.contactsContainer.visibility = View.VISIBLE
        mBinding.contactsInclude.directoryList.visibility = View.GONE
        mBinding.contactsInclude.favoriteDirectoryList.visibility = View.GONE
        mBinding.contactsInclude.directoryLayout.visibility = View.GONE
        mBinding.contactsInclude.contactBottomBar.setIsFilterVisible(!isFilterHidden())
        updateNoResultView(mCompanyContactAdapterKt.itemCount)
    }

    /**
     * The remote directory tab (VoipSearchCallbacks' right-tab switch, which launches this and hides
     * the filter itself): the directory lists replace the company and search lists, and the
     * directory's paged list and favourites are (re)loaded for the current query. The no-result view
     * follows the directory list, as the two siblings above do for theirs.
     */
    fun showContactDirectories() {
        mBinding.contactsInclude.contactsContainer.visibility = View.GONE
        mBinding.contactsInclude.searchContainer.visibility = View.GONE
        mBinding.contactsInclude.directoryLayout.visibility = View.VISIBLE
        mBinding.contactsInclude.directoryList.visibility = View.VISIBLE
        mBinding.contactsInclude.favoriteDirectoryList.visibility = View.VISIBLE
        viewModel.initContactPagedDirectoryList()
        updateNoResultView(mContactDirectoryAdapter.itemCount)
    }

    /** The no-result view shows only when a typed search left the list empty, never for an empty query. */
    private fun updateNoResultView(itemCount: Int) {
        mBinding.contactsInclude.noResultView.visibility =
            if (itemCount == 0 && viewModel.searchText.value.isNotEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * The centre tab is enabled only when public contacts are visible and either call-out or
     * cellular calling is allowed. For example, visible with call-out false and cellular true
     * gives enabled.
     */
    fun updateCellularButton() {
        val callAllowed = viewModel.isCallOutAllowed().value || viewModel.isCellularCallAllowed().value
        mBinding.contactsInclude.switchView.setCenterBackground(
            2131232037,
            2131232033,
            viewModel.isPublicContactsVisibilityEnabled.value && callAllowed
        )
    }

    /**
     * Uses the same rule as updateCellularButton and differs only in the two drawables passed.
     */
    fun updateDialerButton() {
        val callAllowed = viewModel.isCallOutAllowed().value || viewModel.isCellularCallAllowed().value
        mBinding.contactsInclude.switchView.setCenterBackground(
            2131232036,
            2131232032,
            viewModel.isPublicContactsVisibilityEnabled.value && callAllowed
        )
    }

    fun updateCompanyContactList(list: List<STWContact>) {
        // selectedContacts gets the full list before any filtering.
        selectedContacts = list
        var filteredCompanyContacts = list
        // 0 keeps every contact, 1 keeps only groups, any other value only single contacts
        val selectionMode = viewModel.contactSelectionMode.value
        // A null selection mode is treated like any non-zero value, so only single contacts are
        // kept. For example, [single A (favourite), group G, single B] with mode null gives
        // favourites [A] and others [B].
        if (selectionMode == null || selectionMode != 0) {
            filteredCompanyContacts = list.filter {
                if (viewModel.contactSelectionMode.value != 1) it is STWSingleContact else it is STWGroup
            }
        }
        val size = filteredCompanyContacts.size
        val favorites =
            filteredCompanyContacts.filter { id -> id.isFavorite }
        val others = filteredCompanyContacts.filter { id -> !id.isFavorite }
        LogHelper.logValue(
            "filtered company contact list size = ",
            size,
            STWLoggerHelper.LOGGER,
            Pair("VoipSearchActivityKt", "updateCompanyContactList"),
            "CONTACT"
        )
        mCompanyContactAdapterKt.setSearchContent(viewModel.searchText.value)
        mCompanyContactAdapterKt.submitList(others, favorites)
        // The no-result view is updated only while tab 0 is shown, so it does not react to company
        // data while another tab is up.
        if (mBinding.contactsInclude.switchView.selected == 0) {
            updateNoResultView(mCompanyContactAdapterKt.itemCount)
        }
    }

    /**
     * Returns the chosen number to the call-forwarding caller. An empty list finishes with no
     * result set. Otherwise the first contact is cast to STWSingleContact, so a group here throws
     * ClassCastException.
     */
    private fun handleBackToCallForwardingSettings(contacts: List<STWContact>) {
        val logger = STWLoggerHelper.LOGGER
        if (contacts.isEmpty()) {
            logger.w(
                Pair("VoipSearchActivityKt", "handleBackToCallForwardingSettings"),
                "VOIP",
                "Empty selected phone"
            )
            finish()
        } else {
            val contact = contacts[0] as STWSingleContact
            var phoneNumber: String? = null
            val phones = viewModel.getPhones(contact)
            if (phones == null || phones.size != 0) {
                val phone = viewModel.getPhones(contact)?.get(0)
                if (phone != null) {
                    phoneNumber = phone.internationalNumber
                }
            }
            if (!phoneNumber.isNullOrEmpty()) {
                // The caller receives the number without its plus sign: "+15550100" becomes
                // "15550100".
                val number = phoneNumber.replace("+", "")
                logger.d(
                    Pair("VoipSearchActivityKt", "handleBackToCallForwardingSettings"),
                    "VOIP",
                    "Selected phone = $number"
                )
                val intent = Intent()
                intent.putExtra("voipCallForwardSettingPhoneExtra", number)
                setResult(RESULT_OK, intent)
                finish()
            } else {
                // When no number is found, this method only logs a warning. It sets no result and
                // does not finish.
                logger.w(
                    Pair("VoipSearchActivityKt", "handleBackToCallForwardingSettings"),
                    "VOIP",
                    "Empty international phone number"
                )
            }
        }
    }

    /**
     * Carries out the action for the current mode with the confirmed selection. A null or empty
     * selection is logged and ignored. The single-pick modes use only the first contact. Modes 1,
     * 6, 7, 10, 15 and 16 show a toast instead of acting when the contact is the user or when
     * hasMobilePhone is true for it.
     */
    fun handleSelectedContactAction(contacts: List<STWContact>?) {
        if (contacts.isNullOrEmpty()) {
            STWLoggerHelper.LOGGER.d(
                Pair("VoipSearchActivityKt", "handleSelectedContactAction"),
                "VOIP",
                "selected list is empty "
            )
            return
        }
        val logger = STWLoggerHelper.LOGGER
        LogHelper.logValue(
            "mSelectMode : ",
            selectMode,
            logger,
            Pair("VoipSearchActivityKt", "handleSelectedContactAction"),
            "VOIP"
        )
        CommonUtil.hideKeyboard(this)
        when (selectMode) {
            1 -> {
                val contact = contacts[0]
                if ((contact is STWSubscriber && contact.isMe(this))
                    || (contact is STWSingleContact && hasMobilePhone(contact))
                ) {
                    Toast.makeText(this, 2132017496, Toast.LENGTH_LONG)
                        .show()
                } else {
                    viewModel.startFreeCall(this, contact)
                }
            }

            // Push-to-talk is started with the whole selection, groups included.
            2 -> viewModel.startPTTCall(this, contacts)

            3 -> {
                val contact = contacts[0]
                // A conference needs more than one contact or a single group. One single contact
                // does nothing, and the screen stays open.
                if (contacts.size > 1 || (contacts.size == 1 && contact is STWGroup)) {
                    viewModel.startConferenceCall(this, contacts)
                }
            }

            4, 5 -> {
                // Both extras are put on this activity's own intent; intent and intent2 are the
                // same object. Contacts already in selectedContacts2 are left out. Each single
                // contact gives its first phone, with a subscriber's single phone wrapped in a
                // list for this. Contacts without a phone are dropped.
                val intent = intent
                val tempInviteList = mutableListOf<STWContact>()
                for (contact in contacts) {
                    if (!selectedContacts2.contains(contact)) {
                        tempInviteList.add(contact)
                    }
                }
                intent.putParcelableArrayListExtra("invitedUsersNumbers",
                    ArrayList(tempInviteList
                        .filterIsInstance<STWSingleContact>()
                        .map { currentContact ->
                            val phone =
                                when (currentContact) {
                                    is STWSubscriber -> currentContact.phone?.let { listOf(it) }
                                    is STWExternalContact -> currentContact.phones
                                    is STWContactDirectory -> currentContact.phones
                                    else -> null
                                }?.get(0)

                            phone?.let {
                                STWRecipientSingle(
                                    phone.internationalNumber,
                                    phone.fqdn
                                )
                            }
                        }
                        .filterNotNull())
                )

                val intent2 = this.intent
                val tempContactList = mutableListOf<STWContact>()
                for (contact in contacts) {
                    if (!selectedContacts2.contains(contact)) {
                        tempContactList.add(contact)
                    }
                }
                // Groups with a null groupId are dropped. The id is converted with toLong, so a
                // non-numeric id throws NumberFormatException.
                intent2.putExtra(
                    "invitedGroupsIds",
                    ArrayList(tempContactList
                        .filterIsInstance<STWGroup>()
                        .map { currentGroup ->
                            currentGroup.groupId?.let {
                                STWRecipientGroup(
                                    it.toLong(),
                                    currentGroup.displayName
                                )
                            }
                        }
                        .filterNotNull())
                )

                setResult(RESULT_OK, intent)
                finish()
            }

            // Places a cellular call to the first number from getPhonesNumbers. The screen closes
            // only when such a number exists; otherwise nothing happens.
            6 -> {
                val contact = contacts[0]
                if ((contact is STWSubscriber && contact.isMe(this))
                    || (contact is STWSingleContact && hasMobilePhone(contact))
                ) {
                    Toast.makeText(this, 2132017496, Toast.LENGTH_LONG)
                        .show()
                } else {
                    (contact as STWSingleContact).let {
                        viewModel.getPhonesNumbers(it)?.get(0)
                    }?.let {
                        IntentUtil.startCellularCall(this, it)
                        finish()
                    }
                }
            }

            7 -> {
                val contact = contacts[0]
                if ((contact is STWSubscriber && contact.isMe(this))
                    || (contact is STWSingleContact && hasMobilePhone(contact))
                ) {
                    Toast.makeText(this, 2132017496, Toast.LENGTH_LONG)
                        .show()
                } else {
                    viewModel.startVideoCall(this, contact)
                }
            }

            8 -> viewModel.startVideoStreaming(this, contacts)

            // Returns a transfer target. The external flag is always false, and the fqdn is set
            // for subscribers and external contacts but not for directory entries.
            9 -> {
                val contact = contacts[0]
                val phoneListExtra: ArrayList<String>? =
                    intent.extras?.getStringArrayList("data_single_contact_phones")
                if (contact is STWSubscriber) {
                    // A subscriber is rejected with a toast if their number equals the first phone
                    // in the "data_single_contact_phones" extra. It is also rejected if they are
                    // the user or hasMobilePhone is true for them. The comparison is
                    // case-sensitive, and two null values count as equal.
                    if (!phoneListExtra?.get(0).equals(contact.phone?.internationalNumber, false)
                        && !contact.isMe(this) && !hasMobilePhone(contact)
                    ) {
                        val phone = contact.phone
                        if (phone != null) {
                            val phoneNumber = phone.internationalNumber
                            val phoneFqdn = phone.fqdn
                            intent.putExtra(
                                "transfer_to_phone_number_result_extra",
                                phoneNumber
                            )
                            intent.putExtra("transfer_to_fqdn_result_extra", phoneFqdn)
                            intent.putExtra(
                                "transfer_to_external_result_extra", false
                            )
                            setResult(RESULT_OK, intent)
                            finish()
                        }
                    } else {
                        Toast.makeText(this, 2132017496, Toast.LENGTH_LONG)
                            .show()
                    }
                } else if (contact is STWContactDirectory) {
                    // A directory contact with an empty phone list still returns, but with a null
                    // number. With a null list nothing happens.
                    contact.phones
                        ?.let { phones ->
                            phones.firstOrNull()?.internationalNumber
                        }
                        .let { phoneNumber ->
                            if (contact.phones != null) {
                                intent.putExtra("transfer_to_phone_number_result_extra", phoneNumber)
                                intent.putExtra("transfer_to_external_result_extra", false)
                                setResult(RESULT_OK, intent)
                                finish()
                            }
                        }
                } else if (contact is STWExternalContact) {
                    contact.phones?.firstOrNull()
                        ?.let { phone ->
                            intent.putExtra(
                                "transfer_to_phone_number_result_extra",
                                phone.internationalNumber
                            )
                            intent.putExtra(
                                "transfer_to_fqdn_result_extra", phone.fqdn
                            )
                            intent.putExtra(
                                "transfer_to_external_result_extra", false
                            )
                            setResult(RESULT_OK, intent)
                            finish()
                        }
                }
            }

            10 -> {
                val contact = contacts[0]
                if ((contact is STWSubscriber && contact.isMe(this))
                    || (contact is STWSingleContact && hasMobilePhone(contact))
                ) {
                    Toast.makeText(this, 2132017496, Toast.LENGTH_LONG)
                        .show()
                } else {
                    handleBackToCallForwardingSettings(contacts)
                    finish()
                }
            }

            11 -> {
                val contact = contacts[0]
                // The title is read from the extras before the new intent shadows the name.
                val title = intent.extras?.getString("video_conference_title")
                // Uses the same rule as mode 3: several contacts or a single group open the
                // conference screen and close this one. Anything else leaves the screen open.
                if (contacts.size > 1 || (contacts.size == 1 && contact is STWGroup)) {
                    val intent = Intent(this@VoipSearchActivityKt, VideoConferenceActivityKt::class.java)
                    intent.putExtra("extra_thread_id", null as String?)
                    if (!contacts.isEmpty()) {
                        intent.putParcelableArrayListExtra(
                            "extra_contact_list",
                            contacts as ArrayList<STWContact>
                        )
                    }
                    title?.let { intent.putExtra("video_conference_title", it) }
                    startActivity(intent)
                    finish()
                }
            }

            12 -> {
                // Returns only the invited numbers, built the same way as in modes 4 and 5. Groups
                // in the selection are ignored.
                val intent = intent
                val tempInviteList = mutableListOf<STWContact>()
                for (contact in contacts) {
                    if (!selectedContacts2.contains(contact)) {
                        tempInviteList.add(contact)
                    }
                }
                intent.putParcelableArrayListExtra("invitedUsersNumbers",
                    ArrayList(tempInviteList
                        .filterIsInstance<STWSingleContact>()
                        .map { currentContact ->
                            val phone =
                                when (currentContact) {
                                    is STWSubscriber -> currentContact.phone?.let { listOf(it) }
                                    is STWExternalContact -> currentContact.phones
                                    is STWContactDirectory -> currentContact.phones
                                    else -> null
                                }?.get(0)

                            phone?.let {
                                STWRecipientSingle(
                                    phone.internationalNumber,
                                    phone.fqdn
                                )
                            }
                        }
                        .filterNotNull())
                )
                setResult(RESULT_OK, intent)
                finish()
            }

            13 -> {
                // Builds group ids and numbers as in modes 4 and 5.
                val intent = intent
                val tempContactList = mutableListOf<STWContact>()
                for (contact in contacts) {
                    if (!selectedContacts2.contains(contact)) {
                        tempContactList.add(contact)
                    }
                }
                intent.putExtra(
                    "invitedGroupsIds",
                    ArrayList(tempContactList
                        .filterIsInstance<STWGroup>()
                        .map { currentGroup ->
                            currentGroup.groupId?.let {
                                STWRecipientGroup(
                                    it.toLong(),
                                    currentGroup.displayName
                                )
                            }
                        }
                        .filterNotNull())
                )

                val intent2 = this.intent
                val tempInviteList = mutableListOf<STWContact>()
                for (contact in contacts) {
                    if (!selectedContacts2.contains(contact)) {
                        tempInviteList.add(contact)
                    }
                }
                intent2.putParcelableArrayListExtra("invitedUsersNumbers",
                    ArrayList(tempInviteList
                        .filterIsInstance<STWSingleContact>()
                        .map { currentContact ->
                            val phone =
                                when (currentContact) {
                                    is STWSubscriber -> currentContact.phone?.let { listOf(it) }
                                    is STWExternalContact -> currentContact.phones
                                    is STWContactDirectory -> currentContact.phones
                                    else -> null
                                }?.get(0)

                            phone?.let {
                                STWRecipientSingle(
                                    phone.internationalNumber,
                                    phone.fqdn
                                )
                            }
                        }
                        .filterNotNull())
                )
                // With more than one contact, a two-choice list dialog is shown. Its answer goes
                // to DialogActionListener kind 16, and this branch sets no result itself. A single
                // contact returns at once.
                if (contacts.size > 1) {
                    val items = ArrayList<String>()
                    items.add(getString(2132018137))
                    items.add(getString(2132018133))
                    DialogHelper.showListDialog(
                        this,
                        getString(2132018136),
                        items,
                        DialogActionListener(this, 16),
                        null
                    )
                } else {
                    setResult(RESULT_OK, intent)
                    finish()
                }
            }

            14 -> {
                // Returns group ids and numbers as mode 13 does, but without the dialog.
                val intent = intent
                val tempContactList = mutableListOf<STWContact>()
                for (contact in contacts) {
                    if (!selectedContacts2.contains(contact)) {
                        tempContactList.add(contact)
                    }
                }
                intent.putExtra(
                    "invitedGroupsIds",
                    ArrayList(tempContactList
                        .filterIsInstance<STWGroup>()
                        .map { currentGroup ->
                            currentGroup.groupId?.let {
                                STWRecipientGroup(
                                    it.toLong(),
                                    currentGroup.displayName
                                )
                            }
                        }
                        .filterNotNull())
                )

                val intent2 = this.intent
                val tempInviteList = mutableListOf<STWContact>()
                for (contact in contacts) {
                    if (!selectedContacts2.contains(contact)) {
                        tempInviteList.add(contact)
                    }
                }
                intent2.putParcelableArrayListExtra("invitedUsersNumbers",
                    ArrayList(tempInviteList
                        .filterIsInstance<STWSingleContact>()
                        .map { currentContact ->
                            val phone =
                                when (currentContact) {
                                    is STWSubscriber -> currentContact.phone?.let { listOf(it) }
                                    is STWExternalContact -> currentContact.phones
                                    is STWContactDirectory -> currentContact.phones
                                    else -> null
                                }?.get(0)

                            phone?.let {
                                STWRecipientSingle(
                                    phone.internationalNumber,
                                    phone.fqdn
                                )
                            }
                        }
                        .filterNotNull())
                )
                setResult(RESULT_OK, intent)
                finish()
            }

            15 -> {
                val contact = contacts[0]
                if ((contact is STWSubscriber && contact.isMe(this))
                    || (contact is STWSingleContact && hasMobilePhone(contact))
                ) {
                    Toast.makeText(this, 2132017496, Toast.LENGTH_LONG)
                        .show()
                } else {
                    logger.d(
                        Pair("VoipSearchActivityKt", "handleSelectedDirectoryContactAction"), "CONTACT",
                        "startCallout"
                    )
                    viewModel.startCallout(this, contact)
                }
            }

            // Asks for a phone only when there is a choice. Exactly one phone starts the cellular
            // call straight away; several open a phone list titled with the display name. A null
            // phone list, or a null display name when there are several phones, does nothing.
            16 -> {
                val contact = contacts[0]
                if ((contact is STWSubscriber && contact.isMe(this))
                    || (contact is STWSingleContact && hasMobilePhone(contact))
                ) {
                    Toast.makeText(this, 2132017496, Toast.LENGTH_LONG)
                        .show()
                } else {
                    logger.d(
                        Pair("VoipSearchActivityKt", "handleSelectedDirectoryContactAction"), "CONTACT",
                        "startCellularCall"
                    )
                    val phones = viewModel.getPhones(contact as STWSingleContact)
                    if (phones != null) {
                        if (phones.size == 1) {
                            viewModel.startCellularCall(this, contact)
                        } else {
                            val displayName = contact.displayName
                            if (displayName != null) {
                                viewModel.showObjectListDialog(displayName, phones)
                            }
                        }
                    }
                }
            }

            else -> {}
        }
    }

    /**
     * NONE equals the default selectMode, for which handleSelectedContactAction takes the empty
     * else branch.
     */
    companion object {
        const val NONE = 0
    }
}
