package com.dormeren.smartms.contact.viewModel

import android.util.Pair
import androidx.lifecycle.viewModelScope
import app.contacts5.ContactListViewModel
import app.contacts5.ContactSelectViewModel
import com.dormeren.smartms.lib.core.api.contact.STWContactFilterOption
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContactDirectory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import selectcontact.DirectorySearchPage
import selectcontact.FavoriteListState
import selectcontact.SearchState
import selectcontact.SearchStateInterface
import selectcontact.SelectContactUpdateEvent

/**
 * The directory tab of VCardSearchActivityKt's directory search (the vCard attachment picker).
 * The label shows whether a search is running and, when it is, how many directory contacts match.
 */
data class SideTabState(
    val showTabLabel: Boolean,
    val contactCount: Int?,
)

/**
 * The view model of the vCard contact picker (VCardSearchActivityKt): a search of the remote
 * directory and of the favourite directory contacts for the screen's query. It is modelled on the
 * directory search of its sibling VoipSearchActivityKt (ContactSelectViewModel's
 * initContactPagedDirectoryList: the favourites flow plus the directory contacts of every settled
 * query, with the same debounce), but publishes the states this screen collects: the search state
 * (the screen goes back to its first tab unless the search succeeded), the directory tab's label
 * and count, the result pages (directory or favourites), the favourites' empty states, the tab
 * events and the selection.
 */
class VCardSearchViewModel : ContactSelectViewModel() {

    /** State of the search of the current query; null before the first search and after clearResults. */
    val searchState = MutableStateFlow<SearchState?>(null)

    /** Label of the directory tab: hidden without a query, else the number of matching directory contacts. */
    val sideTabState = MutableStateFlow(SideTabState(showTabLabel = false, contactCount = null))

    private val _selectedContacts = MutableStateFlow<List<STWContact>>(emptyList())

    /** The contacts picked on this screen; reset and clearResults empty it (the screen then unchecks its rows). */
    val selectedContacts: StateFlow<List<STWContact>> = _selectedContacts.asStateFlow()

    /** Number of directory contacts found for the current query. */
    val contactCountState = MutableStateFlow(0)

    /**
     * The last result page: NORMAL_CONTACTS pages are the directory contacts of the query, the
     * other page the favourite directory contacts that match it.
     */
    val searchPageState = MutableStateFlow<SearchStateInterface>(
        SearchStateInterface.Success(DirectorySearchPage.NORMAL_CONTACTS, emptyList())
    )

    /** The favourites list's state: none at all, none matching the query, or the matching ones. */
    val favoritesState = MutableStateFlow<kotlin.Pair<DirectorySearchPage, FavoriteListState>>(
        kotlin.Pair(DirectorySearchPage.FAVORITE_CONTACTS, FavoriteListState.Empty)
    )

    private val _updateEvent = MutableSharedFlow<SelectContactUpdateEvent?>(extraBufferCapacity = 1)

    /** Tab clicks, as events (a click is handled once, not replayed to a new collector). */
    val updateEvent = _updateEvent

    /** Whether the screen's contact filter is hidden (set by the tab events: hidden on the directory tab). */
    val isFilterHidden = MutableStateFlow(false)

    /** The contact filter the search uses; null = no filter (every directory contact). */
    val searchFilter = MutableStateFlow<STWContactFilterOption?>(null)

    private var searchJob: Job? = null

    fun setFilterHidden(hidden: Boolean) {
        isFilterHidden.value = hidden
    }

    fun setSearchFilter(filter: STWContactFilterOption?) {
        searchFilter.value = filter
    }

    /**
     * A new search session: the results and the selection are cleared, and the directory and
     * favourites searches start again for the current query (and every later settled query).
     */
    @OptIn(FlowPreview::class)
    fun reset() {
        clearResults()
        searchJob?.cancel()
        searchJob = viewModelScope.launch(Dispatchers.IO) {
            launch {
                // The favourites follow both the stored favourites and the query.
                combine(STWContactApi.favoriteDirectoryContactsAsFlow, searchText) { favorites, query ->
                    kotlin.Pair(favorites, query)
                }.collectLatest { (favorites, query) -> onFavoritesLoaded(favorites, query) }
            }
            searchText.debounce(SEARCH_DEBOUNCE).distinctUntilChanged().collectLatest { query ->
                searchDirectory(query)
            }
        }
    }

    /** One directory search: loading, then the first page of matches, or the error. */
    private suspend fun searchDirectory(query: String) {
        searchState.value = SearchState.Loading
        searchPageState.value = SearchStateInterface.Loading(DirectorySearchPage.NORMAL_CONTACTS)
        val result = STWContactApi.getDirectoryContacts(query, 0, PAGE_SIZE)
        if (result is ApiResult.Success<List<STWContactDirectory>>) {
            val contacts = result.data.orEmpty()
            STWLoggerHelper.LOGGER.d(Pair.create("VCardSearchViewModel", "searchDirectory"), "CONTACT",
                "directory results: ${contacts.size}")
            contactCountState.value = contacts.size
            sideTabState.value = SideTabState(showTabLabel = query.isNotEmpty(), contactCount = contacts.size)
            searchPageState.value = SearchStateInterface.Success(DirectorySearchPage.NORMAL_CONTACTS, contacts)
            searchState.value = SearchState.Success
        } else {
            STWLoggerHelper.LOGGER.w(Pair.create("VCardSearchViewModel", "searchDirectory"), "CONTACT",
                "directory search failed: $result")
            contactCountState.value = 0
            sideTabState.value = SideTabState(showTabLabel = false, contactCount = null)
            searchPageState.value = SearchStateInterface.Error(DirectorySearchPage.NORMAL_CONTACTS)
            searchState.value = SearchState.Error
        }
    }

    /**
     * The favourites matching the query, with the contact pickers' search rule
     * (ContactListViewModel.filterContacts).
     */
    private fun onFavoritesLoaded(favorites: List<STWContactDirectory>, query: String) {
        val matching = ContactListViewModel.filterContacts(query, favorites).filterIsInstance<STWContactDirectory>()
        val state = when {
            favorites.isEmpty() -> FavoriteListState.Empty
            matching.isEmpty() -> FavoriteListState.EmptySearch
            else -> FavoriteListState.Success(matching)
        }
        searchPageState.value = SearchStateInterface.Success(DirectorySearchPage.FAVORITE_CONTACTS, matching)
        favoritesState.value = kotlin.Pair(DirectorySearchPage.FAVORITE_CONTACTS, state)
    }

    /** A tab click of the screen's switch view: the left and the right (directory) tab are events. */
    fun onTabSelected(tab: Int) {
        when (tab) {
            0 -> _updateEvent.tryEmit(SelectContactUpdateEvent(SelectContactUpdateEvent.SINGLE_LEFT_TAB_CLICK))
            1 -> _updateEvent.tryEmit(SelectContactUpdateEvent(SelectContactUpdateEvent.SINGLE_RIGHT_TAB_CLICK))
        }
    }

    /** Empties the results, the counts and the selection (the search was cancelled). */
    fun clearResults() {
        searchState.value = null
        contactCountState.value = 0
        sideTabState.value = SideTabState(showTabLabel = false, contactCount = null)
        searchPageState.value = SearchStateInterface.Success(DirectorySearchPage.NORMAL_CONTACTS, emptyList())
        _selectedContacts.value = emptyList()
    }

    companion object {
        /** The same settle time as the sibling directory search (ContactSelectViewModel). */
        private const val SEARCH_DEBOUNCE = 1000L

        /** One page of directory contacts, as the sibling's pager (FavoriteDirectoryContactsLoader). */
        private const val PAGE_SIZE = 50
    }
}
