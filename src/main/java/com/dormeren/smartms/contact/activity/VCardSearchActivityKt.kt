/*
 * Runs a contact search screen whose outcome is one contact handed back to the caller. initView
 * builds the two directory lists and tab bar, and initEvent resets the view model's query, filter
 * and pages. initObservers then mirrors the view model's state flows into the tab switcher, the
 * lists and the empty-state view. A tap in either directory list clears the search and finishes
 * with that contact under ContactsActivityKt.CONTACT_SELECTED. The adapter callback instead opens
 * the detail screen, and an OK result from it is passed through unchanged. Tab clicks go to the
 * view model and come back as update events, which swap the contacts container for the directory
 * layout.
 */
package com.dormeren.smartms.contact.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import app.contact.ui2.ContactGroupsHolder
import app.contact.ui2.ContactPagingAdapter
import app.category.RoomCoroutineHelper
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import app.contact.ui.BaseSelectContactActivity
import selectcontact.DirectorySearchPage
import selectcontact.FavoriteListState
import selectcontact.SearchState
import selectcontact.SearchStateInterface
import selectcontact.SelectContactUpdateEvent
import app.util.PermissionUtil
import androidx.activity.viewModels
import com.dormeren.smartms.contact.viewModel.VCardSearchViewModel

open class VCardSearchActivityKt : BaseSelectContactActivity() {
    /**
     * Assigned in initView; the selection and search-page collectors write to these adapters, so
     * reading them before initView has run throws UninitializedPropertyAccessException.
     */
    lateinit var mContactDirectoryAdapter: ContactPagingAdapter
    lateinit var mFavoriteContactDirectoryAdapter: ContactGroupsHolder
    /** The directory search of this screen (its states: search, side tab, count, pages, favourites, tab events). */
    override val viewModel: VCardSearchViewModel by viewModels()
    /**
     * Opens the contact's card (VCardContactDetailsActivityKt, send mode) for request 1794; its
     * "contact_item" result is handed back in onActivityResult.
     */
    private val viewSwitchListener: (Any?) -> Unit = {
        startActivityForResult(Intent(this, VCardContactDetailsActivityKt::class.java)
            .putExtra("system_contact", it as STWContact).putExtra("mode", 1), 1794)
    }
    /**
     * Clears the search both in the view model and in the search view, then finishes with the
     * tapped item as the result; an item that is not an STWContact fails the cast with
     * ClassCastException.
     */
    private val contactSelectionListener: (Any?) -> Unit = {
        cancelSearch()
        viewModel.setSearchQuery("")
        mBinding.searchView.setSearchKeyword("")
        setResult(Activity.RESULT_OK, Intent().apply {
            putExtra(ContactsActivityKt.CONTACT_SELECTED, it as STWContact)
        })
        finish()
    }

    final override fun getActivityType(): Int = 42

    final override fun initResolver() {
    }

    final override fun initObservers() {
        // Any non-null state other than Success moves the tab bar back to tab 0; null and Success
        // leave the current tab alone.
        RoomCoroutineHelper.collectStateFlowOnLifecycle(this, viewModel.searchState.asStateFlow()) {
            STWLoggerHelper.LOGGER.i(Pair.create("VCardSearch", "initObservers"), "CONTACT", "search state $it")

            if (it == null || it is SearchState.Success)
                return@collectStateFlowOnLifecycle
            mBinding.contactsInclude.switchView.switchToTab(0)
        }

        RoomCoroutineHelper.collectStateFlowOnLifecycle(this, viewModel.sideTabState.asStateFlow()) {
            STWLoggerHelper.LOGGER.i(Pair.create("VCardSearch", "initObservers"), "CONTACT", "side tab state $it")

            mBinding.contactsInclude.switchView.apply {
                // A hidden label and a null count both clear the right tab's number; a count of 12
                // shows "12".
                if (!it.showTabLabel) {
                    setRightTabNum(null)
                    return@collectStateFlowOnLifecycle
                }
                if (it.contactCount == null)
                    setRightTabNum(null)
                else
                    setRightTabNum(it.contactCount.toString())
            }
        }

        RoomCoroutineHelper.collectStateFlowOnLifecycle(this, viewModel.selectedContacts) { items ->
            STWLoggerHelper.LOGGER.i(Pair.create("VCardSearch", "initObservers"), "CONTACT", "contact selection with size ${items.size}")
            // Only an empty selection reaches the adapter, clearing its check marks; a non-empty
            // selection is only logged.
            if (items.isEmpty())
                mContactDirectoryAdapter.cancelSelected()
        }

        // The company contacts (left tab) of the query, favourites apart, as ContactSelectedActivity shows them.
        RoomCoroutineHelper.collectStateFlowOnLifecycle(this, viewModel.companyContacts) { list ->
            mCompanyContactAdapterKt.submitList(list.filterNot { it.isFavorite }, list.filter { it.isFavorite })
        }

        RoomCoroutineHelper.collectStateFlowOnLifecycle(this, viewModel.contactCountState.asStateFlow()) {
            STWLoggerHelper.LOGGER.i(Pair.create("VCardSearch", "initObservers"), "CONTACT", "Contact count state $it")
        }

        RoomCoroutineHelper.collectStateFlowOnLifecycle(this, viewModel.searchPageState.asStateFlow()) {
            STWLoggerHelper.LOGGER.i(Pair.create("VCardSearch", "initObservers"), "CONTACT", "${it.first} state $it")

            // States other than Success are ignored, so the lists keep the last pages they
            // received.
            if (it !is SearchStateInterface.Success)
                return@collectStateFlowOnLifecycle

            // NORMAL_CONTACTS pages fill the plain directory list and every other page goes to the
            // favourite holder; a null page becomes an empty list, which clears the list.
            if (it.first == DirectorySearchPage.NORMAL_CONTACTS) {
                mContactDirectoryAdapter.setDataList(it.second ?: listOf())
            } else {
                mFavoriteContactDirectoryAdapter.setFavorites(it.second ?: listOf())
            }
        }

        RoomCoroutineHelper.collectStateFlowOnLifecycle(this, viewModel.favoritesState.asStateFlow()) {
            STWLoggerHelper.LOGGER.i(Pair.create("VCardSearch", "initObservers"), "CONTACT", "${it.first} state $it")

            // Both empty cases show the empty-state view and Success hides it.
            when (it.second) {
                is FavoriteListState.Empty -> {
                    mBinding.contactsInclude.emptyStateView.visibility = View.VISIBLE
                }
                is FavoriteListState.EmptySearch -> {
                    mBinding.contactsInclude.emptyStateView.visibility = View.VISIBLE
                }
                is FavoriteListState.Success -> {
                    mBinding.contactsInclude.emptyStateView.visibility = View.GONE
                }
            }
        }

        lifecycleScope.launch {
            // Collected while the screen is at least CREATED; if updateEvent is null nothing is
            // collected. Event types other than the two tab clicks are ignored.
            viewModel.updateEvent?.flowWithLifecycle(lifecycle, Lifecycle.State.CREATED)?.collect { event: SelectContactUpdateEvent? ->
                if (event == null) {
                    return@collect
                }
                when (event.type) {
                    SelectContactUpdateEvent.SINGLE_RIGHT_TAB_CLICK -> {
                        showDirectoryTab()
                        // The directory tab hides the filter and the contacts tab shows it again.
                        viewModel.setFilterHidden(true)
                    }
                    SelectContactUpdateEvent.SINGLE_LEFT_TAB_CLICK -> {
                        showContactsTab()
                        viewModel.setFilterHidden(false)
                    }
                }
            }
        }
    }

    final override fun initView() {
        // Both lists share contactSelectionListener, so a tap in either one ends the screen with
        // that contact.
        mContactDirectoryAdapter = ContactPagingAdapter(this,
            null, onSelectClick = contactSelectionListener)
        mBinding.contactsInclude.directoryList.apply {
            adapter = mContactDirectoryAdapter
            setHasFixedSize(true)
            setHideScrollbar(true)
            layoutManager = LinearLayoutManager(this@VCardSearchActivityKt)
        }
        mFavoriteContactDirectoryAdapter = ContactGroupsHolder(this@VCardSearchActivityKt,
            null, onSelectClick = contactSelectionListener)
        mBinding.contactsInclude.favoriteDirectoryList.apply {
            adapter = mFavoriteContactDirectoryAdapter
            setHasFixedSize(true)
            setHideScrollbar(true)
            layoutManager = LinearLayoutManager(this@VCardSearchActivityKt)
        }
        setSupportActionBar(mBinding.toolbar)
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setTitle(R.string.title_action_search_contact)
        }
        mBinding.searchView.hideSearch()
        // The right tab is labelled as the directory and the centre tab as favourites; both counts
        // start empty and tab 0 starts selected.
        mBinding.contactsInclude.switchView.apply {
            setRightText(R.string.tab_contacts_directory_title)
            setCenterText(R.string.tab_favorite_title)
            setRightTabNum(null)
            setCenterTabNum( null)
            switchToTab(0)
        }
        mBinding.contactsInclude.emptyStateView.visibility = View.GONE
        displaySearchView()

        updateSelectedCount(0)
    }

    final override fun initEvent() {
        // Clears the filter, query and search filter before reset, so the view model starts
        // without a query or filter.
        viewModel.setFilterHidden(false)
        viewModel.setSearchQuery("")
        viewModel.setSearchFilter(null)

        viewModel.reset()
        mBinding.toolbar.setNavigationOnClickListener { onBackPressed() }
        // Tab taps go to the view model, which answers with the SINGLE_*_TAB_CLICK events handled
        // in initObservers.
        mBinding.contactsInclude.switchView.onSwitchViewSelected = { viewModel.onTabSelected(it) }
    }

    /**
     * The right (directory) tab: the directory and favourite directory lists replace the contact
     * lists, as the sibling VoipSearchActivityKt.showContactDirectories shows them.
     */
    private fun showDirectoryTab() {
        mBinding.contactsInclude.contactsContainer.visibility = View.GONE
        mBinding.contactsInclude.directoryLayout.visibility = View.VISIBLE
        mBinding.contactsInclude.directoryList.visibility = View.VISIBLE
        mBinding.contactsInclude.favoriteDirectoryList.visibility = View.VISIBLE
    }

    /** The left tab: the contact lists come back in place of the directory lists. */
    private fun showContactsTab() {
        mBinding.contactsInclude.directoryLayout.visibility = View.GONE
        mBinding.contactsInclude.contactsContainer.visibility = View.VISIBLE
    }

    final override fun getAdapterCallback(): (Any?) -> Unit
        = viewSwitchListener
    final override fun isFilterHidden(): Boolean
        = false

    final override fun prepareSelector() {
    }

    final override fun loadContacts() {
        viewModel.initContactPagedList()
    }

    final override fun searchContacts(content: String) {
        viewModel.setSearchQuery(content)
    }

    final override fun sidePaddingViews(): List<ViewGroup> {
        return listOf(
            mBinding.toolbar,
            mBinding.contactsInclude.switchView
        )
    }

    public final override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Acts only on an OK result with data for request 1794. The caller then receives the
        // detail screen's intent, not a CONTACT_SELECTED extra. A cancelled result or one without
        // data keeps this screen open.
        if (data != null) {
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == 1794) {
                    setResult(resultCode, data)
                    finish()
                }
            }
        }
    }

    final override fun onResume() {
        super.onResume()
        STWLoggerHelper.LOGGER.i(Pair.create("VCardSearchActivityKt", "onResume"), "CONTACT", "VCardSearchActivityKt is resumed")
        // Passes the current READ_CONTACTS grant on every resume, so a permission changed while
        // the screen was away is seen on return.
        viewModel.onResume(
            PermissionUtil.hasPermission(this, Manifest.permission.READ_CONTACTS)
        )
    }

    final override fun cancelSearch() {
        // Besides the base cancel, this drops the view model's results and resets the selected
        // count to 0; contactSelectionListener also calls it before finishing.
        super.cancelSearch()
        viewModel.clearResults()
        updateSelectedCount(0)
    }
    companion object {

        private const val defaultTab = 0
    }
}
