/*
 * Holds the state of a contact list screen and turns its UI events into contact and call API calls
 * and one-shot screen actions. Contacts arrive through updateCompanyContacts, which splits them
 * into favorite and company flows, and through the loaders started by reloadFavorites,
 * reloadDirectory and searchDirectory. Each loader keeps its own job, so a new call cancels the
 * one still running. The query flow feeds two debounced pipelines: one started in init reloads the
 * company contacts, and one started by onInitDirectoryContactsSearch searches the directory only
 * while directory contacts are activated. onEvent dispatches on the event, and most branches act
 * on selectedContacts, which the long-press, call-button and bottom-bar branches fill before
 * follow-up option events read its first entry.
 */
package app.contacts5

import app.config5.ContextAction
import android.content.Context
import android.util.Pair
import android.view.KeyEvent
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.dormeren.smartms.ui.viewmodel.BaseViewModel
import app.contact.LambdaDispatcher
import com.dormeren.smartms.lib.core.api_ktx.call.events.SessionStoppedEvent
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContactDirectory
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import app.contact3.ObservableStateFlow
import contactutils.getContactOptions
import contactutils.getContactsOptions
import events.UiEvent
import app.util.IntentUtil2.sendEmail
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import app.callstate.CallState
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import app.ixnotro.DirectoryActivationListener
import app.main.MainManager
import preferences.PreferenceHelper
import com.dormeren.smartms.lib.core.api.account.ConnectionState
import app.contact2.ContactUseCase.editContact

class ContactListViewModel3 : BaseViewModel() {

    /**
     * Cancelled and cleared in onCleared.
     */
    var searchTask: Job? = null

    val _directoryState = MutableStateFlow<Any?>(null)
    /**
     * This is the same MutableStateFlow instance as _directoryState, not a read-only view, so
     * writes through either name reach both; the other underscore pairs below work the same way.
     */
    val directoryState = _directoryState

    // The last session state event (a stopped session's reason), as ThreadViewModel keeps it.
    val _sessionUiEvents = MutableStateFlow<CallState?>(null)
    val sessionUiEvents = _sessionUiEvents

    /**
     * QueryInputUpdated writes this value. The debounced pipelines from init and
     * onInitDirectoryContactsSearch read it, and removeDirectoryContactFromFavorites repeats the
     * directory search with its current value.
     */
    val _query = MutableStateFlow("")
    val query = _query

    val isProcessing = MutableStateFlow(false)

    // Read by the fragment's refresh action: the list is reloaded while a conversation is being created.
    var isConversationInProgress = false

    // Set by the fragment before a new search or reload, so the filter options are rebuilt.
    var filterOptionsOutdated = true

    /**
     * Set to true in init before the first query load, and back to false when
     * updateCompanyContacts receives results.
     */
    val _isLoading = MutableStateFlow(false)

    val isLoading = _isLoading

    /**
     * Shared selection that most onEvent branches read. The long-press, call-button and VoIP
     * bottom-bar branches replace its contents, and later option events act on its first entry, so
     * those events rely on a selection made earlier.
     */
    val selectedContacts = ArrayList<STWContact>()

    /**
     * True only when the last updateCompanyContacts call got an empty list, with favorites and
     * other contacts counted together.
     */
    val isContactListEmpty = MutableStateFlow(false)

    /**
     * Splits the results by isFavorite and keeps their order: for [A favorite, B, C favorite], the
     * favorites become [A, C] and the company contacts become [B]. Loading ends here whether or
     * not any contact came back.
     */
    fun updateCompanyContacts(contacts: List<STWContact>) {
        STWLoggerHelper.LOGGER.i(Pair.create("ContactListViewModel", "updateCompanyContacts"), "CONTACT",
            " results size: " + contacts.size)
        _isLoading.value = false
        val (favorites, others) = contacts.partition { it.isFavorite }
        _favoriteContacts.value = favorites
        _companyContacts.value = others
        isContactListEmpty.value = contacts.isEmpty()
    }

    /**
     * Suspends until the API answers. On success it hands a message to ConversationSubmitRunner
     * and repeats the directory search with the current query so the directory list is refreshed;
     * an error is only logged.
     */
    suspend fun removeDirectoryContactFromFavorites(context: Context, directory: STWContactDirectory) {
        val result = STWContactApi.removeDirectoryContactFromFavorites(context, directory)
        when (result) {
            is ApiResult.Success -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create(
                        "ContactListViewModel", "removeDirectoryContactFromFavorites"),
                    "CONTACT", "Contact deletion success: " + result.data)
                val message = ContactSelectionError(2132018442)
                viewModelScope.launch(block = ConversationSubmitRunner(this, message, null))
                searchDirectory(query.value)
            }
            is ApiResult.Error -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("ContactListViewModel", "removeDirectoryContactFromFavorites"),
                    "CONTACT", "Contact deletion error: " + result.error)
            }
            null -> Unit
        }
    }

    /**
     * Favorites from the last updateCompanyContacts call. The FAVORITES event passes their current
     * value to the favorites selection screen.
     */
    val _favoriteContacts = ObservableStateFlow(emptyList<STWContact>())

    val favoriteContacts = _favoriteContacts

    /**
     * The non-favorite contacts from the same update.
     */
    val _companyContacts = ObservableStateFlow(emptyList<STWContact>())

    val companyContacts = _companyContacts

    val _directoryContacts = ObservableStateFlow(emptyList<STWContact>())

    val directoryContacts = _directoryContacts

    val _searchResults = MutableStateFlow<List<STWContact>>(emptyList())

    val searchResults = _searchResults

    val _selectedItem = MutableStateFlow<String?>(null)

    val selectedItem = _selectedItem

    /**
     * Stays empty unless init finds an organization label in the account settings; a null label
     * leaves it empty.
     */
    val _organizationLabel = MutableStateFlow("")

    val organizationLabel = _organizationLabel

    /**
     * Starts from the DIRECTORY_CONTACTS preference in init. DirectoryContactsToggled changes it
     * only when that preference is on.
     */
    val isDirectoryContactsActivated = MutableStateFlow(false)

    val isPublicVisibilityEnabled = MutableStateFlow(false)

    // The account connection state, kept current by ForegroundTracker.
    val _connectionState = MutableStateFlow(ConnectionState.STATE_IDLE)

    // Whether the account allows user availability, kept current by AvailabilityStateUpdater.
    val isUserAvailabilityAllowed = MutableStateFlow(false)

    val isSelectionMode = MutableStateFlow(false)

    val isRefreshing = MutableStateFlow(false)

    /**
     * Init adds this same instance to the headset listeners and onCleared removes it, so replacing
     * it would leave the registered one in place.
     */
    val directoryActivationListener = DirectoryActivationListener(this, 1)

    /**
     * A buffered channel, so a send suspends only once the default buffer is full.
     */
    val uiEvents = Channel<Any>(Channel.BUFFERED)

    /**
     * Each job field holds the latest launch of its loader. The matching reload or search method
     * cancels an active job before it starts the next one, so at most one load of each kind runs.
     */
    var reloadFavoritesJob: Job? = null

    var reloadDirectoryJob: Job? = null

    var searchDirectoryJob: Job? = null

    /**
     * Order matters for loading: _isLoading is set to true before the debounced query collector
     * starts. On a StateFlow the initial empty query is also debounced, so the first company load
     * waits one second unless the query changes first.
     */
    init {
        // Public visibility counts as enabled only when the account both allows it and has it
        // enabled. This is read once at creation.
        isPublicVisibilityEnabled.value = STWContactApi.isPublicVisibilityAllowed(MainApplication.context) && STWContactApi.isPublicVisibilityEnabled(MainApplication.context)

        // Only the public visibility change event is subscribed here. The session subscription at
        // the end of init also filters its events through a predicate.
        addDisposable(STWContactApi.subscribeFor(arrayOf("contact.feature.public.visibility.changed"), ContactEventListener2(this, 1)))
        // Both collectors run on the IO dispatcher inside viewModelScope, so they end when the
        // view model is cleared.
        viewModelScope.launch(Dispatchers.IO, block = ForegroundTracker(this, null))
        viewModelScope.launch(Dispatchers.IO) { AllowedFeaturesObserver2(this@ContactListViewModel3)(this) }
        // Read once here; DirectoryContactsToggled reads the preference again on each toggle.
        isDirectoryContactsActivated.value = PreferenceHelper.getPreferences(MainApplication.context).getBoolean("DIRECTORY_CONTACTS", false)
        MainManager.getInstance().headsetListeners.add(directoryActivationListener)

        _isLoading.value = true
        // Reload the company contacts once the query has settled
        query.debounce(1000L).distinctUntilChanged().onEach(CompanyContactsQueryLoader(this)).launchIn(viewModelScope)

        val label = STWAccountSettings.getInstance().getOrganizationLabel(MainApplication.context)
        if (label != null) {
            _organizationLabel.value = label
        }
        // Only events that are SessionStoppedEvent pass the predicate and reach the listener.
        addDisposable(STWCallApi.subscribeFor(arrayOf("voip.session.state_stopped"), { it is SessionStoppedEvent }, ContactEventListener2(this, 0)))
    }

    /**
     * Each call registers, through addDisposable, whatever subscription the API hands back. The
     * cellular variant below does the same.
     */
    fun isCallOutAllowed(): StateFlow<Boolean> {
        return STWCallApi.getAllowedFeaturesAsFlow("call.out.voip.feature.allowed", viewModelScope) { addDisposable(it) }
    }
    fun isCellularCallAllowed(): StateFlow<Boolean> {
        return STWCallApi.getAllowedFeaturesAsFlow("cellular.call.voip.feature.allowed", viewModelScope) { addDisposable(it) }
    }
    /**
     * Only a group with transmission denied is refused: the method returns false at once while the
     * error is handed to ConversationSubmitRunner asynchronously. Any other contact passes.
     */
    fun checkContactAllowed(stwContact: STWContact): Boolean {
        if (stwContact is STWGroup && stwContact.isTransmissionDenied) {
            viewModelScope.launch(block = ConversationSubmitRunner(this, ContactSelectionError(R.string.transmission_denied_for_group), null))
            return false
        }
        return true
    }

    /**
     * Removes the headset listener added in init, which was built with this view model.
     * viewModelScope jobs end on their own when the view model is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        searchTask?.cancel()
        searchTask = null
        MainManager.getInstance().headsetListeners.remove(this.directoryActivationListener)
    }

    /**
     * The allowance and search jobs of the last activated call; the list is empty while directory
     * search is off.
     */
    private var directorySearchJobs: List<Job> = emptyList()

    /**
     * Each call first cancels the collectors started by the previous call. When activated, a new
     * call-allowance collector and a new debounced directory search start on viewModelScope.
     */
    fun onInitDirectoryContactsSearch(isActivated: Boolean) {
        STWLoggerHelper.LOGGER.i(Pair.create("ContactListViewModel", "onInitDirectoryContactsSearch"), "CONTACT", "isDirectoryContactsActivated: $isActivated")
        directorySearchJobs.forEach { it.cancel() }
        directorySearchJobs = emptyList()
        if(isActivated) {
            val allowanceJob = viewModelScope.launch(Dispatchers.IO) { CallAllowanceCollector(this@ContactListViewModel3).run() }
            // This is a separate debounce on the same query, so a change triggers both the company
            // reload from init and this directory search. If "an" then "ann" are typed within a
            // second, only "ann" is searched, and an equal query that settles again is skipped.
            val debouncedQuery = query.debounce(1000L).distinctUntilChanged()
            val searchCollector = DirectorySearchCollector(this, null)
            val searchJob = debouncedQuery.onEach(searchCollector).launchIn(viewModelScope)
            directorySearchJobs = listOf(allowanceJob, searchJob)
        }
    }

    /**
     * Runs the top-level function of the same name in this package on the IO dispatcher. The
     * qualified name is needed because an unqualified call would resolve to this member and
     * recurse.
     */
    fun createOrOpenConversation(context: Context, contactList: List<STWContact>) {
        STWLoggerHelper.LOGGER.i(Pair.create("ContactListViewModel", "createOrOpenConversation"), "CONTACT",
            "Create or open conversation"
        )
        viewModelScope.launch(Dispatchers.IO) { app.contacts5.createOrOpenConversation(context, contactList) }
    }

    /**
     * Exactly one single contact opens or reuses a direct conversation. Anything else goes to
     * CreateGroupConversationTask with the application context rather than the given one; that
     * includes one group, several contacts or an empty list.
     */
    fun createConversation(context: Context, selectedContacts: ArrayList<STWContact>) {
        if (selectedContacts.size == 1 && selectedContacts[0] is STWSingleContact) {
            createOrOpenConversation(context, selectedContacts)
        } else {
            viewModelScope.launch {
                CreateGroupConversationTask(MainApplication.context, selectedContacts).run()
            }
        }
    }

    /**
     * Cancellation is cooperative, so a cancelled loader can still finish the step it is in. Only
     * the newest job is kept.
     */
    fun reloadFavorites() {
        reloadFavoritesJob?.apply {
            if (isActive) cancel(null)
            reloadFavoritesJob = null
        }
        reloadFavoritesJob = viewModelScope.launch(Dispatchers.IO) {
            FavoriteContactsLoader(this@ContactListViewModel3).loadFavoriteContacts() }
    }

    /**
     * The query is fixed when the task is created, so a later query change needs a new call.
     */
    fun searchDirectory(query: String) {
        this.searchDirectoryJob?.apply {
            if (isActive) cancel(null)
            this@ContactListViewModel3.searchDirectoryJob = null
        }
        this.searchDirectoryJob = viewModelScope.launch(Dispatchers.IO,
            block = SearchDirectoryTask(this, query, null))
    }

    /**
     * Follows the same cancel-then-launch pattern as reloadFavorites, for the directory loader.
     */
    fun reloadDirectory() {
        reloadDirectoryJob?.apply {
            if (isActive) cancel(null)
            this@ContactListViewModel3.reloadDirectoryJob = null
        }
        reloadDirectoryJob = viewModelScope.launch(Dispatchers.IO) {
            SmartMsContactsLoader2(this@ContactListViewModel3).loadSmartMsContacts() }
    }

    /**
     * With no selection, it asks the screen to choose a contact. If the first selection is not a
     * group and the conference is not forced, that contact is treated as a single contact and only
     * its first phone number is passed on, or null when it has none. Otherwise, including the
     * forced case from the filter mode, a conference starts with every selected contact.
     */
    fun handleConferenceCall(forceConference: Boolean) {
        if (selectedContacts.isEmpty()) {
            val action = SelectContactToInitiateTheCallWith(3)
            viewModelScope.launch(block = ConversationSubmitRunner(this, action, null))
        } else if (selectedContacts[0] !is STWGroup && !forceConference) {
            val phonesNumbers = getPhonesNumbers(selectedContacts[0] as STWSingleContact)
            val numbers = if (phonesNumbers != null) arrayListOf(phonesNumbers[0]) else null
            val action = SelectContactToInitiateTheCallWith(3, numbers)
            viewModelScope.launch(block = ConversationSubmitRunner(this, action, null))
        } else {
            startConferenceCall(MainApplication.context, selectedContacts)
        }
    }

    /**
     * A hardware key press (ACTION_DOWN) while the contact screen's push button is shown starts the
     * walkie-talkie call to the contacts selected for that button, as a press on it does; the
     * release and the other key codes change nothing.
     */
    fun handleActionFromHardwareButton(context: Context, mode: Int) {
        // orEmpty turns a missing button list into an empty recipient list for the call.
        if (mode == KeyEvent.ACTION_DOWN) startPTTCall(context, pushButtonContacts().orEmpty())
    }

    // Reads the contacts of the screen's push button; ContactFragment points it at the button's list.
    var pushButtonContacts: () -> List<STWContact>? = { null }

    /**
     * Typed events carry their own data. The ContactUiStateSet, FilterModeState and
     * FilterToggleState values match by equality and act on selectedContacts, and many of those
     * branches read its first entry.
     */
    fun onEvent(event: UiEvent) {
        when (event) {
            is QueryInputUpdated -> {
                // This only writes the flow; the debounced collectors react after a second of
                // quiet.
                _query.value = event.input
            }
            is OnContactItemLongPress -> {
                val context = MainApplication.context
                val contact = event.contact
                // The options include call actions. The menu is shown, and the selection replaced
                // by this contact, only when at least one option applies.
                val optionList = getContactOptions(context, contact, withCallActions = true)
                STWLoggerHelper.LOGGER.i(Pair.create("ContactListViewModel", "mActionOnDirectoryListener"), "CONTACT", "displayName = " + contact.displayName)
                if (optionList.second.isNotEmpty()) {
                    selectedContacts.clear()
                    selectedContacts.add(contact)
                    viewModelScope.launch(block = ConversationSubmitRunner(this, PrepareContactOptions(contact, false, optionList), null))
                }
            }
            // The option menu path never forces a conference; the filter mode variant further down
            // does.
            ContactUiStateSet.CONFERENCE_CALL -> {
                handleConferenceCall(false)
            }
            ContactUiStateSet.GEOLOCATION -> {
                openGeolocation(MainApplication.context, selectedContacts[0])
            }
            is OnPttCallDialogItemClicked -> {
                val contact = event.contact
                // A contact on the event overrides the selection. Without one, the call goes to
                // every selected contact.
                val recipients = if (contact != null) listOf(contact) else selectedContacts
                startPTTCall(MainApplication.context, recipients)
            }
            is VideoConferenceDialogItemClicked -> {
                startVideoConferenceWithRecipients(event.context, selectedContacts, null)
            }
            ContactUiStateSet.OPEN_CHAT -> {
                viewModelScope.launch(Dispatchers.IO, block = ContactDispatchLambda(
                    MainApplication.context, null, selectedContacts[0], this) as suspend CoroutineScope.() -> Unit)
            }
            ContactUiStateSet.COPY_CONTACT -> {
                viewModelScope.launch(block = ContactCopyLambda(
                    MainApplication.context, null, selectedContacts[0], this))
            }
            is OnContactDetailOrContactGroupDetailDialogItemClicked -> {
                val action = OpenContactDetailActivity(selectedContacts[0])
                viewModelScope.launch(block = ConversationSubmitRunner(this, action, null))
            }
            is OnEditContactDialogItemClicked -> {
                editContact(event.context, selectedContacts[0])
            }
            is OnEmailDialogItemClicked -> {
                val contact = selectedContacts[0]
                val context = event.context
                val logger = STWLoggerHelper.LOGGER
                logger.i(Pair.create("ContactUseCase", "sendEMail"), "CONTACT", "Contact mail item is pressed")
                // Only a single contact with a non-blank email opens the mail app. Groups and
                // blank addresses are only logged.
                if (contact is STWSingleContact && !contact.email.isNullOrBlank()) {
                    val email = contact.email
                    if (email != null) {
                        sendEmail(context, email)
                        logger.d(Pair.create("ContactUseCase", "sendEMail"), "CONTACT", "Start sending mail")
                    }
                    return
                }
                logger.d(Pair.create("ContactUseCase", "sendEMail"), "CONTACT", "contact email not found")
            }
            is OnNewConversationDialogItemClicked -> {
                val context = event.context
                val contacts = event.contacts
                // The current user is never part of the new conversation
                if (contacts != null) {
                    createConversation(context, contacts.filterNotTo(ArrayList()) { it is STWSubscriber && it.isMe(context) })
                } else {
                    createConversation(context, selectedContacts.filterNotTo(ArrayList()) { it is STWSubscriber && it.isMe(context) })
                }
            }
            is OnContactDetailClicked -> {
                val action = OpenContactDetailActivity(selectedContacts[0])
                viewModelScope.launch(block = ConversationSubmitRunner(this, action, null))
            }
            is OnOpenConversationOrSendMessageDialogItemClicked -> {
                val context = event.context
                val participants = event.contacts
                // Contacts carried by the event take priority over the current selection.
                if (participants != null) {
                    createOrOpenConversation(context, participants)
                } else {
                    createOrOpenConversation(context, selectedContacts)
                }
            }
            ContactUiStateSet.OPEN_PROCESS -> {
                // This needs a display name: a first selected contact without one does nothing.
                val contactLabel = selectedContacts[0].displayName
                if(contactLabel != null) {
                    val action = OpenProcessListActivity(
                        contactLabel,
                    )
                    viewModelScope.launch(block = ConversationSubmitRunner(this, action, null))
                }
            }
            // The favorite toggles of the contact options (offered from contact.isFavorite); the
            // favorites list is reloaded once the change is stored.
            ContactUiStateSet.ADD_FAVORITE -> {
                STWContactApi.addToFavorite(MainApplication.context, selectedContacts[0]) { if (it is ApiResult.Success<*>) reloadFavorites() }
            }
            ContactUiStateSet.REMOVE_FAVORITE -> {
                STWContactApi.removeFromFavorite(MainApplication.context, selectedContacts[0]) { if (it is ApiResult.Success<*>) reloadFavorites() }
            }
            ContactUiStateSet.ADD_OR_REMOVE_CONTACT -> {
                viewModelScope.launch(Dispatchers.IO) { AddOrRemoveContactTask(
                    MainApplication.context, selectedContacts[0], this@ContactListViewModel3).run() }
            }
            is OnVoIPCallBottomBarButtonClicked -> {
                // Calling only yourself is refused with a warning. Otherwise the current user is
                // dropped whenever a single contact is present, the selection is replaced by the
                // rest, and the call options are offered. For example, you plus one colleague who
                // is a single contact leaves one single contact and no group, so the conference
                // option is removed.
                val callActions = ArrayList<ContextAction>()
                var participants = event.contactList
                if (participants.isNotEmpty() && participants.size == 1 && participants[0] is STWSubscriber) {
                    val subscriber = participants[0] as STWSubscriber
                    if (subscriber.isMe(MainApplication.context)) {
                        viewModelScope.launch(block = ConversationSubmitRunner(this, ContactSelectionError(R.string.invalid_number_call_warning), null))
                        return
                    }
                }

                val singleContacts = participants.filterIsInstance<STWSingleContact>().map { it }
                if (singleContacts.isNotEmpty()) {
                    participants = participants.filterNot { it is STWSubscriber && it.isMe(MainApplication.context) }
                }
                selectedContacts.clear()
                selectedContacts.addAll(participants)
                // Only the action list of the returned pair is used; the voip_call_intro string
                // supplies the title below.
                val actions = getContactsOptions(MainApplication.context, selectedContacts, true).second
                callActions.addAll(actions)
                if (callActions.isNotEmpty()) {
                    val context = MainApplication.context
                    val contactGroups = callActions.toMutableList()
                    val phones = selectedContacts.filterIsInstance<STWSingleContact>().map { it }
                    val groups = selectedContacts.filterIsInstance<STWGroup>().map { it }
                    // A conference needs more than one single contact or a group
                    if (phones.size == 1 && groups.isEmpty()) {
                        contactGroups.remove(ContextAction.CONFERENCE_CALL)
                    }

                    // Labels come from the list after the conference option may have been removed.
                    val labels = ContextAction.toLabels(contactGroups)
                    val message = context.getString(R.string.voip_call_intro)
                    val callOptions = Triple(message, contactGroups, labels.toList())

                    val action = PrepareCallOptions(callOptions)
                    viewModelScope.launch(block = ConversationSubmitRunner(this, action, null))
                }
            }
            // The option menu and filter mode variants share this branch, and the first selection
            // is treated as a single contact. With one phone number the call starts directly; with
            // several, a chooser titled with the contact's name opens. Nothing happens when the
            // contact has no name or getPhones returns null.
            ContactUiStateSet.CELLULAR_CALL, FilterModeState.CELLULAR_CALL -> {
                if (selectedContacts.isEmpty()) {
                    val action = SelectContactToInitiateTheCallWith(16)
                    viewModelScope.launch(block = ConversationSubmitRunner(this, action, null))
                } else {
                    val phones = getPhones(this.selectedContacts[0] as STWSingleContact)

                    if (phones != null) {
                        if (phones.size == 1) {
                            val internationalNumber = phones[0].internationalNumber
                            val action = StartCellularCallCopy(internationalNumber)
                            viewModelScope.launch(block = ConversationSubmitRunner(this, action, null))
                        } else {
                            this.selectedContacts[0].displayName?.let {
                                val action = ShowObjectListDialog2(phones, it)
                                viewModelScope.launch(block = ConversationSubmitRunner(this, action, null))
                            }
                        }
                    }
                }
            }
            FilterModeState.CONFERENCE_CALL -> {
                handleConferenceCall(true)
            }
            // The call types from here on share one pattern: with no selection, the screen is
            // asked to choose a contact, with a different number for each call type. Otherwise
            // only the first selected contact is called, except for PTT, which calls every
            // selected contact.
            ContactUiStateSet.FREE_CALL, FilterModeState.FREE_CALL -> {
                if (selectedContacts.isEmpty()) {
                    val action = SelectContactToInitiateTheCallWith(1)
                    viewModelScope.launch(block = ConversationSubmitRunner(this, action, null))
                } else {
                    startFreeCall(MainApplication.context, selectedContacts[0])
                }
            }
            ContactUiStateSet.CALL_OUT, FilterModeState.CALL_OUT -> {
                if (selectedContacts.isEmpty()) {
                    val action = SelectContactToInitiateTheCallWith(15)
                    viewModelScope.launch(block = ConversationSubmitRunner(this, action, null))
                } else {
                    startCallout(MainApplication.context, selectedContacts[0])
                }
            }
            FilterModeState.PTT_CALL -> {
                if (selectedContacts.isEmpty()) {
                    val action = SelectContactToInitiateTheCallWith(2)
                    viewModelScope.launch(block = ConversationSubmitRunner(this, action, null))
                } else {
                    startPTTCall(MainApplication.context, selectedContacts)
                }
            }
            ContactUiStateSet.VIDEO_CALL, FilterModeState.VIDEO_CALL -> {
                if (selectedContacts.isEmpty()) {
                    val action = SelectContactToInitiateTheCallWith(7)
                    viewModelScope.launch(block = ConversationSubmitRunner(this, action, null))
                } else {
                    startVideoCall(MainApplication.context, selectedContacts[0])
                }
            }
            is OnVideoConferenceDialogItemClicked -> {
                // Takes the same path as VideoConferenceDialogItemClicked above.
                startVideoConferenceWithRecipients(event.context, selectedContacts, null)
            }
            ContactUiStateSet.VIDEO_STREAMING, FilterModeState.VIDEO_STREAMING -> {
                startVideoStreaming(MainApplication.context, selectedContacts)
            }
            is OnContactCallButtonClicked -> {
                // Builds the call options from the account's allowed features in a fixed order:
                // free call, cellular call, then edit number before call. Exactly one favorite
                // toggle chosen from isFavorite is appended.
                val context = MainApplication.context
                val contact = event.contact
                val callActions = ArrayList<ContextAction>()
                if (STWCallApi.isVoipCallAllowed(context)) {
                    callActions.add(ContextAction.FREE_CALL)
                }
                if (STWCallApi.isCellularCallAllowed(context)) {
                    callActions.add(ContextAction.CELLULAR_CALL)
                }
                if (STWCallApi.isCallOutAllowed(context)) {
                    callActions.add(ContextAction.EDIT_NUMBER_BEFORE_CALL)
                }
                val favoriteActions = ArrayList<ContextAction>()
                if (contact.isFavorite) {
                    favoriteActions.add(ContextAction.REMOVE_FAVORITE)
                } else {
                    favoriteActions.add(ContextAction.ADD_FAVORITE)
                }
                callActions.add(favoriteActions[0])
                val options = Pair.create(context.getString(2132017463), callActions)
                if (options.second.isNotEmpty()) {
                    selectedContacts.clear()
                    selectedContacts.add(contact)
                    val action = PrepareContactOptions(contact, false, options)
                    viewModelScope.launch(block = ConversationSubmitRunner(this, action, null))
                }
            }
            FilterToggleState.DISABLED -> {
                // Turning the filter off rebuilds the directory search pipeline with the current
                // activation, cancelling the previous collectors first. ENABLED below reloads
                // favorites instead.
                onInitDirectoryContactsSearch(isDirectoryContactsActivated.value)
            }
            is OnVideoStreamBottomBarButtonClicked -> {
                // A non-empty list streams at once unless it is only the current user. An empty
                // list offers a dispatcher status choice (available or busy) when broadcasting
                // video to dispatchers is allowed, and otherwise asks for a contact. That
                // permission is read as the flow's value at this moment.
                val contacts = event.contactList
                if (contacts.isNotEmpty()) {
                    if (contacts.size == 1 && contacts[0] is STWSubscriber) {
                        val subscriber = contacts[0] as STWSubscriber
                        if (subscriber.isMe(MainApplication.context)) {
                            viewModelScope.launch(block = ConversationSubmitRunner(this, ContactSelectionError(R.string.invalid_number_call_warning), null))
                            return
                        }
                    }
                    startVideoStreaming(MainApplication.context, contacts)
                } else if (STWCallApi.getAllowedFeaturesAsFlow("broadcast.video.to.dispatchers.voip.feature.allowed", viewModelScope) { addDisposable(it) }.value) {
                    val context = MainApplication.context
                    val nested = ArrayList<String>()
                    nested.add(context.getString(R.string.video_stream_bottom_sheet_dispatcher_status_available))
                    nested.add(context.getString(R.string.video_stream_bottom_sheet_dispatcher_status_busy))
                    val dispatcherStatus = Pair.create(context.getString(R.string.video_stream_bottom_sheet_dispatcher_status), nested)
                    val confirm = PrepareVideoStreamingCallOptions(dispatcherStatus)
                    viewModelScope.launch(block = ConversationSubmitRunner(this, confirm, null))
                } else {
                    val action = SelectContactToInitiateTheCallWith(8)
                    viewModelScope.launch(block = ConversationSubmitRunner(this, action, null))
                }
            }
            is OnContactDirectoryItemClicked -> {
                // A directory item tap goes straight to a free call, with no options and no change
                // to the selection.
                startFreeCall(MainApplication.context, event.contact)
            }
            FilterToggleState.ENABLED -> {
                reloadFavorites()
            }
            ContactUiStateSet.FAVORITES -> {
                // Passes the favorites as they stand at the moment of the event.
                val action = OpenFavoritesSelectionScreen(_favoriteContacts.value)
                viewModelScope.launch(block = ConversationSubmitRunner(this, action, null))
            }
            is DirectoryContactsToggled -> {
                // The effective state is the preference AND the event, so with the preference off
                // a toggle always resolves to false. The pipeline is rebuilt only on a real
                // change: with the preference on, current false and event true, the search
                // restarts and true is stored, and a repeated true does nothing.
                val isActivated =
                    PreferenceHelper.getPreferences(MainApplication.context).getBoolean("DIRECTORY_CONTACTS", false) && event.isActivated
                if (isDirectoryContactsActivated.value != isActivated) {
                    onInitDirectoryContactsSearch(isActivated)
                    isDirectoryContactsActivated.value = isActivated
                }
            }
        }
    }

    companion object {
        @JvmField
        val Factory: ViewModelProvider.Factory = viewModelFactory {
            initializer { ContactListViewModel3() }
        }
    }
}
