/*
 * Contact-picking screen that reads its options from the launching intent's extras, builds a
 * selection adapter with those limits and any preselected contacts, and feeds view-model state
 * flows into the company, favourite and device contact lists. initResolver sets the flags that
 * prepareSelector, loadContacts and finishWithSelection later read, so those flags hold their
 * defaults until it has run. Confirming, or pressing the toolbar navigation button, ends in
 * finishWithSelection, which returns the holder's items under "selected_contacts". It returns
 * RESULT_CANCELED instead when nothing is picked, or when the selection equals the starting
 * contacts, leaving out the current user. A successful invite result with request code 1842 adds
 * the invited contact and finishes the screen the same way.
 */
package com.dormeren.smartms.contact.activity

import ui.clicks.ContactBarSource
import app.contact.ui.BaseSelectContactActivity
import app.category.RoomCoroutineHelper
import app.contact.ui2.AdapterSelector
import app.databinding.BaseSelectContactBinding
import app.util.CommonUtil
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Parcelable
import android.util.Pair
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber

class ContactSelectedActivity : BaseSelectContactActivity() {

    /**
     * Set only when the extras carry both "from_external" and "external_share_media_type";
     * otherwise it keeps false and null.
     */
    internal var fromExternal: Boolean = false
    internal var externalShareMediaType: String? = null

    /**
     * Stays null unless the extras contain "callType"; it is put into the result only when
     * non-null, and only on the non-prob path.
     */
    private var callType: Int? = null
    /**
     * Contacts handed in under "current_stw_contacts"; they serve as the preselection and as the
     * baseline that finishWithSelection compares against to decide whether anything changed.
     */
    private var currentContacts: ArrayList<STWContact>? = null

    /**
     * When true, the starting list replaces the holder's items, the company list keeps only
     * subscribers with an alias, sharing is enabled on the bottom bar, and the result is always
     * RESULT_OK.
     */
    private var contactForProb: Boolean = false
    internal var canSelectMe: Boolean = false

    /**
     * Passed to the selector as singleSelection.
     */
    private var singleContactForProb: Boolean = false

    /**
     * Echoed back unchanged in the RESULT_OK data of the non-prob path.
     */
    private var needBackToMainActivity: Boolean = false

    /**
     * Stays -1 unless the extras contain "select_limit"; it is given to the selector as
     * maxSelection.
     */
    private var selectLimit: Int = -1

    /**
     * Registered as a property initializer so registration happens while the activity is being
     * constructed, as the Activity Result API requires; its callback ignores every result.
     */
    internal val activityResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { }

    /**
     * No-op callback returned by getAdapterCallback.
     */
    private val adapterCallback: (Any?) -> Unit = { }

    override fun loadContacts() {

        val extras = intent?.extras
        // From API 33 the typed getter is used; older versions read an untyped list and
        // filterIsInstance drops any entry that is not an STWContact. Either way the result is
        // copied into a new ArrayList, or stays null when the key is absent.
        currentContacts = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            extras?.getParcelableArrayList("current_stw_contacts", STWContact::class.java)
        } else {
            extras?.getParcelableArrayList<Parcelable>("current_stw_contacts")
                ?.filterIsInstance(STWContact::class.java)
        }?.let { ArrayList(it) }

        // In prob mode the items are replaced wholesale, with an empty list when nothing was
        // passed in; otherwise the contacts are appended to the existing items and also set as
        // preselected, which is null when the key was absent.
        if (contactForProb) {
            contactListHolder?.items = if (currentContacts.isNullOrEmpty()) {
                arrayListOf()
            } else {
                currentContacts!!.toMutableList<Any?>()
            }
        } else {
            contactListHolder?.let { holder ->
                currentContacts?.let {
                    holder.items.addAll(it)
                }
                holder.preselected = currentContacts
            }
        }
    }

    override fun initObservers() {

        // Every change of the selection mode rebuilds the paged list, so the mode filter in
        // updateCompanyContactList sees fresh data.
        viewModel.contactSelectionMode.observe(this) {
            viewModel.initContactPagedList()
        }

        // The filter shows only when the permission flow allows invitations; isFilterHidden
        // returns false here, so visibility follows the permission flow.
        RoomCoroutineHelper.collectStateFlowOnLifecycle(this, viewModel.isExternalUserInvitationAllowed) { allowed ->
            mBinding.contactsInclude.contactBottomBar.setIsFilterVisible(!isFilterHidden() && allowed)
        }

        // Company contacts pass through updateCompanyContactList, which filters them by mode and
        // splits them into non-favourite and favourite sections.
        RoomCoroutineHelper.collectStateFlowOnLifecycle(this, viewModel.companyContacts) { updateCompanyContactList(it) }
        RoomCoroutineHelper.collectStateFlowOnLifecycle(this, viewModel.favoriteContacts) { updateFavoriteContactList(it) }
        // The centre tab's device (SmartMS) contacts, which loadProfileContacts loads in selectionMode 2, fill the SmartMS
        // list, favourites apart, as VoipSearch's SmartMsContactsRefresher submits the same flow.
        RoomCoroutineHelper.collectStateFlowOnLifecycle(this, viewModel.updateDataResults) { list ->
            if (list != null) {
                mSmartMSContactAdapterKt.setSearchContent(viewModel.searchText.value)
                mSmartMSContactAdapterKt.submitList(list.filterNot { it.isFavorite }, list.filter { it.isFavorite })
            }
        }
        // The favourites tab is visible only while hasFavorites emits true.
        RoomCoroutineHelper.collectStateFlowOnLifecycle(this, viewModel.hasFavorites) { if (it) mBinding.contactsInclude.switchView.showRightTab() else mBinding.contactsInclude.switchView.hideRightTab() }
        RoomCoroutineHelper.collectStateFlowOnLifecycle(this, viewModel.isContactsLoading) { mBinding.contactsInclude.progressBar.visibility = if (it) View.VISIBLE else View.GONE }
        // An error shows the empty-state view, loading shows only the progress bar, and success
        // hides both.
        RoomCoroutineHelper.collectStateFlowOnLifecycle(this, viewModel.progress) { progress ->
            progress.onError { mBinding.contactsInclude.showState(isLoading = false, showError = true) }
            progress.onLoading({ mBinding.contactsInclude.showLoading() })
            progress.onSuccess { mBinding.contactsInclude.showState(isLoading = false, showError = false) }
        }
    }

    override fun initEvent() {
        // The query is cleared before the first list build, so the initial list starts unfiltered.
        viewModel.enableSelection(true)
        viewModel.setSearchQuery("")
        viewModel.initContactPagedList()

        mBinding.contactsInclude.switchView.listeners()
        mBinding.contactsInclude.switchView.refreshViews()

        mBinding.contactsInclude.contactBottomBar.completeButtonClicked = {
            finishWithSelection()
        }
        // The search button leaves search: it returns to tab 0, hides the favourites tab and its
        // count, and resets the holder's selection.
        mBinding.contactsInclude.contactBottomBar.searchButtonClicked = {
            viewModel.cancelSearch()
            mBinding.contactsInclude.switchView.switchToTab(0)
            mBinding.contactsInclude.switchView.hideRightTab()
            mBinding.contactsInclude.switchView.setRightTabNum(null)
            contactListHolder?.reset()
        }

        // Navigating back does not cancel; it returns whatever is selected, exactly as the
        // complete button does.
        mBinding.toolbar.setNavigationOnClickListener {
            updateSelectedCount(contactListHolder?.items?.size ?: 0)
            finishWithSelection()
        }

        // Each tab switch drops the preselection; tab 0 rebuilds the paged list, and any other tab
        // reloads favourites with the current search text.
        mBinding.contactsInclude.switchView.onSwitchViewSelected = { selectedTab ->
            contactListHolder?.resetPreselected()
            when (selectedTab) {
                0 -> viewModel.initContactPagedList()
                else -> viewModel.loadFavoriteContacts(viewModel.searchText.value)
            }
        }
    }

    override fun searchContacts(content: String) {
        // Only the query changes here; the lists refresh through the flows collected in
        // initObservers.
        viewModel.setSearchQuery(content)
    }

    override fun cancelSearch() {
        super.cancelSearch()
        viewModel.cancelSearch()
        // The count is taken again from the holder, because the base and view-model cancels may
        // have changed what is shown.
        updateSelectedCount(contactListHolder?.items?.size ?: 0)
    }

    fun finishWithSelection() {

        val selectedContacts = contactListHolder?.items

        // Prob path: RESULT_OK is returned even with zero items, and without callType or
        // need_back_to_main_activity.
        if (contactForProb) {
            val data = Intent()
            val selected = selectedContacts as ArrayList<out Parcelable>
            data.putParcelableArrayListExtra(
                "selected_contacts", selected
            )
            STWLoggerHelper.LOGGER.d(
                Pair.create("ContactSelectedActivityKt", "handleActionDone"),
                "CONTACT",
                "back to activity with selectedContacts size = " + selected.size
            )
            setResult(Activity.RESULT_OK, data)
            finish()
        } else {
            if (selectedContacts.isNullOrEmpty()) {
                // handle empty selection
                STWLoggerHelper.LOGGER.i(
                    Pair.create("ContactSelectedActivityKt", "handleActionDone"),
                    "CONTACT",
                    "selected list is empty"
                )
                // An empty selection cancels and passes back the launching intent as the data.
                setResult(Activity.RESULT_CANCELED, intent)
                finish()
            } else {
                // remove myself from selection

                val selectedContactsMutable: MutableList<STWContact> =
                    ArrayList(selectedContacts.filterIsInstance<STWContact>().filter { if (!canSelectMe) !(it is STWSubscriber && it.isMe(this)) else true })
                val currentContactsMutable =
                    currentContacts?.filter { if (!canSelectMe) !(it is STWSubscriber && it.isMe(this)) else true }

                // compare selection and return result depending on whether modifications are done or not
                if (currentContactsMutable != null && selectedContactsMutable.size == currentContactsMutable.size &&
                    selectedContactsMutable.containsAll(currentContactsMutable)) {
                    STWLoggerHelper.LOGGER.i(
                        Pair.create(
                            "ContactSelectedActivityKt", "handleActionDone"
                        ), "CONTACT", "No user or group is selected : set result canceled"
                    )
                    setResult(Activity.RESULT_CANCELED, intent)
                } else {
                    val data = Intent()
                    // The result carries the unfiltered selection, not selectedContactsMutable.
                    val selected = selectedContacts as ArrayList<out Parcelable>
                    data.putParcelableArrayListExtra(
                        "selected_contacts", selected
                    )
                    callType?.let {
                        data.putExtra("callType", it)
                    }
                    data.putExtra(
                        "need_back_to_main_activity", needBackToMainActivity
                    )
                    STWLoggerHelper.LOGGER.d(
                        Pair.create(
                            "ContactSelectedActivityKt", "handleActionDone"
                        ), "CONTACT", "back to activity with selectedContacts size = " + selected.size
                    )
                    setResult(Activity.RESULT_OK, data)
                }
                // Both branches finish, whether the selection changed or not.
                finish()
            }
        }
    }

    override fun initView() {

        setSupportActionBar(mBinding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_nav_arrow_back)
        // The toolbar search view is hidden; searching goes through the bottom bar's search button
        // instead.
        mBinding.searchView.hideSearch()

        mBinding.contactsInclude.switchView.setRightText(R.string.agenda_favorite)
        // The favourites tab starts with no count; updateFavoriteContactList fills it in once
        // favourites arrive.
        mBinding.contactsInclude.switchView.setRightTabNum(null)

        mBinding.contactsInclude.switchView.switchToTab(0)

        // The bottom bar is configured only when the selector already exists. isCallOutAllowed is
        // read once here, so a later change does not update canVideoCall, and sharing is offered
        // only in prob mode.
        contactListHolder?.let { holder ->
            val isCallOutAllowed = viewModel.isCallOutAllowed().value
            mBinding.contactsInclude.contactBottomBar.updateButtonVisibility(
                currentTabIndex = 0,
                source = ContactBarSource.FROM_CONTACT_SELECTED_ACTIVITY,
                isMultiCallModeActivated = false,
                selectedContactCount = holder.items.size,
                canVideoCall = isCallOutAllowed,
                canShare = contactForProb
            )
        }
        mBinding.contactsInclude.contactBottomBar.setAdvancedContactFilterEnabled(false)
        mBinding.contactsInclude.contactBottomBar.initContactFilterButton()

        updateSelectedCount(contactListHolder?.items?.size ?: 0)
    }

    override fun initResolver() {

        val intentExtras = intent?.extras
        // With no extras at all, every flag keeps its default and the selection mode is not set
        // here.
        intentExtras?.run {

            STWLoggerHelper.LOGGER.i(
                Pair.create("ContactSelectedActivityKt", "initResolver"),
                "CONTACT", "get extras"
            )

            needBackToMainActivity = getBoolean("need_back_to_main_activity", false)
            // Bundle.getInt returns 0 when the key is missing, so the mode becomes 0, which keeps
            // every company contact.
            viewModel.setContactSelectionMode(getInt("contact_select_mode"))

            if (containsKey("can_select_me")) {
                canSelectMe = getBoolean("can_select_me")
            }
            if (containsKey("contact_for_prob")) {
                contactForProb = getBoolean("contact_for_prob")
            }
            if (containsKey("single_contact_for_prob")) {
                singleContactForProb = getBoolean("single_contact_for_prob")
            }
            // Both keys must be present; a single one leaves fromExternal false.
            if (containsKey("from_external") && containsKey("external_share_media_type")) {
                fromExternal = getBoolean("from_external")
                externalShareMediaType = getString("external_share_media_type")
            }
            if (containsKey("callType")) {
                callType = getInt("callType")
            }

            if (containsKey("select_limit")) {
                selectLimit = getInt("select_limit")
            }
        }
    }

    override fun getActivityType(): Int {
        return 27
    }

    override fun onResume() {
        super.onResume()

        STWLoggerHelper.LOGGER.i(
            Pair.create("ContactSelectedActivityKt", "onResume"),
            "CONTACT", "onResume"
        )

        // Each resume reloads favourites for mode 1 or profile contacts for mode 2, after
        // checkPermissions; any other selectionMode loads nothing here.
        when (selectionMode) {
            1 -> checkPermissions {
                viewModel.loadFavoriteContacts(viewModel.searchText.value)
            }

            2 -> checkPermissions {
                viewModel.loadProfileContacts(
                    "",
                    viewModel.searchText.value
                )
            }
        }

        // The keyboard is hidden on every resume, including returns from other screens.
        CommonUtil.hideKeyboard(this)
    }

    override fun prepareSelector() {
        // The selector reads singleContactForProb, currentContacts and selectLimit, so it reflects
        // initResolver only if that ran first. loadContacts sets preselected again in non-prob
        // mode.
        contactListHolder = AdapterSelector(
            // This screen picks contacts: a tap selects.
            isSelection = true,
            singleSelection = singleContactForProb,
            preselected = currentContacts,
            maxSelection = selectLimit,
            // The count shows on the selection bar, and the check button takes a selection.
            onCountChanged = { count -> updateSelectedCount(count); mBinding.contactsInclude.contactBottomBar.setCheckContactBtnEnabled(count > 0) },
            onContactLimitReached = { count ->
                mBinding.contactsInclude.contactBottomBar.displayLimitError(count)
            }
        )
    }

    fun updateCompanyContactList(companyContactList: List<STWContact>) {

        // right tab mode: 0 shows everything, 1 keeps groups, any other value keeps single contacts
        val companyContacts = if (contactForProb) {
            // A contact that is not an STWSubscriber casts to null and is dropped, as is a
            // subscriber whose alias is null or empty. Example: [subscriber with alias, group,
            // subscriber with "" alias] keeps only the first.
            companyContactList.filter { stwContact ->
                (stwContact as? STWSubscriber)?.alias.isNullOrEmpty().not()
            }
        } else {
            if (viewModel.contactSelectionMode.value != 0) {
                companyContactList.filter {
                    if (viewModel.contactSelectionMode.value == 1) it is STWGroup else it is STWSingleContact
                }
            } else {
                companyContactList
            }
        }

        val companyContactsSize = companyContacts.size
        STWLoggerHelper.LOGGER.d(
            Pair.create(
                "ContactSelectedActivityKt", "updateCompanyContactList"
            ), "CONTACT", "filtered company contact list size = $companyContactsSize"
        )

        // partition keeps the original order within each section.
        val (favorites, nonFavorites) = companyContacts.partition { it.isFavorite }
        mCompanyContactAdapterKt.submitList(nonFavorites, favorites)
    }

    /**
     * The favourites (right) tab shows in the same list as the company contacts: the favourites
     * the view model loaded for the query fill the adapter's favourites section, and their number
     * goes on the right tab, whose label takes a count (initView sets it with no number).
     */
    fun updateFavoriteContactList(favoriteContactList: List<STWContact>) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("ContactSelectedActivityKt", "updateFavoriteContactList"),
            "CONTACT", "favorite contact list size = ${favoriteContactList.size}"
        )
        // The adapter is replaced only while the favourites tab is selected, with an empty first
        // section; on the left tab only the count changes.
        if (mBinding.contactsInclude.switchView.selected != com.dormeren.smartms.contact.view.SwitchViewKt.LEFT_TAB) mCompanyContactAdapterKt.submitList(emptyList(), favoriteContactList)
        mBinding.contactsInclude.switchView.setRightTabNum(favoriteContactList.size.toString())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        STWLoggerHelper.LOGGER.d(
            Pair.create("ContactSelectedActivityKt", "onActivityResult"),
            "CONTACT",
            "requestCode = $requestCode resultCode $resultCode data = $data"
        )

        // On a successful invite the returned "data_contact" is added to the selection. The
        // complete callback then runs finishWithSelection, so the screen closes at once; nothing
        // happens when the data has no extras.
        if (requestCode == 1842 && resultCode == Activity.RESULT_OK) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("ContactSelectedActivityKt", "onActivityResult"),
                "CONTACT",
                "guest user successfully invited"
            )
            data?.extras?.let { bundle ->
                bundle.getParcelable<STWContact>("data_contact")?.apply {
                    contactListHolder?.add(this)
                }
                mBinding.contactsInclude.contactBottomBar.completeButtonClicked?.invoke()
            }
        }
    }

    override fun getAdapterCallback(): (Any?) -> Unit = adapterCallback

    /**
     * Returning false makes the filter visibility in initObservers depend only on the invitation
     * permission flow.
     */
    override fun isFilterHidden() = false
}

/**
 * Load states of the list content (the progress collection in initObservers): while loading only
 * the list's progress bar shows (as VoipSearch's loading collector does it on the same views); when
 * the load ends the progress bar goes, and the empty-state text shows only after an error.
 */
private fun BaseSelectContactBinding.showLoading() {
    progressBar.visibility = View.VISIBLE
    emptyStateView.visibility = View.GONE
}

/**
 * Both callers in this file pass isLoading = false, so this always hides the progress bar and
 * shows the empty-state view only when showError is true.
 */
private fun BaseSelectContactBinding.showState(isLoading: Boolean, showError: Boolean) {
    progressBar.visibility = if (isLoading) View.VISIBLE else View.GONE
    emptyStateView.visibility = if (showError) View.VISIBLE else View.GONE
}
