/*
 * Backs a contacts screen that turns search text into debounced, cancellable company and directory
 * searches and routes call clicks. At creation it reads the stored directory flag and organization
 * label, and registers a listener with MainManager, which onCleared removes. Text from
 * QueryInputUpdated goes into searchQuery, and a collector started in init launches one company
 * search per settled query. EmptyState restarts the directory collectors only when the flag is on.
 * A denied permission clears the stored flag and directoryContactsEnabled.
 */
package app.contacts8

import logging.LogHelper
import android.util.Pair
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.dormeren.smartms.ui.viewmodel.BaseViewModel
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import androidx.paging.PagingData
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.main.MainManager
import model.ContactState
import app.ixnotro.DirectoryActivationListener
import preferences.PreferenceHelper
import app.call.viewmodel.StateHolder
class PhoneContactsViewModel : BaseViewModel() {

    companion object {
        /**
         * Builds the view model with no arguments, for use with a ViewModelProvider.
         */
        val factory = viewModelFactory { initializer { PhoneContactsViewModel() } }
    }

    /**
     * Directory search currently running; each settled query cancels it and replaces it, so this
     * field tracks at most one search.
     */
    private var activeJob: Job? = null
    /**
     * Sync and search collectors from the last updateDirectoryContacts call; empty while directory
     * contacts are off.
     */
    private var directoryJobs: List<Job> = emptyList()
    private var contactsJob: Job? = null

    /**
     * Starts empty, so one second after creation the init collector runs a company search for ""
     * unless text arrives first.
     */
    private val searchQuery = MutableStateFlow("")
    private val readyState = MutableStateFlow(false)
    private val organizationLabel = MutableStateFlow("")
    private val mutableContact = MutableStateFlow<ContactState>(ContactState.Loading)
    val directoryContactsEnabled = MutableStateFlow(false)
    /**
     * Buffered, so a send suspends only once the default buffer capacity is full.
     */
    internal val events = Channel<Any>(Channel.BUFFERED)
    private val directoryListener = DirectoryActivationListener(this, 3)

    val contact = mutableContact
    /**
     * Each read of this getter builds a new flow.
     */
    val isCellularCallAllowed get() = STWCallApi.getAllowedFeaturesAsFlow("cellular.call.voip.feature.allowed", viewModelScope, DisposableCollector(this, 1))
    val isCallOutAllowed get() = STWCallApi.getAllowedFeaturesAsFlow("call.out.voip.feature.allowed", viewModelScope, DisposableCollector(this, 0))
    val settingState = MutableStateFlow(emptyList<STWSingleContact>())
    val isLoading = MutableStateFlow(true)
    val companyContacts = MutableStateFlow(PagingData.empty<STWSingleContact>())
    val directoryContacts = MutableStateFlow(PagingData.empty<STWSingleContact>())
    val selectedContact = MutableStateFlow(ContactState.Loading)

    init {
        // Defaults to false when the key has never been stored.
        val isDirectoryContactsActivated = PreferenceHelper.getInstance(MainApplication.context).getBoolean("DIRECTORY_CONTACTS", false)
        directoryContactsEnabled.update { isDirectoryContactsActivated }
        MainManager.getInstance().addHeadsetListener(directoryListener)
        readyState.update { true }
        // Typing "a", "ab" and "abc" within 1000 ms yields one search, for "abc".
        // distinctUntilChanged drops a settled value equal to the last one emitted.
        val searchQuery2 = searchQuery.asStateFlow().debounce(1000L).distinctUntilChanged()
        searchQuery2.onEach { query ->
            searchPhoneContacts(query)
        }.launchIn(viewModelScope)
        val displayName = STWAccountSettings.getInstance().getOrganizationLabel(MainApplication.context)
        // The label is replaced only when the setting is non-null; otherwise it stays "".
        displayName?.let { newName -> organizationLabel.update { newName } }
    }

    /** What the contacts screen asks of this view model. */
    abstract class ViewIntent

    /** What the contacts page (app.contacts7.CallManager) sends: handled as [handleAction]. */
    fun onEvent(contactsAction: ViewIntent) = handleAction(contactsAction)

    fun handleAction(contactsAction: ViewIntent) {
        when (contactsAction) {
            // Matched by equality with the shared INSTANCE rather than by type.
            EmptyState.INSTANCE -> {
                updateDirectoryContacts(directoryContactsEnabled.value)
            }

            is QueryInputUpdated -> {
                searchQuery.update { contactsAction.input }
            }

            is OnCallButtonClicked -> {
                val member = contactsAction.contact
                // The user cannot call their own entry
                if (member is STWSubscriber && member.isMe(MainApplication.context)) {
                    // Starts no call for the user's own entry; the error goes to ContactsRefresher
                    // in a new coroutine, and the return skips the call logic.
                    val startCallError = StartCallError()
                    viewModelScope.launch {
                        ContactsRefresher(this@PhoneContactsViewModel, startCallError)(this)
                    }
                    return
                }
                val phoneContacts = getPhones(member)
                // Only the first phone is checked. A null list, an empty list or a null or empty
                // fqdn all lead to startCallout, so a member whose first phone has an fqdn gets
                // startFreeCall.
                val phoneContact = phoneContacts?.firstOrNull()
                val hasFqdn = !phoneContact?.fqdn.isNullOrEmpty()
                if (hasFqdn) {
                    startFreeCall(MainApplication.context, member)
                } else {
                    startCallout(MainApplication.context, member)
                }
            }

            is DirectoryPermissionState -> {
                // A granted permission changes nothing. The flag is written only when it is
                // currently true, so repeated denials write nothing.
                if (!contactsAction.granted) {
                    val preferences = PreferenceHelper.getInstance(MainApplication.context)
                    val activated = preferences.getBoolean("DIRECTORY_CONTACTS", false)
                    if (activated) {
                        PreferenceHelper.getInstance(MainApplication.context).put("DIRECTORY_CONTACTS", false)
                        directoryContactsEnabled.update { false }
                    }
                }
            }
        }
    }

    /** Company contacts matching the query, paged; a new query cancels the previous search. */
    private fun searchPhoneContacts(query: String) {
        // Cancelling before reassigning keeps at most one company search running through this
        // field.
        contactsJob?.cancel()
        contactsJob = viewModelScope.launch(Dispatchers.IO) {
            ContactStateUpdater(this@PhoneContactsViewModel, query)(this)
        }
    }

    /** Directory contacts matching the query, paged, kept only while calling is allowed. */
    private suspend fun searchDirectoryContacts(query: String) = coroutineScope {
        ContactsFetcher(this@PhoneContactsViewModel, query)(this)
    }

    /** Follows the favorite directory contacts while calling is allowed. */
    private suspend fun updateSingleSyncContact() = coroutineScope {
        FavoriteContactsObserver(this@PhoneContactsViewModel)(this)
    }

    fun updateDirectoryContacts(directoryActivated: Boolean) {
        LogHelper.logValue("isDirectoryContactsActivated: ", directoryActivated, STWLoggerHelper.LOGGER, Pair.create("PhoneContactsViewModel", "onInitDirectoryContactsSearch"), "Contacts")
        // The collectors of the previous call are cancelled first, so each query runs one search.
        directoryJobs.forEach { it.cancel() }
        directoryJobs = emptyList()
        // When false, the jobs were just cancelled and none restart, so passing false only stops
        // directory collection.
        if (directoryActivated) {
            val syncJob = viewModelScope.launch(Dispatchers.IO) {
                updateSingleSyncContact()
            }
            // A second, independent collector on the same query flow, so every settled query
            // starts both a company search and a directory search.
            val searchJob = searchQuery.asStateFlow().debounce(1000L).distinctUntilChanged().onEach { query ->
                activeJob?.cancel()
                activeJob = viewModelScope.launch(Dispatchers.IO) {
                    searchDirectoryContacts(query)
                }
            }.launchIn(viewModelScope)
            directoryJobs = listOf(syncJob, searchJob)
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Pairs with the registration in init so the listener does not stay registered after the
        // view model is cleared.
        MainManager.getInstance().removeHeadsetListener(directoryListener)
    }
}
