package app.contacts5

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.loader.ResultHandler
import com.dormeren.smartms.contact.activity.VoipSearchActivityKt
import kotlinx.coroutines.withContext
import android.util.Pair
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.paging.PagingData
import contact.list.FilterStateHelper
import app.contact3.ObservableStateFlow
import app.main.MainManager
import preferences.PreferenceHelper
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings
import com.dormeren.smartms.lib.core.api.contact.STWContactFilterOption
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWPhone
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContactDirectory
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.lib.template.data.SharedPreferenceStrategy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * View model for picking contacts: holds the search text, the contact filter option and the
 * directory visibility state, and reacts to headset plug events and public visibility change
 * events.
 */
open class ContactSelectViewModel() : ContactActionsViewModel() {

    companion object {
        /**
         * Preference key read in init, setDirectoryContactsEnabled and
         * initDirectoryContactsSearch; an absent key reads as false, so directory contacts start
         * disabled.
         */
        private const val DIRECTORY_ENABLED_FLAG = "DIRECTORY_CONTACTS"
        /**
         * Milliseconds. A query must stay unchanged for 1 second before a search runs, so quickly
         * typing "a", "ab", "abc" triggers a single search for "abc".
         */
        private const val SEARCH_DEBOUNCE = 1000L

        /**
         * Factory for ViewModelProvider; the view model takes no constructor arguments.
         */
        val INITIALIZER = viewModelFactory {
            initializer {
                ContactSelectViewModel()
            }
        }
    }

    /**   MutableStateFlow filterText items updated by search changes  **/
    val searchText = MutableStateFlow("")

    /**
     * Whether a search content is pending on the lists (a non-empty query, setSearchQuery); null
     * until the first query is read. The VoIP search screen's dialer mode (17) turns its call
     * action off once the dialer's content stands in the search.
     */
    val pendingContent: StateFlow<Boolean?> =
        searchText.map { it.isNotEmpty() }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /** Channel carrying the contact filter effects **/
    val effectChannel = Channel<ContactFilter>(Channel.BUFFERED)

    /** MutableStateFlow contactFilterOption item updated by filter changes **/
    private val contactFilterOption = MutableStateFlow(STWContactFilterOption())

    /**
     * Loading state property (MutableStateFlow) which handles loading state value transition between
     * true (loading) and false (not loading)
     */
    val isContactsLoading = MutableStateFlow(false)

    /** Device contacts list ObservableStateFlow property **/
    private val _deviceContacts = ObservableStateFlow(emptyList<STWSingleContact>())
    val deviceContacts = _deviceContacts

    /** Search results loading state **/
    private val isSearchResultsLoading = MutableStateFlow(false)

    /**
     * Organization label property (MutableStateFlow) which handles the dynamic label for organization
     * fetched from account settings
     */
    val organizationLabel = MutableStateFlow(
            STWAccountSettings
                    .getInstance()
                    .getOrganizationLabel(MainApplication.context)
    )

    /** Directory contacts list ObservableStateFlow property **/
    private val directoryContactList = ObservableStateFlow(emptyList<STWSingleContact>())

    /** Contact list MutableStateFlow property which defines the current list to be used in the view **/
    val contactList = MutableStateFlow(emptyList<STWContact>())

    internal val contactPagingData = MutableStateFlow(PagingData.empty<STWSingleContact>())

    /** Search result list ObservableStateFlow property which defines the search result items **/
    private val _searchResultList = ObservableStateFlow(emptyList<STWSingleContact>())
    private val searchResultList = _searchResultList

    /** Not yet organized search result list ObservableStateFlow property which defines the not yet organized search result items**/
    private val _notYetOrganizedSearchResultList = ObservableStateFlow(emptyList<STWSingleContact>())
    private val notYetOrganizedSearchResultList = _notYetOrganizedSearchResultList

    /** Public contacts visibility state property, defines the public contacts visibility state**/
    val isPublicContactsVisibilityEnabled = MutableStateFlow(false)

    /** Public contacts visibility state property, defines if public contacts visibility is allowed**/
    val isPublicVisibilityAllowed = MutableStateFlow(false)

    /** Current filter mode **/
    val filterMode = MutableLiveData(0)

    /**
     * coroutine properties for contact fetch and merge, cancelled before being relaunched
     */
    private var searchContactsJob: Job? = null
    /**
     * Each job is cancelled before it is relaunched, so at most one search and one directory fetch
     * are running at a time.
     */
    private var directoryContactsJob: Job? = null
    private var searchQueryJob: Job? = null

    init {
        STWContactApi.isPublicVisibilityEnabled(MainApplication.context)
    }

    /**
     * Kept in a property so the same lambda instance added in init can be removed in onCleared; a
     * new lambda would not match. Any headset change restarts the directory search from the stored
     * preference.
     */
    private val onHeadsetStateChanged: (Boolean) -> Unit = {
        initDirectoryContactsSearch(null)
    }

    init {
        /**
         * observing voip session events
         */
        addDisposable(
                STWCallApi.subscribeFor(
                        arrayOf(
                                "voip.session.state_stopped",
                                "voip.session.state_onhold"
                        )
                ) { }
        )

        /**
         * observing if public contact visibility is allowed
         */
        isPublicVisibilityAllowed.update {
            // True only when public visibility is both allowed and enabled;
            // observePublicContactsVisibility recomputes the same condition on each change event.
            STWContactApi.isPublicVisibilityAllowed(MainApplication.context) &&
                    STWContactApi.isPublicVisibilityEnabled(MainApplication.context)
        }

        /**
         * observing public contact visibility change
         */
        observePublicContactsVisibility()

        /**
         * configure directory contact
         */
        val isDirectoryContactsEnabled = PreferenceHelper
                .getPreferences(MainApplication.context)
                .getBoolean(DIRECTORY_ENABLED_FLAG, false)
        // Starts from the stored preference, so setDirectoryContactsEnabled acts only when the
        // computed value differs from it.
        isPublicContactsVisibilityEnabled.update { isDirectoryContactsEnabled }

        /**
         * subscribe to headset plugged event
         */
        MainManager.getInstance().headsetPlugListeners.add(onHeadsetStateChanged)

        // A null label leaves the value set at construction as it is.
        val label = STWAccountSettings
                .getInstance()
                .getOrganizationLabel(MainApplication.context)
        if (label != null) {
            organizationLabel.update { label }
        }
    }

    val isFilterApplied = MutableLiveData(false)

    /**
     * Which contacts the company list keeps (VoipSearchActivityKt.updateCompanyContactList): 0 all,
     * 1 groups only, any other value single contacts only; null until the screen sets it (the
     * single-call and transfer modes set 2). Observed by the screen to filter its list again.
     */
    val contactSelectionMode = MutableLiveData<Int>()

    fun setContactSelectionMode(mode: Int) {
        contactSelectionMode.value = mode
    }

    /** The last error of the prearranged-group load; the search screen clears it when it opens. */
    var prearrangedError: Any? = null

    /** Whether the screen opened without a query to search (every mode but the dialer searches 15-17). */
    var isQueryListEmpty: Boolean = false

    /**
     * Returns the groups of the conversation bound to the given call, or an empty list
     * when groups are excluded or contacts are given
     */
    suspend fun getConversationGroups(
            context: Context,
            contacts: ArrayList<*>?,
            callId: String?,
            excludeGroups: Boolean
    ): List<Any> {
        val groups = arrayListOf<Any>()
        // Excluded groups or caller-supplied contacts skip the lookup and give an empty list.
        if (excludeGroups || contacts != null) {
            return groups.toList()
        }
        if (callId != null) {
            val call: STWVCall? = STWCallApi.getCallWithId(callId)
            // A missing call or thread id also yields an empty list.
            val threadId = call?.threadId
            if (threadId != null) {
                val conversationGroups = STWMessagesApi.getGroupsInConversation(context, threadId.toInt())
                if (conversationGroups != null) {
                    groups.addAll(conversationGroups)
                }
            }
        }
        return groups.toList()
    }

    /**
     * Returns the contacts matching the given international phone numbers
     */
    fun getContactsByPhoneNumbers(context: Context, phoneNumbers: ArrayList<String>?): List<STWSingleContact> {
        val contacts = arrayListOf<STWSingleContact>()
        // A null list gives an empty result. Numbers with no matching contact are skipped, so the
        // result can be shorter than the input; order follows the input.
        if (phoneNumbers != null) {
            for (phoneNumber in phoneNumbers) {
                val contact = STWContactApi.getContactByInternationalPhoneNumber(context, phoneNumber)
                if (contact != null) {
                    contacts.add(contact)
                }
            }
        }
        return contacts.toList()
    }

    fun isCallOutAllowed(): StateFlow<Boolean> {
        return STWCallApi
                .getAllowedFeaturesAsFlow("call.out.voip.feature.allowed",
                        viewModelScope){}
    }

    /**
     * Differs from isCallOutAllowed only in the feature key.
     */
    fun isCellularCallAllowed(): StateFlow<Boolean> {
        return STWCallApi
                .getAllowedFeaturesAsFlow("cellular.call.voip.feature.allowed",
                        viewModelScope){}
    }

    /**
     * The event payload is ignored; the state is recomputed from the current settings.
     */
    private fun observePublicContactsVisibility() {
        this.addDisposable(
                STWContactApi.subscribeFor(
                        arrayOf(
                                "contact.feature.public.visibility.changed"
                        )
                ) { event ->
                    this.isPublicVisibilityAllowed.value =
                            STWContactApi.isPublicVisibilityAllowed(MainApplication.context) &&
                                    STWContactApi.isPublicVisibilityEnabled(MainApplication.context)
                }
        )
    }

    /**
     * Cancels the search : by clear search phrase
     */
    fun cancelSearch() {
        STWLoggerHelper.LOGGER.d(Pair.create("ContactViewModel", "cancelSearch"), "CONTACT", "Cancel search")
        // The empty query goes through the same debounced search flow as any other query.
        setSearchQuery("")
    }

    override fun onCleared() {
        super.onCleared()
        // Removes the listener added in init, so the MainManager singleton stops calling into this
        // cleared view model.
        MainManager.getInstance().headsetPlugListeners.remove(onHeadsetStateChanged)
    }

    /**
     * update directory contact search
     *
     * @param isDirectoryContactsActivated true if public contact visibility is enabled
     */
    fun setDirectoryContactsEnabled(isDirectoryContactsActivated: Boolean) {
        val preferences = PreferenceHelper.getPreferences(MainApplication.context)
        // The stored preference must also be true: passing true while the preference is false
        // still gives false.
        val isEnabled = preferences.getBoolean(DIRECTORY_ENABLED_FLAG, false) && isDirectoryContactsActivated

        // No-op when the state is unchanged, so the directory search is not restarted.
        if (isPublicContactsVisibilityEnabled.value == isEnabled) return

        // The search restarts before the new state is published.
        initDirectoryContactsSearch(isEnabled)

        isPublicContactsVisibilityEnabled.update { isEnabled }
    }

    fun searchContacts(phoneNumber: String?) {
        searchContactsJob?.cancel()
        searchContactsJob =  viewModelScope.launch(Dispatchers.IO) {
        }
    }

    /**
     * update the filter mode from the resources configuration
     */
    fun updateFilterMode(context: Context) {
        val isNewFilterEnabled = context.resources.getBoolean(
                R.bool.new_filter_enabled
        )

        if (isNewFilterEnabled)
            // 2 when the new filter resource is true, otherwise 0. onOldFilterChanged can set any
            // other value.
            filterMode.value = 2
        else
            filterMode.value = 0
        contactFilterOption.update { FilterStateHelper.getContactFilters(context) }
    }

    /**
     * handle filter configuration changes
     */
    fun setEffect(effectBuilder: () -> ContactFilter) {
        // The builder runs synchronously on the caller's thread; only the send is asynchronous.
        val effect = effectBuilder()
        viewModelScope.launch {
            // Sending from a coroutine keeps setEffect non-blocking. Send suspends only when the
            // buffered channel is full.
            effectChannel.send(effect)
        }
    }

    fun onOldFilterChanged(filter: Int) {
        STWLoggerHelper.LOGGER.d(Pair.create("ContactViewModel", "oldFilterChanged"), "CONTACT", "old filter Changed filter = $filter")
        filterMode.value = filter
    }

    /**
     * init directory contact search, falling back to the stored preference when no state is given
     */
    fun initDirectoryContactsSearch(isDirectoryContactsActivated: Boolean?) {
        // Null falls back to the stored preference, which is false when absent.
        val isActivated = isDirectoryContactsActivated ?: PreferenceHelper.getPreferences(
                MainApplication.context
        ).getBoolean(
                DIRECTORY_ENABLED_FLAG,
                false
        )
        STWLoggerHelper.LOGGER.d(Pair.create("ContactViewModel", "onInitDirectoryContactsSearch"), "CONTACT", "isDirectoryContactsActivated: $isActivated")
        // False does nothing; a running directory job is not cancelled.
        if (isActivated) {
            directoryContactsJob?.cancel()
            directoryContactsJob = viewModelScope.launch(Dispatchers.IO) {
            }
            // Each activation replaces the previous collector of searchText.
            observeSearchQuery()
        }
    }

    /**
     * marks the contacts as loading, then observes the debounced search query
     */
    @OptIn(FlowPreview::class)
    fun startContactsSearch() {
        isContactsLoading.update { true }
        // distinctUntilChanged applies after the debounce. If "ab" was searched, then typed to
        // "abc" and back to "ab" within 1 second, no new search runs.
        searchText
                .debounce(SEARCH_DEBOUNCE)
                .distinctUntilChanged()
                .onEach { query -> searchContacts(query) }
                .launchIn(viewModelScope)
    }

    /**
     * observing contacts search and get result
     */
    @OptIn(FlowPreview::class)
    fun observeSearchQuery() {
        searchQueryJob?.cancel()
        searchQueryJob = searchText
                .debounce(SEARCH_DEBOUNCE)
                .distinctUntilChanged()
                .onEach { query -> searchContacts(query) }
                .launchIn(viewModelScope)
    }

    /**
     * update contact filter from tab selection
     *
     * @param contactFilterOnlyVoIPUsers selects the default filter when true,
     * the filter on organization 2 otherwise
     */
    fun updateContactFilter(contactFilterOnlyVoIPUsers: Boolean) {
        // True restores the default option; false restricts the filter to organization 2.
        if (contactFilterOnlyVoIPUsers) {
            contactFilterOption.update { STWContactFilterOption() }
        } else {
            val option = STWContactFilterOption().apply {
                organization = 2
            }
            contactFilterOption.update { option }
        }
    }

    /**
     * update search query
     *
     * @param query search query
     */
    fun setSearchQuery(query: String) {
        // StateFlow drops a value equal to the current one, so resetting the same query emits
        // nothing.
        searchText.value = query
    }


    /**
     * Asks the screen (BaseSelectContactActivity.observeUIEffect) to let the user pick one of the
     * contact's phones; the picked number starts a cellular call.
     */
    fun showObjectListDialog(displayName: String, phones: List<STWPhone>) {
        setEffect { ShowObjectListDialog(phones.map { it.internationalNumber }, displayName) }
    }


    /**
     * The dialer's answer for call type 2 (VoipSearchCallbacks kind 4): the invited number is
     * looked up among the contacts, then the number goes back to the caller with whether it is
     * external (not a subscriber) and the screen closes (ResultHandler's dialer-result mode), on
     * the main thread.
     */
    suspend fun handleInvitedExternalNumber(
        activity: VoipSearchActivityKt,
        invitedNumber: String,
        extras: Bundle?,
        callType: Int?,
        data: Intent
    ) {
        val contact = STWContactApi.getContactByInternationalPhoneNumber(activity, invitedNumber)
        withContext(Dispatchers.Main) {
            ResultHandler(activity, extras, callType, data, invitedNumber, 1).invoke(contact)
        }
    }


    // ---- The search screen's lists (VoipSearchActivityKt): company, SmartMS, remote directory and
    // favourite directory contacts of the settled query. The decompiled pieces of this view model
    // (app/contacts5 CompanyContactsCollector, SmartMsContactsCollector, FavoriteDirectoryCollector,
    // SmartMsContactsLoader, FavoriteContactsObserver, FavoriteDirectoryContactsLoader) show the
    // loaders and what each result does; the lists carry the names the screen reads.

    /**
     * Company contacts of the query; the screens filter and show them (updateCompanyContactList).
     * The decompiled CompanyContactsCollector names it so.
     */
    val companyContacts = MutableStateFlow<List<STWContact>>(emptyList())

    /** SmartMS contacts of the query (the SmartMS list); null until the first load. */
    val updateDataResults = MutableStateFlow<List<STWContact>?>(null)

    /** The remote directory of the query, paged (the directory tab). */
    val mLiveDataToShare = MutableStateFlow(PagingData.empty<STWContactDirectory>())

    /** The favourite directory contacts (the directory tab's favourites). */
    val mLiveDataToShareDirectory = MutableStateFlow<List<STWContactDirectory>>(emptyList())

    private var contactListsJob: Job? = null
    private var directoryListsJob: Job? = null

    /**
     * The collector the SmartMS and favourite loaders feed their lists through: a list reaches
     * [block] only while calling (cellular or call-out) is allowed, PermissionGateCollector's rule;
     * a list emitted while it is not is dropped.
     */
    @Suppress("UNCHECKED_CAST")
    internal fun <T> gateFlowCollector(block: suspend (T) -> Unit): FlowCollector<T> =
        PermissionGateCollector(FlowCollector { value -> block(value as T) }, this, 0) as FlowCollector<T>

    /** A company contacts result: the loading flag drops and the list is published. */
    internal fun onCompanyContactsLoaded(list: List<STWContact>) {
        STWLoggerHelper.LOGGER.d(Pair.create("ContactViewModel", "getCompanyContactsBy"), "CONTACT", " results: ${list.size}")
        isContactsLoading.value = false
        companyContacts.value = list
        progress.value = LoadProgress.Success
    }

    /** A company contacts load that threw: the loading flag drops and the error is published. */
    internal fun onCompanyContactsFailed(error: Throwable) {
        STWLoggerHelper.LOGGER.e(Pair.create("ContactViewModel", "getCompanyContactsBy"), "CONTACT", " error: ${error.message}")
        isContactsLoading.value = false
        progress.value = LoadProgress.Error(error)
    }

    /** A SmartMS contacts result; null publishes an empty list. */
    internal fun onSmartMsContactsLoaded(list: List<STWContact>?) {
        STWLoggerHelper.LOGGER.d(Pair.create("ContactViewModel", "getSmartMsContactsBy"), "CONTACT", " results: ${list?.size}")
        updateDataResults.value = list ?: emptyList()
    }

    /** A favourite directory contacts result. */
    internal fun onFavoriteContactsLoaded(list: List<STWContactDirectory>) {
        STWLoggerHelper.LOGGER.d(Pair.create("ContactViewModel", "getFavoriteDirectoryContacts"), "CONTACT", " results size: ${list.size}")
        mLiveDataToShareDirectory.value = list
    }

    /**
     * Loads the company and SmartMS lists of every settled query (the same debounce as the
     * directory search; a newer query cancels the older one's loads). Both are read as database
     * flows, so they follow later changes; the company list uses the screen's contact filter.
     */
    @OptIn(FlowPreview::class)
    fun initContactPagedList() {
        contactListsJob?.cancel()
        contactListsJob = viewModelScope.launch(Dispatchers.IO) {
            searchText.debounce(SEARCH_DEBOUNCE).distinctUntilChanged().collectLatest { query ->
                coroutineScope {
                    isContactsLoading.value = true
                    progress.value = LoadProgress.Loading
                    launch {
                        STWContactApi.getFilteredCompanyContactsAsFlow(MainApplication.context, contactFilterOption.value, query)
                            .catch { onCompanyContactsFailed(it) }
                            .collect { onCompanyContactsLoaded(it) }
                    }
                    launch { smartMsContactsLoader(query, this@ContactSelectViewModel) }
                }
            }
        }
    }

    /**
     * Loads the directory tab: the favourite directory contacts, and the paged remote directory of
     * every settled query (FavoriteDirectoryContactsLoader publishes it in mLiveDataToShare).
     */
    @OptIn(FlowPreview::class)
    fun initContactPagedDirectoryList() {
        directoryListsJob?.cancel()
        directoryListsJob = viewModelScope.launch(Dispatchers.IO) {
            launch { favoriteContactsObserver(this@ContactSelectViewModel) }
            searchText.debounce(SEARCH_DEBOUNCE).distinctUntilChanged().collectLatest { query ->
                FavoriteDirectoryContactsLoader(query, this@ContactSelectViewModel).load()
            }
        }
    }

    /** Loads again, for the current query, whichever of the lists the screen started. */
    fun refreshContactPagedList() {
        if (contactListsJob != null) initContactPagedList()
        if (directoryListsJob != null) initContactPagedDirectoryList()
    }

    /** The user's favourite contacts matching the last favourites query (the favourites tab). */
    val favoriteContacts = MutableStateFlow<List<STWContact>>(emptyList())

    /** Whether the user has any favourite contact (unfiltered); the screens show the favourites tab by it. */
    val hasFavorites = MutableStateFlow(false)

    /**
     * Loads the favourite contacts and keeps those matching [query] with the contact pickers' search
     * rule (ContactListViewModel.filterContacts: the query at the start of a word of the name, or of
     * a subscriber's position / e-mail; an empty query keeps all).
     */
    fun loadFavoriteContacts(query: String?) {
        favoriteContactsJob?.cancel()
        favoriteContactsJob = viewModelScope.launch(Dispatchers.IO) {
            val favorites = STWContactApi.getFavoriteContacts(MainApplication.context)
            val filtered = ContactListViewModel.filterContacts(query, favorites)
            withContext(Dispatchers.Main) {
                hasFavorites.value = favorites.isNotEmpty()
                favoriteContacts.value = filtered
            }
        }
    }

    private var favoriteContactsJob: Job? = null

    /**
     * The participants already in the prearranged call the screen opened for (the contacts of the
     * given phones), which the screen preselects; set by loadContactsInPrearrangedGroups.
     */
    val prearrangedContacts = MutableStateFlow<List<STWContact>>(emptyList())

    /**
     * Builds contactList (and prearrangedContacts) for the screen: the contacts of the given phones,
     * the call's other participants, the call conversation's groups and the given groups
     * (app.contacts5.loadContactsInPrearrangedGroups), off the main thread.
     */
    fun loadContactsInPrearrangedGroups(
        async: Boolean,
        context: Context,
        phoneNumbers: ArrayList<String>?,
        callId: String?,
        groupIds: ArrayList<String>?
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            app.contacts5.loadContactsInPrearrangedGroups(async, this@ContactSelectViewModel, context, phoneNumbers, callId, groupIds)
        }
    }

    /**
     * The load state of the company list (initContactPagedList / refreshContactPagedList): Loading
     * when a query's load starts, Success when its contacts arrive, Error when the load throws;
     * Idle before the first load. The screens show their progress / empty-state views by it.
     */
    val progress = MutableStateFlow<LoadProgress>(LoadProgress.Idle)

    /**
     * Whether the screen's list takes picks; starts as true, so the list is enabled until something
     * turns it off (MBContactSelectionActivity enables / disables its rows by it).
     */
    val enabled: MutableLiveData<Boolean> = MutableLiveData(true)

    /** Turns the list's selection on or off (ContactSelectedActivity turns it on as it starts). */
    fun enableSelection(enabled: Boolean) {
        this.enabled.value = enabled
    }

    /** The contacts permission as the screen last reported it on resume. */
    private var contactPermissionGranted: Boolean? = null

    /**
     * The screen is back in front with the contacts permission granted or not: a permission newly
     * granted since the last resume reloads the lists the screen started (the SmartMS / device
     * contacts need it), as the older VoipSearchActivity reloaded on resume a load that had not
     * delivered.
     */
    fun onResume(isContactPermissionGranted: Boolean) {
        val newlyGranted = isContactPermissionGranted && contactPermissionGranted == false
        contactPermissionGranted = isContactPermissionGranted
        if (newlyGranted) refreshContactPagedList()
    }

    private var profileContactsJob: Job? = null

    /**
     * Loads the device (SmartMS) contacts matching [query] into updateDataResults: the centre tab's
     * list (VoipSearch's SWITCH_CENTER "external contacts"), which needs the contacts permission —
     * the screens call it inside their permission check. A newer call replaces the older load.
     * [filter]: the one caller passes ""; nothing shows another value, so it narrows nothing.
     */
    fun loadProfileContacts(@Suppress("UNUSED_PARAMETER") filter: String, query: String?) {
        profileContactsJob?.cancel()
        profileContactsJob = viewModelScope.launch(Dispatchers.IO) {
            smartMsContactsLoader(query.orEmpty(), this@ContactSelectViewModel)
        }
    }
}
