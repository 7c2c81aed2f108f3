/*
 * Loads, searches and looks up contacts through STWContactApi and hands each emitted list to a
 * caller-supplied callback on the main thread. Each loader collects its flow on the IO dispatcher
 * inside viewModelScope and keeps its Job in a field, so the next call can cancel the earlier one;
 * searching also stops the all-contacts collection. Collection sits inside
 * repeatOnLifecycle(RESUMED), so it stops when the lifecycle drops below resumed and starts again
 * on a fresh flow when it is resumed. The chosen filter is held in filterType LiveData and logged
 * on each change.
 */
package com.dormeren.smartms.contact.viewModel

import android.content.Context
import android.util.Pair
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api.contact.STWContactFilterOption
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.teamontherun.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.contacts5.ContactActionsViewModel as BaseContactViewModel

internal class ContactViewModel : BaseContactViewModel() {

    /**
     * One handle per loader; a non-null value means that loader may still be collecting and will
     * be cancelled by the next call to it.
     */
    private var allContactsJob: Job? = null
    private var searchContactsJob: Job? = null

    private var smartMsContactsJob: Job? = null
    private var nonSmartMsContactsJob:Job? = null

    /**
     * Starts at 0 and is written only through setFilterType, on the main thread, since it uses
     * value rather than postValue.
     */
    var filterType: MutableLiveData<Int> = MutableLiveData(0)
    val isLoading = MutableLiveData(false)

    /**
     * Clears the field even when the job had already finished, so a stale handle is never
     * cancelled twice.
     */
    private fun cancelAllContactsJob(){
        allContactsJob?.apply {
            if(this.isActive) this.cancel()
            allContactsJob = null
        }
    }

    fun cancelSearchJob(){
        searchContactsJob?.apply {
            if(this.isActive) this.cancel()
            searchContactsJob = null
        }
    }

    fun loadAllCompanyContacts(
        context: Context,
        lifecycle: Lifecycle,
        onNewContactList: ((contactList: List<STWContact>) -> Unit),
    ) {
        cancelAllContactsJob()
        allContactsJob = viewModelScope.launch(Dispatchers.IO) {
            // Suspends until the lifecycle is destroyed, so this job lives until it is cancelled
            // or the lifecycle ends, re-collecting on each resume.
            lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED){
                STWContactApi.getCompanyContactsAsFlow(
                    context,
                    0
                ).collect {
                    // Callbacks may touch views, so each emission is delivered on Main while
                    // collection stays on IO.
                    withContext(Dispatchers.Main) {
                        onNewContactList(it)
                    }
                }
            }

        }
    }

    fun searchCompanyContacts(
        context: Context,
        lifecycle: Lifecycle,
        searchContent: String,
        filterOptions: STWContactFilterOption,
        onNewContactList: ((contactList: List<STWContact>) -> Unit),
    ) {
        // Both jobs are cancelled so that only the search results reach the callback, not a
        // leftover full list.
        cancelAllContactsJob()
        cancelSearchJob()
        searchContactsJob = viewModelScope.launch(Dispatchers.IO) {
            lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED){
                STWContactApi.searchCompanyContactsAsFlow(
                    context,
                    filterOptions,
                    searchContent,
                )?.collect {
                    withContext(Dispatchers.Main) {
                        // A null emission reaches the caller as an empty list, which clears the
                        // displayed results rather than skipping the update.
                        onNewContactList(it ?: emptyList())
                    }
                }
            }
        }
    }

    fun searchContacts(
        context: Context,
        lifecycle: Lifecycle,
        searchContent: String,
        onNewContactList: ((contactList: List<STWContact>) -> Unit),
    ){
        // A default-constructed filter option is used, so this is the unfiltered form of
        // searchCompanyContacts.
        searchCompanyContacts(context, lifecycle, searchContent, STWContactFilterOption(), onNewContactList)
    }

    fun loadSmartMsContacts(
        context: Context,
        searchContent: String,
        lifecycle: Lifecycle,
        onNewContactList: ((contactList: List<STWContact>) -> Unit),
    ){
        smartMsContactsJob?.apply {
            if(isActive) cancel()
            smartMsContactsJob = null
        }
        smartMsContactsJob = viewModelScope.launch(Dispatchers.IO){
            lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED){
                STWContactApi.getSmartMSContactsAsFlow(context,searchContent).collect{
                    withContext(Dispatchers.Main){
                        onNewContactList(it)
                    }
                }
            }
        }
    }
    fun getNonSmartMSContactsFlow(
        lifecycle: Lifecycle,
        context: Context,
        searchContent: String,
        onNewContactList: ((contactList: List<STWContact>) -> Unit),
    ){
        // Like the other loaders, an earlier job is cancelled here, so repeated calls keep only
        // one collection running against the callback.
        nonSmartMsContactsJob?.apply {
            if(isActive) cancel()
            nonSmartMsContactsJob = null
        }
        nonSmartMsContactsJob = viewModelScope.launch(Dispatchers.IO) {
            lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED){
                STWContactApi.getNonSmartMSContactsAsFlow(context,searchContent).collect{
                    withContext(Dispatchers.Main){
                        onNewContactList(it)
                    }
                }
            }
        }
    }
    fun getContact(context :Context,identifier: String, callback :((contact: STWContact) -> Unit)?) {
        // One-shot lookup with no stored Job, so overlapping calls all run and each may call back.
        viewModelScope.launch(Dispatchers.IO) {
            val contact = STWContactApi.getContactByInternationalPhoneNumber(
                context, identifier
            )
            withContext(Dispatchers.Main) {
                // A null contact or a null callback means nothing is invoked at all.
                contact?.let { callback?.invoke(it) }
            }
        }
    }


    // applyDefaultFilter (called by nothing; it saved through filter.FilterPreferences, which stands nowhere) dropped.
    fun setFilterType(filter: Int) {
        // Logs before the LiveData is updated.
        oldFilterChanged(filter)
        filterType.value = filter
    }

    private fun oldFilterChanged(filter: Int) {
        STWLoggerHelper.LOGGER.d(
            Pair.create(this::class.java.simpleName, "oldFilterChanged"),
            "CONTACT",
            "old filter Changed filter = $filter"
        )
    }

}
