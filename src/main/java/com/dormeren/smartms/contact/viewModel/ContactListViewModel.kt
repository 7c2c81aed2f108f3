/*
 * Streams contact lists into UI callbacks while a given lifecycle is resumed, and hands
 * conversation and contact actions to use cases. Each list stream (SmartMS contacts, company
 * contacts, company search) runs in its own Job; starting a stream again cancels its previous Job
 * first. The company and search streams share one filter option, loaded on the IO dispatcher the
 * first time either needs it and reused afterwards. Results always reach the callbacks on the main
 * dispatcher, and all work runs in viewModelScope, so it is cancelled when the ViewModel is
 * cleared.
 */
package com.dormeren.smartms.contact.viewModel

import android.content.Context
import android.util.Pair
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewModelScope
import app.contact2.ContactUseCase
import contact.list.FilterStateHelper
import com.dormeren.smartms.lib.core.api.contact.STWContactFilterOption
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.events.Disposable
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.messaging.usecase.ConversationUseCase
import app.dispatch3.OpenIdViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ContactListViewModel : OpenIdViewModel() {

    /**
     * One Job per stream, so restarting or cancelling one stream leaves the others running.
     */
    private var companyContactsJob: Job? = null
    private var searchJob: Job? = null
    private var smartMsContactsJob: Job? = null

    private val _loadingState = MutableStateFlow(false)
    val loadingState: StateFlow<Boolean> = _loadingState.asStateFlow()

    private val _loading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> get() = _loading

    private var _eventDisposable: Disposable? = null

    private val _event = MutableLiveData<STWEvent>()
    val event: LiveData<STWEvent> get() = _event

    private var _searchContent: String? = null

    private var _pendingDisposable: Disposable? = null
    private var _contactDisposable: Disposable? = null

    var conversationInProgress = false
        private set

    /**
     * Read only after the filterOptionsOutdated check has loaded it; reading it earlier would
     * throw UninitializedPropertyAccessException.
     */
    private lateinit var _contactFilterOption: STWContactFilterOption
    /**
     * Only ever set to false, so the filters are loaded at most once for the life of this
     * ViewModel, and later resumes reuse the cached value.
     */
    private var filterOptionsOutdated = true

    fun getSmartMsContacts(
        lifeCycle: Lifecycle,
        context: Context,
        onNewContactList: (List<STWContact>) -> Unit,
    ) {
        // Cancels the previous collector so that two collectors never feed the same screen.
        smartMsContactsJob?.cancel()
        smartMsContactsJob = viewModelScope.launch {
            // Runs the block each time the lifecycle reaches RESUMED and cancels it when the
            // lifecycle drops below, so the flow is collected again on every resume.
            lifeCycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // _searchContent is read again at each restart, not fixed when this method is
                // called.
                STWContactApi.getSmartMSContactsAsFlow(context, _searchContent).collect { listContact ->
                    withContext(Dispatchers.Main) {
                        onNewContactList.invoke(listContact)
                    }
                }
            }
        }
    }

    fun getCompanyContacts(
        lifeCycle: Lifecycle,
        context: Context,
        onNewContactList: (List<STWContact>) -> Unit,
    ) {
        companyContactsJob?.cancel()
        companyContactsJob = viewModelScope.launch {
            lifeCycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // The flag is checked on each resume, but the filters are loaded only on the first
                // pass that finds it true.
                if (filterOptionsOutdated) {
                    withContext(Dispatchers.IO) {
                        _contactFilterOption = FilterStateHelper.getContactFilters(context)
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("ContactListViewModel", "getCompanyContacts"),
                            "CONTACT",
                            " contactFilterOptions are up to date"
                        )
                        // Cleared inside the IO block, after the load, so the flag never reads
                        // false while the option is still unset.
                        filterOptionsOutdated = false
                    }
                }
                // withContext suspends until the load finishes, so the filter option is
                // initialized before it is passed here.
                STWContactApi.getFilteredCompanyContactsAsFlow(context, _contactFilterOption)
                    .collect { listContact ->
                        withContext(Dispatchers.Main) {
                            onNewContactList.invoke(listContact)
                        }
                    }
            }
        }
    }

    fun searchCompanyContacts(
        lifeCycle: Lifecycle,
        context: Context,
        searchContent: String,
        onNewContactList: (List<STWContact>) -> Unit,
    ) {
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            lifeCycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                if (filterOptionsOutdated) {
                    withContext(Dispatchers.IO) {
                        _contactFilterOption = FilterStateHelper.getContactFilters(context)
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("ContactListViewModel", "searchCompanyContacts"),
                            "CONTACT",
                            " contactFilterOptions are up to date"
                        )
                        filterOptionsOutdated = false
                    }
                }
                // If the API returns a null flow, nothing is collected and the callback is never
                // invoked.
                STWContactApi.searchCompanyContactsAsFlow(
                    context,
                    _contactFilterOption,
                    searchContent
                )?.collect { listContact ->
                    withContext(Dispatchers.Main) {
                        // A null list is delivered as an empty list, so the callback always gets a
                        // non-null value.
                        onNewContactList.invoke(listContact.orEmpty())
                    }
                }
            }
        }
    }

    fun createNewGroupConversation(context: Context, stwContactList: List<STWContact>) {
        viewModelScope.launch {
            ConversationUseCase.createNewGroupConversation(context, stwContactList)
        }
    }

    /**
     * Cancels only a running Job, then drops the reference whether or not the Job was still
     * active.
     */
    fun cancelSearchJob() {
        if (searchJob != null) {
            if (searchJob?.isActive == true) {
                searchJob?.cancel()
            }
            searchJob = null
        }
    }

    fun cancelSmartMsContactsJob() {
        if (smartMsContactsJob != null) {
            if (smartMsContactsJob?.isActive == true) {
                smartMsContactsJob?.cancel()
            }
            smartMsContactsJob = null
        }
    }

    fun cancelCompanyContactsJob() {
        if (companyContactsJob != null) {
            if (companyContactsJob?.isActive == true) {
                companyContactsJob?.cancel()
            }
            companyContactsJob = null
        }
    }

    fun createOrOpenConversation(
        context: Context,
        contactList: List<STWContact>,
        callback: (() -> Unit)? = null,
    ) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("ContactListViewModel", "createOrOpenConversation"),
            "CONTACT",
            "start create conversation"
        )
        // Runs the use case on the IO dispatcher without waiting. The "end" log below is written
        // right after the launch, usually before the conversation exists.
        viewModelScope.launch(Dispatchers.IO) {
            // The optional callback is passed through as the completion, so it runs whenever the
            // use case calls it.
            ConversationUseCase.createOrOpenConversation(context, contactList, completion = callback)
        }
        STWLoggerHelper.LOGGER.i(
            Pair.create("ContactListViewModel", "createOrOpenConversation"),
            "CONTACT",
            "end create conversation"
        )
    }

    override fun onCleared() {
        super.onCleared()
        // viewModelScope cancels the stream Jobs by itself; the event disposable must be released
        // here by hand.
        _eventDisposable?.dispose()
    }

    fun openContactDetails(context: Context, stwContact: STWContact) {
        viewModelScope.launch {
            ContactUseCase.openContactDetails(context, stwContact)
        }
    }

    fun addOrRemoveContact(
        context: Context,
        stwContact: STWContact,
        callback: ((ApiResult<Boolean>) -> Unit)?,
    ) {
        viewModelScope.launch {
            // A null result ends the coroutine without calling the callback.
            val result = ContactUseCase.addOrRemoveContact(context, stwContact) ?: return@launch
            callback?.invoke(result)
        }
    }

    /**
     * Returns a listener that ignores its Boolean argument and only runs the callback, if one was
     * given.
     */
    fun handleCustomActionSelection(callback: (() -> Unit)?): (Boolean) -> Unit = {
        callback?.invoke()
    }
}
