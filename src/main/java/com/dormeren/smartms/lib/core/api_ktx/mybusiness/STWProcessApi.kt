package com.dormeren.smartms.lib.core.api_ktx.mybusiness

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.Pair

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.map
import androidx.sqlite.db.SupportSQLiteQueryBuilder

import core.SdkEnvironment

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.mybusiness.JsonHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.OperationListener
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.events.ObservableApi
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.ProcessForm
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.ProcessFilterData
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.ProcessHistoryVersion
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcessOptions
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.stack.STWProcessStack
import com.dormeren.smartms.lib.logger.Logger

import database.DatabaseProvider


import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import app.mybusiness.process.ProcessManager
import com.dormeren.smartms.lib.core.internal_ktx.mybusiness.ProcessManager as ProcessObservableManager

import com.dormeren.smartms.lib.core.internal_ktx.ObservableManager

import org.json.JSONObject

import com.dormeren.smartms.lib.core.api_ktx.contact.model.toSTWSingleContact
import app.process.util.ProcessQueryHelper

import app.flow.ProcessRepository

import app.api.EventBus

import app.business.process.ProcessStackManager

import app.mybusiness.helper.MyBusinessFileStorage


/**
 * The STWProcessApi object is in charge of all processes operations.
 */
object STWProcessApi : ObservableApi() {

    const val CLASS_NAME = "STWProcessApi"

    /**
     * Observers registered through ObservableApi are backed by ProcessObservableManager.
     */
    override val observableManager: ObservableManager get() = ProcessObservableManager

    /**
     * Opens the given process.
     *
     * Tags: ST Autonomous - Configuration
     *
     * @param context : application context
     * @param process : The process to open
     * @param lifecycleOwner: The lifecycle owner of the calling Activity or Fragment
     * @return the stack of the opened process, or an error otherwise
     */
    suspend fun openProcess(
        context: Context,
        process: STWProcess,
        lifecycleOwner: LifecycleOwner? = null
    ): ApiResult<STWProcessStack?> {
        // Both openProcess overloads end up in ProcessStackManager.createProcessStack using only the process
        // UUID. The lifecycle owner is passed through unchanged and may be null.
        return ProcessStackManager.createProcessStack(context, process.processUUID, lifecycleOwner) as ApiResult<STWProcessStack?>
    }

    /**
     * Opens the process with the given UUID.
     *
     * Tags: ST Autonomous - Configuration
     *
     * @param context : application context
     * @param processUUID : The UUID of the process to open
     * @param lifecycleOwner: The lifecycle owner of the calling Activity or Fragment
     * @return the stack of the opened process, or an error otherwise
     */
    suspend fun openProcess(
        context: Context,
        processUUID: String,
        lifecycleOwner: LifecycleOwner? = null
    ): ApiResult<STWProcessStack?> {
        return ProcessStackManager.createProcessStack(context, processUUID, lifecycleOwner) as ApiResult<STWProcessStack?>
    }

/**
 * Creates a new process on the given process template.
 *
 * Tags: ST Autonomous - Configuration
 *
 * @param context: application context
 * @param templateUUID: The template UUID
 * @return the created process, or an error otherwise
 */
    suspend fun createNewProcess(context: Context, templateUUID: String): ApiResult<STWProcess?> {
        // Creation runs on Dispatchers.IO. The result wraps either the new process or an error.
        return withContext(Dispatchers.IO) { ProcessManager.createNewProcess(context, templateUUID) }
    }

    /**
     * Loads the process with the given UUID from local cache
     *
     * Tags: ST Autonomous - Helpers
     *
     * @param context: The application context
     * @param processUUID: The UUID of the process
     * @return The process that correspond to the provided UUID
     */
    fun getProcessByUUID(context: Context, processUUID: String): STWProcess? {
        // This is a synchronous database read on the calling thread. Unlike the suspend methods,
        // it does not switch to Dispatchers.IO. It returns null when no row matches the UUID.
        val processHolder = DatabaseProvider.database(context).processDao().getProcessApiHolder(processUUID)
        return if (processHolder != null) STWProcess(context, processHolder) else null
    }

    /**
     * Returns all locally stored processes.
     *
     * Similar method exists to get the processes list sorted by tab sorting ( @see STWProcessApi#getFilteredAndSortedProcessListByTab(Context, int))
     *
     * Tags: St Autonomous - Helpers
     *
     * @param context: The application context
     * @param keyWord: search keyword
     * @return a list of processes stored locally
     */
    suspend fun getAllProcess(context: Context, keyWord: String? = null): List<STWProcess?> {
        // This delegates to ProcessRepository with no dispatcher switch here. Any thread change is
        // left to the repository.
        return ProcessRepository.getAllProcess(context, keyWord)
    }


    /**
     * Method that returns a liveData to access all locally stored processes.
     *
     * Tags: ST Autonomous - Helpers
     *
     * @param context: The application context
     * @param keyWord: search keyword
     * @return The corresponding liveData containing the list of STWProcess
     *
     */
    fun getAllProcessAsLiveData(context: Context, keyWord: String? = null): LiveData<List<STWProcess?>> {

        val query = ProcessQueryHelper.buildProcessSearchQuery(context, keyWord)

        val observeQuery = DatabaseProvider.database(context).processDao().observe(query)
        // The mapping runs on each database emission and builds new STWProcess wrappers every
        // time. No instance is shared between emissions.
        return observeQuery
            .map { processHolderList ->

                return@map processHolderList.map {
                    STWProcess(context, it)
                }

            }
    }


    /**
     * Returns all locally stored processes as a Flow.
     *
     * Tags: St Autonomous - Helpers - Improved-Async
     *
     * @param context: The application context
     * @param keyWord: search keyword
     *
     * @return a flow of the processes stored locally
     */
    fun getAllProcessAsFlow(context: Context, keyWord: String? = null): Flow<List<STWProcess>> {

        val query = ProcessQueryHelper.buildProcessSearchQuery(context, keyWord)

        // distinctUntilChanged drops database emissions whose rows compare equal to the previous
        // list, so an unchanged result does not produce new STWProcess objects.
        return DatabaseProvider.database(context).processDao().observeAsFlow(query)
            .distinctUntilChanged()
            .map { processHolderList ->

                return@map processHolderList.map {
                    STWProcess(context, it)
                }

            }
    }


    /**
     * Returns all suitable processes for a given tab, filtered and sorted, as a Flow.
     *
     * It is possible to specify a sort type for each tab via the method setSortType(Context, int, int).
     *
     * Tags: ST Autonomous - Helpers
     *
     * @param context: The application context
     * @param tab:
     * The tab to get processes from.
     *
     * Possible values are: STWUtils#TAB_RECEIVED, STWUtils#TAB_SENT, STWUtils#TAB_DRAFT, STWUtils#TAB_LATER or STWUtils#TAB_ON_HOLD.
     *
     * @param searchKeyword : this parameter is used to filter process list items.
     * @return The processes list of the given tab as a Flow.
     */
    suspend fun getFilteredAndSortedProcessListByTabAsFlow(
            context: Context,
            tab: Int,
            searchKeyword: String? = null
    ): Flow<List<STWProcess>> {
        return withContext(Dispatchers.IO) {
            app.mybusiness.process.getFilteredAndSortedProcessListByTabAsFlow(
                    context,
                    tab,
                    searchKeyword
            )
        }
    }


    /**
     * Returns all suitable processes for a given tab, filtered and sorted.
     *
     * It is possible to specify a sort type for each tab via the method setSortType(Context, int, int).
     *
     * Tags: ST Autonomous - Helpers
     *
     * @param context: The application context
     * @param tab:
     * The tab to get processes from.
     *
     * Possible values are: STWUtils#TAB_RECEIVED, STWUtils#TAB_SENT, STWUtils#TAB_DRAFT, STWUtils#TAB_LATER or STWUtils#TAB_ON_HOLD.
     *
     * @param searchKeyword : this parameter is used to filter process list items.
     *
     * @return The processes list of the given tab.
     */
    suspend fun getFilteredAndSortedProcessListByTab(context: Context, tab: Int, searchKeyword: String? = null): List<STWProcess?> {
        return withContext(Dispatchers.IO) {
            app.mybusiness.process.getFilteredAndSortedProcessListByTab(
                    context,
                    tab,
                    searchKeyword
            )
        }
    }

    /**
     * Returns all suitable processes for a given tab as a LiveData
     *
     * Tags: ST Autonomous - Helpers
     *
     * @param context: The application context
     * @param tab:  The tab to get processes from.
     *          Possible values are: STWUtils#TAB_RECEIVED, STWUtils#TAB_SENT, STWUtils#TAB_DRAFT, STWUtils#TAB_LATER or STWUtils#TAB_ON_HOLD.
     * @param keyWord: search keyword
     *
     * @return The processes list of the given tab.
     */
    fun getProcessListByTabAsLiveData(context: Context, tab: Int, keyWord: String? = null): LiveData<List<STWProcess?>> {

        val observeQuery = DatabaseProvider.database(context)
            .processDao()
            .observe(
                ProcessQueryHelper
                    .buildProcessListQuery(context, tab, keyWord)
            )

        // Unlike the Flow variant, this LiveData has no distinct filter, so every database
        // invalidation emits a newly mapped list.
        return observeQuery
            .map { processHolderList ->
                return@map processHolderList.map { STWProcess(context, it) }
            }

    }


    /**
     * Returns all suitable processes for a given tab
     *
     * Tags: ST Autonomous - Helpers - ImprovedAsync
     *
     * @param context: The application context
     * @param tab:  The tab to get processes from.
     * Possible values are: STWUtils#TAB_RECEIVED, STWUtils#TAB_SENT, STWUtils#TAB_DRAFT, STWUtils#TAB_LATER or STWUtils#TAB_ON_HOLD.
     * @param keyWord: search keyword
     *
     * @return The processes list of the given tab.
     */
    fun getProcessListByTabAsFlow(context: Context, tab: Int, keyWord: String? = null): Flow<List<STWProcess?>> {

        val query = ProcessQueryHelper.buildProcessListQuery(context, tab, keyWord)

        // As in getAllProcessAsFlow, repeated identical query results are dropped before they are
        // mapped.
        return DatabaseProvider.database(context).processDao().observeAsFlow(query)
            .distinctUntilChanged()
            .map { processHolderList ->
                return@map processHolderList.map { STWProcess(context, it) }
            }
    }


    /**
     * Gets the given tab's process list.
     *
     * Tags: ST Autonomous - Helpers
     *
     * @param context: application context
     * @param tab:
     * The tab to get processes from.
     *
     * Possible values are: STWUtils.TAB_RECEIVED, STWUtils.TAB_SENT, STWUtils.TAB_DRAFT, STWUtils.TAB_LATER or STWUtils.TAB_ON_HOLD.
     *
     * @param keyWord: search keyword
     *
     * @return The processes list of the given tab.
     */
    suspend fun getProcessListByTab(context: Context, tab: Int, keyWord: String? = null): List<STWProcess?> {
        // As with getAllProcess, this delegates to the repository without switching dispatcher
        // here.
        return ProcessRepository.getProcessListByTab(context, tab, keyWord)
    }


    /**
     * Returns a LiveData reflecting the unread process count.
     *
     * The value combines the badge numbers of untagged processes with the number of processes
     * having due date notifications still pending.
     *
     * Tags : ST Autonomous - Helpers
     *
     * @param context : the application Context object
     * @return the number of unread processes as LiveData
     */
    fun getUnreadProcessCount(context: Context): LiveData<String> {

        // This sums badge_number only over rows whose tag is NULL or empty.
        val query = SupportSQLiteQueryBuilder.builder("process")
            .distinct()
            .columns(arrayOf(" sum (badge_number) "))
            .selection("tag IS NULL OR tag = ''", null)
            .create()

        // In SQL, AND binds tighter than OR. This selection therefore reads as
        // "due_date_will_expire_notified = 0 OR (due_date_notified = 0 AND tag IS NULL)".
        val queryForExpirationDueDateCheck = SupportSQLiteQueryBuilder.builder("process")
            .distinct()
            .selection("due_date_will_expire_notified = 0 OR due_date_notified = 0 AND tag IS NULL", null)
            .columns(arrayOf(" count (_id) "))
            .create()

        val source1 = DatabaseProvider.database(context).processDao().getSumAsLiveData(query)
        val source2 = DatabaseProvider.database(context).processDao().getCountAsLiveData(queryForExpirationDueDateCheck)

        // The two counts are cached in locals captured by both observers. Whichever source fires,
        // the value is recomputed from the latest of both. For example, a badge sum of 3 and a
        // count of 2 publish "5".
        return MediatorLiveData<String>()
            .apply {

                // Each count starts at 0 until its source emits. A null sum, as SQL SUM returns
                // over no rows, counts as 0.
                var ownedCount = 0
                var hasExpirationOrDueDateToBeDisplayed = 0

                this.addSource(source1) {
                    ownedCount = it ?: 0

                    // The value is published as a String, not an Int, so observers receive the
                    // display text directly.
                    this.value = "${ownedCount + hasExpirationOrDueDateToBeDisplayed}"
                }

                this.addSource(source2) {
                    if (it != null)
                        hasExpirationOrDueDateToBeDisplayed = it

                    this.value = "${ownedCount + hasExpirationOrDueDateToBeDisplayed}"
                }

            }

    }


    /**
     * Gets the tab filter data
     *
     * @param context
     * Application context.
     *
     * @param tab
     * Tab to  get the filter
     *
     * @param type
     * Filter type (Possible values are FILTER_INITIATOR, FILTER_SENDER, FILTER_RECIPIENT, FILTER_RECEPTION_DATE, FILTER_CREATION_DATE, FILTER_DUE_DATE, FILTER_START_DATE and FILTER_OWNER.)
     *
     * @return Returns tab filter data.
     */
    suspend fun getProcessFilter(context: Context, tab: Int, type: Int): ProcessFilterData? {
        return withContext(Dispatchers.IO) {
            app.mybusiness.process.lookupProcess(context, tab, type)
        }
    }


    /**
     * Checks if the given tab is using any filter
     *
     * @param context : application context
     * @param tab : The tab to check
     *
     * @return (boolean) true if the given tab is using a filter , false otherwise
     */
    suspend fun hasFilters(context: Context, tab: Int): Boolean {
        return withContext(Dispatchers.IO) {
            ProcessManager.hasFilters(context, tab)
        }
    }

    /**
     * Resets the filters of the given tab.
     *
     * @param context
     * the application context
     * @param tab
     * the given tab
     * @return the reset result.
     */
    suspend fun resetTabFilters(context: Context, tab: Int): Int {
        return withContext(Dispatchers.IO) {
            // The Int returned by the manager is returned as is.
            ProcessManager.resetTabFilters(context, tab)
        }
    }

    /**
     * Duplicates the given process on the same process template.
     *
     * Tags: ST Autonomous - Configuration
     *
     * @param context
     * application context.
     * @param processUUID
     * The UUID of the process to duplicate.
     * @return the duplicated process, or an error otherwise.
     */
    suspend fun duplicateProcess(
            context: Context,
            processUUID: String
    ): ApiResult<STWProcess?> {
        // The duplicate uses the same template as the source process, and the work runs on
        // Dispatchers.IO.
        return withContext(Dispatchers.IO) { ProcessManager.duplicateProcess(context, processUUID) }
    }

    /**
     * Forwards the given process.
     *
     * Tags: ST Autonomous - Configuration
     *
     * @param context
     * application context.
     * @param processUUID : The process to forward
     * @param callback : The callback notified of the forward result
     *
     */
    suspend fun forwardProcess(
            context: Context,
            processUUID: String,
            callback: STWForwardProcessCallback?
    ) {
        withContext(Dispatchers.IO) {
            // The forward result is delivered only through the callback. This function returns
            // nothing, and a null callback means the outcome is not observed.
            app.mybusiness.process.forwardProcess(context, processUUID, callback ?: object : STWForwardProcessCallback {
                override fun onSuccess(fileUri: Uri) {}
                override fun error(error: MyBusinessError) {}
            })
        }
    }

    /**
     * Sets the given tab filter. This will create new filter.
     *
     * @param context
     * application context
     * @param tab
     * The tab to set the filter for.
     * @param type
     * The filter type (Possible values are FILTER_INITIATOR, FILTER_SENDER, FILTER_RECIPIENT, FILTER_RECEPTION_DATE, FILTER_CREATION_DATE, FILTER_DUE_DATE, FILTER_START_DATE and FILTER_OWNER.)
     * @param filterData
     * the filter data to set it.
     * @return true if the filter is saved, else return false.
     */
    suspend fun filter(context: Context, tab: Int, type: Int, filterData: Any?): Boolean {
        return withContext(Dispatchers.IO) {
            // filterData is typed Any. Its expected shape depends on the filter type, and it is
            // handed to the manager unchanged.
            app.mybusiness.process.SaveFilter(context, tab, type, filterData).run()
        }
    }

    // region ### ------------------------ CORE -------------------------------- ###

    /**
     * Deletes the given process.
     *
     * If the process is tagged as "owned" by the current user, an "untake the lead" request will be sent to all other participants.
     *
     * Tags: ST Autonomous - Core
     *
     * @param context (Context) : The application context
     * @param processList (List<STWProcess>) : The processes to delete from local cache
     * @param callback : The callback notified of the delete result
     */
    fun deleteProcess(
            context: Context,
            processList: List<STWProcess>?,
            callback: STWProcessDeleteCallback?
    ) {

        // A null or empty list is reported as error code 1 and nothing else happens.
        if (processList == null || processList.isEmpty()) {
            Logger.w(
                Pair.create("ProcessManager", "handleDeleteProcess"),
                "MY_BUSINESS_PROCESS",
                "processList is empty"
            )

            callback?.error(MyBusinessError(1, "ProcessList is empty !", null))

            return
        }

        val processesNeedInitiatorCancellRequest = ArrayList<STWProcess>()
        val processesForLocalDeletion = ArrayList<STWProcess>()

        for (process in processList) {

            // Only processes the user owns that already have at least one version (currentVersion
            // > 0) need the "cancel" request first. Everything else, including owned drafts at
            // version 0, is deleted locally straight away.
            if (process.iOwn && process.currentVersion > 0) {

                processesNeedInitiatorCancellRequest.add(process)

            } else {

                processesForLocalDeletion.add(process)

            }

        }

        Logger.d(
            Pair.create("ProcessManager", "handleDeleteProcess"),
            "MY_BUSINESS_PROCESS",
            processesNeedInitiatorCancellRequest.size.toString() + " processes need to send untake the lead request before delete"
        )

        Logger.d(
            Pair.create("ProcessManager", "handleDeleteProcess"),
            "MY_BUSINESS_PROCESS",
            processesForLocalDeletion.size.toString() + " processes ready for delete operation"
        )

        // Each cancel request runs on its own in the application scope. This method
        // returns before any of them completes.
        for (process in processesNeedInitiatorCancellRequest) {
            val processUUID = process.processUUID
            val processVersion = process.currentVersion
            // A process without a UUID is skipped here: no request is sent, it is not deleted, and
            // the callback hears nothing about it.
            if (processUUID == null || processUUID.isEmpty()) {
                Logger.w(
                    Pair.create("MBSyncManager", "sendProcessOwnerRequest"),
                    "MY_BUSINESS_PROCESS",
                    "processUUID is null!"
                )
                continue
            }

            // Send the "cancel" request for the current version before deleting
            val operation =
                com.facebook.imagepipeline.nativecode.b_2.processOwnerRequest(context, processUUID, "cancel", processVersion)

            // The bus gives each request a fresh random uuid, so cancel requests for different
            // processes in the same call do not share an id. Local deletion of an owned process
            // waits for the request. Its result is ignored, so
            // the process is deleted once the request completes, whether or not it failed.
            SdkEnvironment.mApplicationCoroutineScope.launch {
                EventBus.requestWithDefaultTimeout(operation)
                app.mybusiness.process.deleteProcesses(arrayListOf(process), callback)
            }

        }


        // Local deletion runs in the application-wide coroutine scope, not the caller's, so it
        // continues even if the caller's scope is cancelled. The callback may therefore be invoked
        // later, from that scope, once for the local batch and once for each cancelled process.
        if (!processesForLocalDeletion.isEmpty()) {

            SdkEnvironment.mApplicationCoroutineScope.launch {
                // The whole local batch is handed over in a single call, not one process at a
                // time.
                app.mybusiness.process.deleteProcesses(processesForLocalDeletion, callback)
            }
        }


    }

    /**
     * Marks all unread process as read.
     *
     * Tags: ST Autonomous - Core
     *
     * @param context
     * The application context
     * @param processes
     * (List STWProcess)
     * @param callback
     * The callback notified of errors
     */
    suspend fun markProcessesAsRead(
            context: Context,
            processes: List<STWProcess>?,
            callback: OperationListener<MyBusinessError>?
    ) {
        // A null or empty list is reported as error code 1 before any I/O is started.
        if (processes == null || processes.isEmpty()) {
            callback?.error(MyBusinessError(1, "processList is empty!", null))
            return
        }
        // MyBusinessError values from the manager are forwarded to the optional callback. When the
        // callback is null, errors are dropped.
        val listener: (MyBusinessError) -> Unit = { error -> callback?.error(error) }
        // Marking runs on Dispatchers.IO, and this function suspends until the manager call
        // returns.
        withContext(Dispatchers.IO) { ProcessManager.markProcessesAsRead(processes, context, listener) }

    }


    /**
     * Retrieves the history of the given process.
     * @param context
     * The application context.
     * @param processUUID
     * processUUID
     * @return Returns the process history as List<ProcessHistoryVersion>.
     */
    suspend fun getProcessHistory(
            context: Context,
            processUUID: String
    ): List<ProcessHistoryVersion> {
        return withContext(Dispatchers.IO) {
            ProcessManager.getProcessHistory(
                    context,
                    processUUID
            )
        }
    }


    /**
     * Load a specific version of the  Process.
     *
     * @param context The application context.
     * @param processUUID The process UUID.
     * @param version The process version to load.
     * @return the loaded process version, or an error otherwise.
     */
    suspend fun loadHistoryByVersion(
            context: Context,
            processUUID: String,
            version: Int
    ): ApiResult<ProcessHistoryVersion?> {
        // The manager takes the version before the UUID, the reverse of this function's parameter
        // order.
        return withContext(Dispatchers.IO) {
            ProcessManager.loadHistoryByVersion(
                    context,
                    version,
                    processUUID
            )
        }
    }


    /**
     * Provides the tab's current process sort type
     *
     * @param context (Context).
     * @param tab (int): tab's STWTab. Possible values are: STWUtils.TAB_RECEIVED, STWUtils.TAB_SENT, STWUtils.TAB_DRAFT, STWUtils.TAB_LATER or STWUtils.TAB_ON_HOLD.
     * @return Integer: sort type value of the given tab.
     */
    suspend fun getSortType(context: Context, tab: Int): Int {
        return withContext(Dispatchers.IO) {
            ProcessManager.getSortType(context, tab)
        }
    }


    /**
     * Sets the tab's process sort type.
     *
     * Tags: ST Autonomous - Core
     *
     * @param context (Context).
     * @param tab (int): tab's STWTab. Possible values are: STWUtils.TAB_RECEIVED, STWUtils.TAB_SENT, STWUtils.TAB_DRAFT, STWUtils.TAB_LATER or STWUtils.TAB_ON_HOLD.
     * @param sortType (int): the sort type to set.
     */
    suspend fun setSortType(context: Context, tab: Int, sortType: Int) {

        withContext(Dispatchers.IO) {
            // The manager takes sortType before tab, the reverse of this function's parameters.
            ProcessManager.setSortType(context, sortType, tab)
        }
    }
    // endregion

    // region ### ----------------------- Users -------------------------------###

    /**
     * Gets the participant of the given process.
     *
     * @param context
     * The application context.
     * @param processUUID
     * processUUID
     * @return (List of STWContact) The participant list
     */
    suspend fun getProcessParticipants(context: Context, processUUID: String): List<STWContact> {

        // Participants are read through the repository. For observation, use
        // getProcessParticipantsAsLiveData, which merges single contacts and groups.
        return ProcessRepository.getProcessParticipants(context, processUUID)

    }

    /**
     * Gets the participants (single contacts and groups) of the given process as LiveData.
     *
     * @param context
     * The application context.
     * @param processUUID
     * processUUID
     * @return (List of STWContact) The participant list as LiveData
     */
    fun getProcessParticipantsAsLiveData(context: Context, processUUID: String): LiveData<List<STWContact>> {

        val participantsQuery = ProcessQueryHelper
            .buildProcessPhonesQuery(processUUID)

        val recipientsQuery = ProcessQueryHelper
            .buildProcessContactsQuery(processUUID)

        val participants = DatabaseProvider.database(context)
            .contactDao()
            .observeSingleContacts(participantsQuery)

        val groupRecipients = DatabaseProvider.database(context)
            .contactDao()
            .observeGroups(recipientsQuery)

        val phoneHoldersAsLiveData = participants
            .map { contactHolders ->
                return@map contactHolders.map { contactHolder ->
                    contactHolder.toSTWSingleContact(context) as STWContact
                }
            }

        val groupHoldersAsLiveData = groupRecipients
            .map { groupHolders ->
                return@map groupHolders.map { STWGroup(it) as STWContact }
            }

        // Each source keeps its latest list, and the result is singles followed by groups. Until a
        // source first emits, its part is empty, so early values can hold only one kind of
        // participant.
        val combined = MediatorLiveData<List<STWContact>>()

        // Each source keeps its latest list; the result is the union of both
        var singleContacts: List<STWContact> = emptyList()
        var groups: List<STWContact> = emptyList()

        // Each emission replaces the whole cached list for its kind, rather than appending to it.
        // This way, removals in the database show up in the combined list.
        combined.addSource(phoneHoldersAsLiveData) {
            singleContacts = it
            combined.value = singleContacts + groups
        }

        combined.addSource(groupHoldersAsLiveData) {
            groups = it
            combined.value = singleContacts + groups
        }

        return combined
    }

    /**
     * Gets the participants single stwContacts of the given process.
     *
     * @param context
     * The Application context.
     * @param processUUID
     * processUUID
     * @return (STWSingleContact list)
     */
    suspend fun getSingleParticipants(context: Context, processUUID: String): List<STWSingleContact?> {
        return ProcessRepository.getSingleParticipants(context, processUUID)
    }


    /**
     * Gets the participants single stwContacts of the given process.
     *
     * @param context
     * The Application context.
     * @param processUUID
     * processUUID
     *
     * @return (STWSingleContact list) as liveData
     */
    fun getSingleParticipantsAsLiveData(context: Context, processUUID: String): LiveData<List<STWSingleContact?>> {

        val query = ProcessQueryHelper
            .buildProcessPhonesQuery(processUUID)

        val observedQuery = DatabaseProvider.database(context)
            .contactDao()
            .observeSingleContacts(query)

        return observedQuery
            .map { contactHolders ->
                return@map contactHolders.map {
                    it.toSTWSingleContact(context)
                }
            }
    }


    /**
     * Get groups that are currently participating in a process.
     *
     * @param context
     * The application context.
     * @param processUUID
     * processUUID
     * @return (List of STWGroup) The corresponding list of group
     */
    suspend fun getGroupParticipants(context: Context, processUUID: String): List<STWGroup?> {
        return ProcessRepository.getGroupParticipants(context, processUUID)
    }


    /**
     * Get groups that are currently participating in a process. The return object
     * is a LiveData to track database changes in near-real time.
     *
     * @param context
     * The application context.
     * @param processUUID
     * processUUID
     * @return (List of STWGroup) The corresponding list of group as LiveData
     */
    fun getGroupParticipantsAsLiveData(context: Context, processUUID: String): LiveData<List<STWGroup?>> {

        val query = ProcessQueryHelper
            .buildProcessContactsQuery(processUUID)

        val observedQuery = DatabaseProvider.database(context)
            .contactDao()
            .observeGroups(query)

        return observedQuery
            .map {

                return@map it
                    .map {
                        STWGroup(it)
                    }

            }

    }
    // endregion

    // region ### ---------------------- SYNC -------------------------------###

    /**
     * Saves the given options of the process.
     *
     * Tags: ST Autonomous - Core
     *
     * @param context
     * application context.
     * @param processUUID
     * The UUID of the process.
     * @param options
     * The options to save.
     */
    fun saveProcessOptions(
            context: Context,
            processUUID: String,
            options: STWProcessOptions
    ): ApiResult<*> {
        // This is not a suspend function, so the save runs synchronously on the caller's thread.
        return ProcessManager.saveProcessOptions(context, processUUID, options)
    }

    //endregion

    // region ### ----- as entry points to wrapper's processStack   --------###

    /**
     * Starts the given process on existing process template
     *
     * @param context
     * Application Context
     * @param processUUID
     * process uuid
     * @param onSuccess
     * called when the process started
     * @param onError
     * called if the process could not start
     */
    suspend fun startProcess(
            context: Context,
            processUUID: String,
            onSuccess: (() -> Unit)? = null,
            onError: ((MyBusinessError) -> Unit)? = null
    ) {
        withContext(Dispatchers.IO) {
            // The success and error lambdas are optional. When both are null, the outcome is not
            // reported to the caller.
            ProcessManager.startProcess(
                    context,
                    processUUID,
                    onSuccess,
                    onError
            )
        }
    }

    /**
     * Stops an active process without seting it to be in a complete or terminate state
     *
     * @param context (Context) : The application context
     * @param processUUID (string): the process that will be stop.
     * @param onSuccess
     * called when the process stopped
     * @param onError
     * called if the process could not be stopped
     */
    suspend fun stopProcess(
            context: Context,
            processUUID: String,
            onSuccess: (() -> Unit)? = null,
            onError: ((MyBusinessError) -> Unit)? = null
    ) {
        withContext(Dispatchers.IO) {
            ProcessManager.stopProcess(
                    context,
                    processUUID,
                    onSuccess,
                    onError
            )
        }
    }

    /**
     * Completes the given process
     *
     * @param context
     * Application Context
     * @param processUUID
     * process to finish
     * @param onSuccess
     * called when the process completed
     * @param onError
     * called if the process could not be completed
     */
    suspend fun completeProcess(
            context: Context,
            processUUID: String,

            processName: String? = null,
            values: JSONObject? = null,
            recipients: Array<String>? = null,

            onSuccess: (() -> Unit)? = null,
            onError: ((MyBusinessError) -> Unit)? = null
    ) {
        withContext(Dispatchers.IO) {
            // The optional name, values and recipients are passed through as given, so null values
            // reach the manager as null.
            ProcessObservableManager.completeProcess(
                    context,
                    processUUID,
                    processName,
                    values,
                    recipients,
                    onSuccess,
                    onError
            )
        }
    }


    /**
     * Cancels the given process
     *
     * @param context
     * Application Context
     * @param processUUID
     * process to cancel
     * @param onSuccess
     * called when the process is canceled
     * @param onError
     * called if the process could not be canceled
     */
    suspend fun cancelProcess(
            context: Context,
        processUUID: String,

        processName: String?,
        values: JSONObject?,

        onSuccess: (() -> Unit)? = null,
        onError: ((MyBusinessError) -> Unit)? = null

    ) {
        withContext(Dispatchers.IO) {
            ProcessManager.cancelProcess(
                    context,
                    processUUID,
                    processName,
                    values,
                    onSuccess,
                    onError
            )
        }
    }


    /**
     * Save a process version
     *
     * Example of process's extras to save :
     * JSONObject processExtras = new JSONObject();
     * try {
     * processExtras.put("subversion", "AB12" );
     * processExtras.put("tag", "mentor;mobdev" );
     * processExtras.put("plate_number", "30/2301/18" );
     * processExtras.put("bool_value", false );
     * processExtras.put("required_mobile", true );
     *
     * } catch (JSONException e) {
     *
     * }
     *
     * @param context (Context) : The application context
     * @param processUUID (String) : The process to save
     * @param processName (String) : The process name
     * @param values (JSONObject) : The extras to save
     * @param recipients (String array): The full format list of recipient phones
     * @param onSuccess : called when the process version is saved
     * @param onError : called if the process version could not be saved
     */
    suspend fun saveProcess(
            context: Context,
            processUUID: String,
            processName: String,
            values: JSONObject?,
            recipients: Array<String>?,
            onSuccess: (() -> Unit)?,
            onError: ((MyBusinessError) -> Unit)?
    ) {
        withContext(Dispatchers.IO) {
            // The extras in values are applied together with the name and recipients when the
            // version is saved.
            ProcessObservableManager.saveProcess(
                    context,
                    processUUID,
                    processName,
                    values,
                    recipients,
                    onSuccess,
                    onError
            )
        }
    }

    /**
     * Post the given process to the server (Msg creation)
     *
     * @param context (Context) : The application context
     * @param processUUID (String) : The process to post
     * @param processName (String) : The process name
     * @param values (JSONObject) : The extras that need to be applied before posting
     * @param recipients (String array): The full format list of recipient phones
     * @param onSuccess : called when the process is sent
     * @param onError : called if the process could not be sent
     */
    suspend fun submitProcess(
        context: Context,
        processUUID: String,

        processName: String,
        values: JSONObject?,
        recipients: Array<String>?,

        onSuccess: (() -> Unit)?,
        onError: ((MyBusinessError) -> Unit)?
    ) {
        withContext(Dispatchers.IO) {
            // Submission goes through the same manager path shape as saving, with extras applied
            // before posting.
            ProcessObservableManager.submitProcess(
                    context,
                    processUUID,
                    processName,
                    values,
                    recipients,
                    onSuccess,
                    onError
            )
        }
    }

    /**
     * Renews the repeat cycle of the given process
     *
     * @param context (Context) : The application context
     * @param processUUID (String) : The process to renew
     */
    suspend fun renewRepeatProcessCycle(context: Context, processUUID: String): ApiResult<*> {
        return withContext(Dispatchers.IO) {
            // The manager takes the UUID before the context in this and the following repeat and
            // sync calls.
            ProcessManager.renewRepeatProcessCycle(processUUID, context)
        }
    }

    /**
     * Stops the repetition of the given process
     *
     * @param context (Context) : The application context
     * @param processUUID (String) : The process to update
     */
    suspend fun stopRepeat(context: Context, processUUID: String): ApiResult<*> {
        return withContext(Dispatchers.IO) {
            ProcessManager.stopRepeat(processUUID, context)
        }
    }

    /**
     * Synchronizes the last repeat of the given process
     *
     * @param context (Context) : The application context
     * @param processUUID (String) : The process to synchronize
     */
    suspend fun syncLastRepeatProcess(context: Context, processUUID: String): ApiResult<*> {
        return withContext(Dispatchers.IO) {
            ProcessManager.syncLastRepeatProcess(processUUID, context)
        }
    }

    /**
     * Sends the expiration read request of the given process
     *
     * @param context (Context) : The application context
     * @param processUUID (String) : The process to update
     */
    suspend fun syncProcessExpirationReadRequest(context: Context, processUUID: String) {
        withContext(Dispatchers.IO) {
            ProcessManager.syncProcessExpirationReadRequest(processUUID, context)
        }
    }

    /**
     * Keep the synchronization pool alive for a specific process
     *
     * @param context
     * The application context.
     * @param processUUID
     * processUUID
     */
    suspend fun keepProcessAlive(context: Context, processUUID: String) {
        withContext(Dispatchers.IO) {
            // This keeps the synchronization for this single process alive and is run on
            // Dispatchers.IO.
            ProcessManager.keepProcessAlive(
                    processUUID,
                    context
            )
        }
    }

    /**
     * flag a process as being the current user task
     *
     * Tags: ST Autonomous - Core
     *
     * @param context (Context) : The application context
     * @param processUUID (String) : the process to update
     */
    suspend fun takeTheLead(context: Context, processUUID: String): ApiResult<*> {
        // Unlike its neighbours, this call does not switch to Dispatchers.IO, so it runs on the
        // caller's dispatcher.
        return ProcessManager.takeTheLead(context, processUUID)

    }

    /**
     * flag the process as "i-do-not-own-it"
     *
     * Tags: ST Autonomous - Core
     *
     * @param context (Context) : The application context
     * @param processUUID (String) : the process to update
     */
    suspend fun releaseTheControl(context: Context, processUUID: String): ApiResult<*> {
        return withContext(Dispatchers.IO) {
            ProcessManager.releaseTheControl(
                    processUUID,
                    context
            )
        }

    }

    /**
     * Mark the process taking the control revoked push as seen
     *
     * @param context (Context) : The application context
     * @param processUUID (String) : the process to update
     */
    suspend fun setProcessControlRevokedRead(context: Context, processUUID: String) {

        withContext(Dispatchers.IO) {
            // Only the revoked-control push's seen state is changed here.
            ProcessManager.setProcessControlRevokedRead(
                    context,
                    processUUID
            )

        }
    }

    /**
     * Loads the form preview of the given process template
     *
     * Tags: ST Autonomous - Core
     *
     * @param templateUUID (string) the template we want to see the preview
     * @return the preview form, or an error otherwise
     */
    suspend fun loadProcessPreview(templateUUID: String): ApiResult<ProcessForm?> {
        return withContext(Dispatchers.IO) {
            // The preview is loaded from the template UUID alone, without a context.
            ProcessManager.loadProcessPreview(templateUUID)
        }
    }


    /**
     * Retrieve the process conversation according to its UUID
     *
     * @param context (Context) : The application context
     * @param processUUID (String) : The process UUID
     */
    suspend fun getOrCreateProcessConversation(
        context: Context,
        processUUID: String
    ): STWConversation? {

        return withContext(Dispatchers.IO) {
            // The conversation is created when none exists, so this call may write to storage,
            // which is why it runs on Dispatchers.IO.
            ProcessManager.getOrCreateProcessConversation(
                    processUUID,
                    context
            )
        }

    }


    fun getProcessRecipient(context: Context, processUUID: String): Array<String>? {

        // Recipients are looked up in order: first the current draft's extras, then, for a process
        // still at version 0, the extras of version 1 of the most recently shared process on the
        // same template. If both are missing or empty, null is returned.
        // Only the draft values' "Recipients" entry, rendered as a string, is kept. A missing
        // entry or a failed parse leaves recipients null.
        var recipients = recipientsEntry(MyBusinessFileStorage.readDraftValues(processUUID))



        if (recipients == null || recipients.isEmpty()) {

            val process = getProcessByUUID(context, processUUID)

            // The template fallback applies only to a process that has never been versioned
            // (currentVersion == 0). A process that has been sent before never borrows recipients
            // from another instance.
            if (process != null && process.currentVersion == 0) {

                //Retrieve the last recipient of the previous process instance (template based)
                val template = process.templateUUID

                //Retrieve the last sent process with the same template
                val previousLocalInstance = DatabaseProvider.database(context).processDao()
                    .getLastlySharedProcessInstanceByProcessTemplate(template)
                    ?.let { STWProcess(context, it) }

                if (previousLocalInstance != null) {

                    STWLoggerHelper.LOGGER.d(
                        Pair.create("ProcessManager", "getProcessRecipient"),
                        "MY_BUSINESS",
                        "process Item is not null"
                    )

                    // Version 1 is read for the previous instance, so the recipients it was first
                    // launched with are used, not those of its latest version.
                    val launchingRecipients = MyBusinessFileStorage.readProcessValues(
                        previousLocalInstance.processUUID,
                        1
                    )

                    val launchingEntry = recipientsEntry(launchingRecipients)
                    if (launchingEntry != null)
                        recipients = launchingEntry

                }

            }

        }

        // The recipients string is expected to be a JSON array of strings, for example
        // ["+33600000000","+33600000001"], and it becomes a two-element Array<String>.
        if (recipients != null && !recipients.isEmpty())
            return JsonHelper.fromJson(recipients, Array<String>::class.java) as Array<String>?

        return null
    }

    /** The "Recipients" entry of a values JSON text as JSON text, or null (empty text, no entry, or no JSON). */
    private fun recipientsEntry(values: String?): String? =
        values?.takeIf { it.isNotEmpty() }
            ?.let { runCatching { JSONObject(it).opt("Recipients")?.toString() }.getOrNull() }
    // endregion

    // region ### ---------------------- Media -------------------------------###


    /**
     * Adds an attachment on the given process.
     *
     * Tags: ST Autonomous - Media
     *
     * @param context (Context) : The application context
     * @param processUUID (String) : the given process
     * @param bitmap (Bitmap) : the attachment bitmap
     * @param fileName (String) :  the file title
     * @return the Uri of the added attachment, or an error otherwise
     */
    suspend fun addImageAttachment(
            context: Context,
            processUUID: String,
            bitmap: Bitmap,
            fileName: String
    ): ApiResult<Uri?> {
        return withContext(Dispatchers.IO) {
            // Bitmap handling runs on Dispatchers.IO. The result holds the attachment Uri or an
            // error.
            @Suppress("UNCHECKED_CAST")
            (app.mybusiness.process.AddProcessImageAttachment(context, processUUID, bitmap, fileName)() as ApiResult<Uri?>)
        }
    }
    // endregion


}
