package app.contacts5

import android.content.Context
import android.util.Pair
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.OperationResult
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import logging.LogHelper
import java.util.ArrayList
import com.dormeren.smartms.lib.core.api_ktx.contact.callback.ContactOperationCallback
import viewmodel.ContactsFetchStatus

class ContactListViewModel : ContactSelectViewModel() {

    private val selectedContacts: MutableLiveData<List<STWContact>> =
        MutableLiveData<List<STWContact>>(ArrayList())
    val selected: MutableLiveData<List<STWContact>> = selectedContacts
    var resultCallback: ((OperationResult<List<STWContact>>) -> Unit)? = null

    /**
     * Copies the current list before editing so observers get a new list instance instead of a
     * mutated one; a null value counts as empty.
     */
    fun removeContact(stwContact: STWContact) {
        val values = selectedContacts.value?.let {
            ArrayList(it)
        } ?: arrayListOf()
        // Matches by contactId rather than equality and removes only the first match; when none
        // matches, remove(null) changes nothing.
        values.remove(values.firstOrNull { it.contactId == stwContact.contactId })
        selectedContacts.value = values
    }

    fun setSelectedContacts(selectedContacts: List<STWContact>) {
        this.selectedContacts.value = selectedContacts
        if (selectedContacts.isNotEmpty()) _selectionCleared.value = false
    }

    fun addContact(stwContact: STWContact) {
        val values = selectedContacts.value?.let {
            ArrayList(it)
        } ?: arrayListOf()
        // Adds without a duplicate check, so the same contact can appear twice.
        values.add(stwContact)
        selectedContacts.value = values
        _selectionCleared.value = false
    }

    /**
     * Which contacts the business picker lists (MBContactSelectionActivity): 0 all, 1 groups, 2
     * single contacts; the screen filters the loaded list again on every change.
     */
    private val _contactsFilter = MutableLiveData(0)
    val contactsFilter: LiveData<Int> = _contactsFilter

    fun setContactsFilter(filter: Int) {
        _contactsFilter.value = filter
    }

    /** Whether the picker's search is open; the screen's menu follows it. */
    private val _isSearchStarted = MutableLiveData(false)
    val isSearchStarted: LiveData<Boolean> = _isSearchStarted

    fun setSearchStarted(started: Boolean) {
        _isSearchStarted.value = started
    }

    /** The company contacts (groups and single contacts) matching the search query. */
    private val _contacts = MutableLiveData<List<STWContact>>()
    val contacts: LiveData<List<STWContact>> = _contacts
    private var loadContactsJob: Job? = null

    /**
     * Lists the company contacts of the search query (a newer query replaces the older list), read
     * as a database flow so the list follows later changes.
     */
    fun loadContacts() {
        loadContactsJob?.cancel()
        loadContactsJob = viewModelScope.launch(Dispatchers.IO) {
            searchText.collectLatest { query ->
                STWContactApi.getFilteredCompanyContactsAsFlow(MainApplication.context, null, query)
                    .collect { _contacts.postValue(it) }
            }
        }
    }

    /**
     * The picker's search closed (MBContactSelectionActivity.cancelSearch, for the company list):
     * the query is dropped and the company contacts are listed again, unfiltered by text.
     */
    fun filterContacts() {
        cancelSearch()
        loadContacts()
    }

    /**
     * True once the view model has dropped the picker's selection (cancel); the screen then
     * unselects every row and disables its floating menu. A new pick sets it back to false.
     */
    private val _selectionCleared = MutableStateFlow(false)
    val selectionCleared: StateFlow<Boolean> = _selectionCleared

    /**
     * The owner of the process the picker routes changed ("mybusiness.process_OWN.changed" for the
     * screen's process): the current user no longer leads it, so the recipients picked for it are
     * dropped and the screen told so through selectionCleared. The process itself is left to its
     * new owner (nothing is cancelled on the server).
     */
    fun cancel(processUuid: String, isCte: Boolean, isFinished: Boolean) {
        STWLoggerHelper.LOGGER.i(
            Pair.create("ContactListViewModel", "cancel"), "CONTACT",
            "process $processUuid owner changed (isCte = $isCte, isFinished = $isFinished): selection cleared"
        )
        selectedContacts.value = ArrayList()
        _selectionCleared.value = true
    }

    /**
     * The group screen's contacts (MBGroupSelectionActivity): the members of the opened group (or
     * the search results among them) and where their fetch stands; NOT_INITIALIZED until
     * fetchGroupDetails starts.
     */
    private val _contactsFetchState = MutableLiveData(ContactsFetchState(emptyList(), ContactsFetchStatus.NOT_INITIALIZED))
    val contactsFetchState: LiveData<ContactsFetchState> = _contactsFetchState
    private var groupMembers: List<STWContact> = emptyList()

    /**
     * Loads the members of the group [groupId] (STWContactApi.getGroupDetails: the remote group
     * update when due, then the stored members): LOADING while it runs, LOADED with the members
     * when it answers (an error ends it with no members); resultCallback then gets the answer on the
     * main thread.
     */
    fun fetchGroupDetails(context: Context, groupId: Long) {
        viewModelScope.launch(Dispatchers.IO) {
            STWContactApi.getGroupDetails(context, groupId, object : ContactOperationCallback<List<STWContact>> {
                override fun result(result: OperationResult<List<STWContact>>) {
                    if (result.status == OperationResult.Status.LOADING) {
                        _contactsFetchState.postValue(ContactsFetchState(groupMembers, ContactsFetchStatus.LOADING))
                        return
                    }
                    if (result.status == OperationResult.Status.SUCCESS) {
                        groupMembers = result.data.orEmpty()
                    } else {
                        groupMembers = emptyList()
                    }
                    _contactsFetchState.postValue(ContactsFetchState(groupMembers, ContactsFetchStatus.LOADED))
                    viewModelScope.launch(Dispatchers.Main) { resultCallback?.invoke(result) }
                }
            })
        }
    }

    /**
     * The fetched group members matching [query] (the pickers' search rule, filterContacts; an empty
     * query keeps all), handed to [onResult] as a LOADED state.
     */
    fun searchContacts(query: String?, onResult: (ContactsFetchState) -> Unit) {
        onResult(ContactsFetchState(filterContacts(query, groupMembers), ContactsFetchStatus.LOADED))
    }

    /**
     * The stored contacts of these picker identifiers ("group:<id>" or an international number,
     * STWContactApi.getDirectoryContactsByID); the callback gets, on the main thread, whether the
     * lookup succeeded and the contacts found.
     */
    fun getContactsByIdentifiers(
        context: Context,
        identifiers: Array<String>?,
        callback: (kotlin.Pair<Boolean, List<STWContact>?>) -> Unit
    ) {
        viewModelScope.launch {
            val result = STWContactApi.getDirectoryContactsByID(context, identifiers)
            callback(kotlin.Pair(result is ApiResult.Success, (result as? ApiResult.Success<List<STWContact>>)?.data))
        }
    }

    companion object {
        val contactSerializer = viewModelFactory {
            initializer { ContactListViewModel() }
        }

        /**
         * Keeps the input order; a null or empty search returns every contact.
         */
        fun filterContacts(searchContent: String?, customContacts: List<STWContact>): ArrayList<STWContact> {
            val filteredContacts = ArrayList<STWContact>()
            customContacts.forEach {
                if (it.matchesSearch(searchContent)) {
                    filteredContacts.add(it)
                }
            }
            return filteredContacts
        }

        // Matches the search text at the start of a word in the name, and for subscribers in the position or e-mail.
        fun STWContact.matchesSearch(
            searchContent: String?,
        ): Boolean {
            LogHelper.logValue(
                "searchContent : ",
                searchContent,
                STWLoggerHelper.LOGGER,
                Pair.create(
                    "MBContactViewModel",
                    "matchSearchContent",
                ),
                "CONTACT",
            )
            // A missing or empty search matches everything.
            if (searchContent == null || searchContent.isEmpty()) {
                return true
            }
            // Besides the start of the name, a match may follow a space, hyphen, en dash, em dash
            // or opening parenthesis, e.g. "Smith" matches "Anne-Smith" and "Jo (Smith)".
            displayName?.let { displayName ->
                displayName.startsWith(searchContent, ignoreCase = true)
                        || displayName.contains(" $searchContent", ignoreCase = true)
                        || displayName.contains("-$searchContent", ignoreCase = true)
                        || displayName.contains("\u2013$searchContent", ignoreCase = true)
                        || displayName.contains("\u2014$searchContent", ignoreCase = true)
                        || displayName.contains("($searchContent", ignoreCase = true)
            }?.let {
                // Only a positive match returns early; a null name or no match falls through to
                // the subscriber fields.
                if (it) {
                    return true
                }
            }
            // Only type 1 is cast to STWSubscriber; all other types are matched on the name alone.
            if (type == 1) {
                (this as STWSubscriber).run {
                    position?.let { pos ->
                        pos.startsWith(searchContent, ignoreCase = true)
                                || pos.contains(" $searchContent", ignoreCase = true)
                    }?.let {
                        if (it) {
                            return true
                        }
                    }

                    email?.let { mail ->
                        mail.startsWith(searchContent, ignoreCase = true)
                                || mail.contains("@$searchContent", ignoreCase = true)
                                || mail.contains("/$searchContent", ignoreCase = true)
                    }?.let {
                        if (it) {
                            return true
                        }
                    }
                }
            }
            return false
        }
    }
}

/**
 * One state of the group screen's contacts fetch: the contacts of the current zone (the group's
 * members, or the search results among them) and where the fetch stands.
 */
data class ContactsFetchState(val currentZoneData: List<STWContact>, val status: ContactsFetchStatus)
