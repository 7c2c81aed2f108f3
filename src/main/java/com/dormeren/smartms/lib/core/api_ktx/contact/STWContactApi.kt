package com.dormeren.smartms.lib.core.api_ktx.contact

import account.AccountManager
import android.content.Context
import android.graphics.Bitmap
import android.util.Pair
import androidx.annotation.IntRange
import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.dormeren.smartms.lib.core.api_ktx.contact.model.MBUserGroupMembershipType
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.map
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingSource
import androidx.sqlite.db.SupportSQLiteQueryBuilder
import com.dormeren.smartms.lib.core.api.contact.STWContactFilterOption
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.internal_ktx.STWPagingSource
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.contact.callback.ContactOperationCallback
import com.dormeren.smartms.lib.core.api.contact.STWContactManager
import com.dormeren.smartms.lib.core.api_ktx.contact.model.ContactMapper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.PhoneMapper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContactDirectory
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroupDetails
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWOperationalStatus
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWPhone
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRoleIcon
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSearchableContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriberDetails
import com.dormeren.smartms.lib.core.api_ktx.events.Disposable
import com.dormeren.smartms.lib.core.api_ktx.events.MultiObservableApi
import com.dormeren.smartms.lib.core.data.item.OperationalStatusItem
import com.dormeren.smartms.lib.core.data.item.PhoneItem
import com.dormeren.smartms.lib.core.data.item.RoleIconItem
import com.dormeren.smartms.lib.logger.Logger
import app.contact.FavoriteContactDirectory
import app.contact.InternalContactApi
import com.dormeren.smartms.lib.core.api_ktx.contact.ContactApiHelper
import com.dormeren.smartms.lib.core.data.db.room.provider.contacts.ContactDataProviderKt
import core.SdkEnvironment
import app.contacts.query.ContactQueries.queryContactsByNumber
import app.contacts.query.ContactQueries
import app.contacts.LocalContactDao
import database.DatabaseProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import app.api.EventBus
import app.util6.isOperationalStatusAllowed
import app.di.PreferenceStore
import app.engine.MultiTaskHandler
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings
import app.notify.OperationalStatusNotifier
import app.contacts.LocalDao
import app.util.StringUtils
import app.util4.getCurrentUserPhone

/**
 * API used to manage SmartMS contacts.
 */
object STWContactApi : MultiObservableApi() {

    private const val DEFAULT_PAGE_SIZE = 20

    /**
     * Pages hold 20 items and prefetch starts 20 items before the end. The first load fetches 50
     * items, so the first screen fills without a second request. DEFAULT_PAGE_SIZE is not read
     * here; the literal 20 is repeated.
     */
    private fun getDefaultPageConfig() = PagingConfig(pageSize = 20, prefetchDistance = 20, initialLoadSize = 50)

    override val observableManager: List<EventBus> get() {
        // Both managers are observed together. Events from either are delivered through this
        // single API object.
        return listOf(InternalContactApi, OperationalStatusNotifier)
    }

    /**
     * Enable the display of the contact name in reverse order, entered display name is considered
     * to be the lastName.
     *
     * @param context The current calling context
     * @param enabled The active state
     */
    fun enableReverseContactNameDisplay(context: Context, enabled: Boolean) {
        InternalContactApi.enableReverseContactNameDisplay(context, enabled) }

    /**
     * Check if the contact name is displayed in reverse order.
     *
     * @param context The current calling context
     */
    fun isReverseContactNameDisplayEnabled(context: Context): Boolean =
        InternalContactApi.isReverseContactNameDisplayEnabled(context)

    /* ------------------------------------------------------------
     * Contacts
     * -----------------------------------------------------------*/
    // ##################### Platform contacts api with paging #####################

    // ############################ Contacts Cache ##############################

    /**
     * Get all contacts as paging source.
     *
     * @param context The current calling context
     *
     * @return a [PagingSource] of [STWContact] list
     */
    fun getAllContactsAsPagingSource(context: Context): PagingSource<Int, STWContact> =
        STWPagingSource { from, pageSize -> ContactDataProviderKt.getSuspendedAllContacts(context, from, pageSize).orEmpty() }

    /**
     * Get all contacts as a list of [STWContact]
     *
     * @param context The current calling context
     * @param from start loading items from this index
     * @param pageSize Number of items to fetch
     *
     * @return a list of [STWContact]
     */
    @WorkerThread
    suspend fun getAllContacts(context: Context, @IntRange(from = 0) from: Int? = null, @IntRange(from = 0) pageSize: Int? = null): List<STWContact> {
        return ContactDataProviderKt.getSuspendedAllContacts(context, from, pageSize).orEmpty()
    }

    /**
     * Get contacts matching [search] by name or phone number as a list of [STWSingleContact]
     *
     * @param context The current calling context
     * @param search search by displayName or phoneNumbers
     * @param from start loading items from this index
     * @param pageSize Number of items to fetch
     */
    suspend fun getAllContactsWithPhoneSearch(
        context: Context,
        search: String,
        from: Int,
        pageSize: Int
    ): List<STWSingleContact> = ContactDataProviderKt.getALlContactsBySearchOnPhone(context, search, from, pageSize).orEmpty()

    /**
     * Get all contacts as Flow of [STWContact] list
     *
     * @param context The current calling context
     * @param search search by displayName or phoneNumbers
     *
     * @return a Flow of [STWContact] list
     */
    fun getAllContactsWithPhoneSearchAsFlow(
        context: Context,
        search: String? = null
    ): Flow<List<STWContact>> {
        val query = queryContactsByNumber(context, search)
        Logger.d(Pair.create("ContactDataProviderKt", "getAllContactsWithPhoneSearchAsFlow"), "MY_BUSINESS", "search for  : $search")
        Logger.d(Pair.create("ContactDataProviderKt", "getAllContactsWithPhoneSearchAsFlow"), "MY_BUSINESS", "query : " + query.sql)
        // Whether operational status is allowed is read once, when the Flow is built. If the
        // feature is toggled later, an existing Flow keeps its original query shape; callers must
        // rebuild it.
        return if (isOperationalStatusAllowed) {
            // distinctUntilChanged drops re-emissions with equal rows, so the mapping to
            // STWContact does not run again for unchanged data.
            DatabaseProvider.getInstance(context).contactDao()
                .observeContactsFlow(query)
                .distinctUntilChanged()
                .map { rows -> rows.mapNotNull { ContactMapper.mapContact(context, it) } }
        } else {
            DatabaseProvider.getInstance(context).contactDao()
                .observeContactsFlow(query)
                .distinctUntilChanged()
                .map { rows -> rows.mapNotNull { ContactMapper.mapContact(context, it) } }
        }
    }

    /**
     * Get all contacts as LiveData of [STWContact] list
     *
     * @param context The current calling context
     * @param search search by displayName or phoneNumbers
     *
     * @return a LiveData of [STWContact] list
     */
    fun getAllContactsWithPhoneSearchAsLiveData(
        context: Context,
        search: String? = null
    ): LiveData<List<STWContact>> {
        val query = queryContactsByNumber(context, search)
        // As with the Flow variant, the status check is made when the LiveData is built, not on
        // every emission.
        return if (isOperationalStatusAllowed) {
            val contactDao = DatabaseProvider.getInstance(context).contactDao()
            ContactApiHelper.mapToSTWContacts(context, contactDao.observeContacts(query))
                .map { contacts -> contacts.filterIsInstance<STWSingleContact>() }
        } else {
            DatabaseProvider.getInstance(context)
                .contactDao()
                .observeContacts(query)
                .map { rows -> rows.mapNotNull { ContactMapper.mapContact(context, it) } }
                .map { contacts -> contacts.filterIsInstance<STWSingleContact>() }
        }
    }

    /**
     * Get all contacts as LiveData of [STWContact] list
     *
     * @param context The current calling context
     *
     * @return a LiveData of [STWContact] list
     */
    fun getAllContactsAsLiveData(context: Context): LiveData<List<STWContact>> {
        // With operational status allowed, the query joins statuses and maps through
        // ResolveOperationalStatusPhone. Otherwise it maps through ResolveSmartMSPhone, which has
        // no status data.
        return if (isOperationalStatusAllowed) {
            DatabaseProvider.getInstance(context)
                .contactDao()
                .observeContacts(queryContactsByNumber(context, null))
                .map { rows -> rows.mapNotNull { ContactMapper.mapContact(context, it) } }

        } else {
            DatabaseProvider.getInstance(context)
                .contactDao()
                .observeContacts(queryContactsByNumber(context, null))
                .map { rows -> rows.mapNotNull { ContactMapper.mapContact(context, it) } }

        }
    }

    /**
     * Get all contacts, optionally matching [search] by name or phone number, as LiveData of [STWContact] list
     *
     * @param context The current calling context
     * @param search search by name or phone number
     *
     * @return a LiveData of [STWContact] list
     */
    fun getAllContactsAsLiveData(context: Context, search: String? = null): LiveData<List<STWContact>> {
        // Builds the search clause for the contacts query. With no search it stays empty and the
        // selection is only "is_group = 0". With a search it is appended after that, so it must
        // start with " AND ".
        var where = ""
        val selectionArgs: Array<String>?
        val nameSelection: String
        val phoneSelection: String
        if (!search.isNullOrEmpty()) {
            // The value is bound through "?" placeholders, so single quotes in the input are kept
            // as typed and only the wildcards below are escaped.
            var escapedSearch: String = search
            // Only the LIKE wildcards "_" and "%" are escaped, and only when present. The escape
            // character passed to StringUtils.escapeWildcard must match the ESCAPE clause used
            // below.
            if (escapedSearch.contains("_")) {
                escapedSearch = StringUtils.escapeWildcard(escapedSearch, "_")
            }
            if (escapedSearch.contains("%")) {
                escapedSearch = StringUtils.escapeWildcard(escapedSearch, "%")
            }
            // The normalized form is used for the name match against normalized_name. If
            // normalizing leaves nothing, the escaped raw input is used instead, so the name
            // argument is never just "%%". That would match every row.
            val normalizedSearch = StringUtils.normalize(escapedSearch)
            // names are matched on the normalized search when there is one, phone numbers on the raw input
            selectionArgs = arrayOf(
                "%${if (StringUtils.isEmpty(normalizedSearch)) escapedSearch else normalizedSearch}%",
                "%$escapedSearch%"
            )
            // Both selections use the same ESCAPE character, so an escaped "_" or "%" in either
            // argument is matched literally.
            nameSelection = " normalized_name LIKE ?  ESCAPE '\u00a7' "
            phoneSelection = " international_number LIKE ?  ESCAPE '\u00a7'"
        } else {
            selectionArgs = null
            nameSelection = ""
            phoneSelection = ""
        }
        // The two fragments are chained in a fixed order. First the phone fragment becomes " WHERE
        // <phone> ) ", which closes the subquery. That is then appended after the name clause and
        // the opening "IN ( SELECT ... FROM phones". Reordering these steps breaks the
        // parentheses.
        if (nameSelection.isNotEmpty()) {
            if (phoneSelection.isNotEmpty()) {
                where = " WHERE $phoneSelection) "
            }
            where = " AND $nameSelection OR  system_contact_id IN ( SELECT system_contact_id FROM phones$where"
        }
        // The final selection reads "is_group = 0 AND <name> OR system_contact_id IN (SELECT
        // system_contact_id FROM phones WHERE <phone>)". SQL gives AND precedence over OR, so it
        // groups as "(is_group = 0 AND <name>) OR (id in phones matching <phone>)". The order of
        // selectionArgs must follow the placeholders: name first, phone second.
        val selection = "is_group = 0$where"
        // distinct() is needed because the same contact can satisfy both the name and phone parts
        // of the OR.
        val query = SupportSQLiteQueryBuilder.builder("contacts")
            .distinct()
            .columns(LocalContactDao.getContactColumns(context))
            .selection(selection, selectionArgs)
            .orderBy(LocalContactDao.getSortOrder(context))
            .create()
        return ContactApiHelper.mapToSTWContacts(
            context,
            DatabaseProvider.getInstance(context).contactDao().observeContacts(query)
        )
    }

    fun getOrCreatePhoneWithRecipientByNumber(
        context: Context,
        internationalNumber: String
    ): PhoneItem? {
        return InternalContactApi.getOrCreatePhoneWithRecipientByNumber(
            context,
            internationalNumber
        )
    }

    // *************** Not Smart MS Contacts *******************

    /**
     * Get all Non-Smart MS contacts as a list of [STWContact].
     *
     * A Non-Smart MS Contact is a contact that use Smart MS but who is not in the user's phone contacts
     *
     * @param context The current calling context
     * @param search search By name
     * @param from start loading items from this index
     * @param pageSize Number of items to fetch
     *
     * @return a list of [STWContact] list
     */
    @WorkerThread
    suspend fun getNonSmartMSContacts(
        context: Context,
        search: String? = null,
        @IntRange(from = 0) from: Int? = null,
        @IntRange(from = 0) pageSize: Int? = null,
    ): List<STWContact> = ContactDataProviderKt.getSuspendedNonSmartMSContacts(context, search, from, pageSize).orEmpty()

    /**
     * Get all non-Smart MS contacts as Flow of [STWContact] list.
     *
     * A NonSmartMS Contact is a contact that use Smart MS but who is not in the user's phone contacts
     *
     * @param context The current calling context
     * @param search search By name
     *
     * @return a Flow of [STWContact] list
     */
    fun getNonSmartMSContactsAsFlow(
        context: Context,
        search: String? = null
    ): Flow<List<STWContact>> {
        // Both offset and limit are passed as null, so the Flow returns every matching row rather
        // than one page.
        val query = ContactQueries.buildNonSmartMSContactsQuery(context, search, null, null)
        return DatabaseProvider.getInstance(context).contactDao().observeContactsFlow(query)
            .distinctUntilChanged()
            .map { rows -> rows.mapNotNull { ContactMapper.mapContact(context, it) } }
    }

    /**
     * Get all non Smart MS contacts as LiveData.
     *
     * A NonSmartMS Contact is a contact that use Smart MS but who is not in the user's phone contacts
     *
     * @param context The current calling context
     *
     * @return a LiveData of [STWContact] list
     */
    fun getNonSmartMSContactsAsLiveData(context: Context): LiveData<List<STWContact>> {
        // Delegates with a null search, which leaves the query without a name filter.
        return getNonSmartMSContactsAsLiveData(context, null)
    }

    /**
     * Get all Non Smart MS contacts as LiveData of [STWContact] list
     *
     * @param context The current calling context
     * @param search search By name
     *
     * @return a LiveData of [STWContact] list
     */
    fun getNonSmartMSContactsAsLiveData(
        context: Context,
        search: String? = null
    ): LiveData<List<STWContact>> {
        val query = ContactQueries.buildNonSmartMSContactsQuery(context, search, null, null)

        return ContactApiHelper.mapToSTWContacts(
            context,
            DatabaseProvider.getInstance(context)
                .contactDao()
                .observeContacts(query)
        )
    }

    // ################## Company contacts (platform contacts)

    /**
     *
     * Get company Contacts as LiveData containing a list of [STWContact]
     *
     * @param context The current calling context
     * @param filter contact filter
     *
     * @return A [LiveData] list of [STWContact]
     */
    fun getCompanyContactsAsLiveData(
        context: Context,
        filter: Int = 0
    ): LiveData<List<STWContact>> {
        // The query is built from the same filter value that picks the branch below. Filter 1
        // reads group rows, 2 reads contacts with phones, and anything else, including the default
        // 0, reads contacts with phones and statuses.
        val query = ContactQueries.buildCompanyContactsQuery(context, filter, null, null, null)
        return when (filter) {
            1 ->
                DatabaseProvider.getInstance(context).contactDao()
                    .observeGroups(query)
                    .map { contacts -> contacts.map { STWGroup(it) } }
            // Filter 2 maps through ContactApiHelper whether or not operational status is allowed.
            // Unlike getFilteredCompanyContactsAsLiveData, this branch has no status check.
            2 ->
                ContactApiHelper.mapToSTWContacts(
                    context,
                    DatabaseProvider.getInstance(context).contactDao().observeContacts(query)
                )
            else ->
                DatabaseProvider.getInstance(context).contactDao()
                    .observeContacts(query)
                    .map { rows -> rows.mapNotNull { ContactMapper.mapContact(context, it) } }
        }
    }

    /**
     * Get company contacts by list with filter as a list of [STWContact].
     *
     * @param context The current calling context
     * @param filter Filter used when getting contacts
     * @param from start loading items from this index
     * @param pageSize Number of items to fetch
     *
     * @return a list of [STWContact]
     */
    @WorkerThread
    suspend fun getCompanyContactsByFilter(
        context: Context,
        filter: Int = 0,
        @IntRange(from = 0) from: Int? = null,
        @IntRange(from = 0) pageSize: Int? = null
    ): List<STWContact> = ContactDataProviderKt.getSuspendedCompanyContacts(
        context,
        filter,
        null,
        from,
        pageSize
    ).orEmpty()

    /**
     * Get company contacts by list with filter as a list of [STWContact].
     *
     * @param context The current calling context
     * @param contactFilterOption A [STWContactFilterOption]
     * @param from start loading items from this index
     * @param pageSize Number of items to fetch
     *
     * @return a list of [STWContact]
     */
    @WorkerThread
    suspend fun getCompanyContactsByFilter(
        context: Context,
        contactFilterOption: STWContactFilterOption? = null,
        @IntRange(from = 0) from: Int? = null,
        @IntRange(from = 0) pageSize: Int? = null
    ): List<STWContact> = ContactDataProviderKt.getSuspendedCompanyContactsFiltered(
        context,
        contactFilterOption,
        null,
        from,
        pageSize
    ).orEmpty()

    /**
     * Get company contacts as paging source.
     *
     * @param context The current calling context
     * @param filter Filter used when getting contact
     *
     * @return a [PagingSource] of [STWContact] list
     */
    fun getCompanyContactsByFilterAsPagingSource(
        context: Context,
        filter: Int = 0
    ): PagingSource<Int, STWContact> {
        // Each load calls the helper with the filter fixed at creation time. Changing the filter
        // needs a new paging source.
        return STWPagingSource { from, pageSize ->
            ContactDataProviderKt.getSuspendedCompanyContacts(context, filter, null, from, pageSize).orEmpty()
        }
    }

    /**
     *  Get company contacts filtered with the given [filter] as a Flow.
     *
     *  @return The filtered list of [STWContact]
     */
    fun getCompanyContactsAsFlow(
        context: Context,
        filter: Int = 0
    ): Flow<List<STWContact>> {
        return DatabaseProvider.getInstance(context).contactDao().observeContactsFlow(ContactQueries.buildCompanyContactsQuery(context, filter, null, null, null))
            .map { rows -> rows.mapNotNull { ContactMapper.mapContact(context, it) } }
    }

    /**
     *
     * Get filtered Contacts as LiveData containing a list of [STWContact]
     *
     * @param context The current calling context
     * @param contactFilterOption The [STWContactFilterOption] which could be null when calling
     * @see STWContactFilterOption
     *
     * @return A [LiveData] list of [STWContact]
     */
    fun getFilteredCompanyContactsAsLiveData(
        context: Context,
        contactFilterOption: STWContactFilterOption? = null,
    ): LiveData<List<STWContact>> {
        // The organization value of the filter option picks the DAO call. A null filter option
        // gives a null organization, which falls to the else branch.
        val query = ContactQueries.buildFilteredCompanyContactsQuery(context, contactFilterOption, null, null, null)
        val organization = contactFilterOption?.organization
        return when (organization) {
            1 ->
                DatabaseProvider.getInstance(context).contactDao()
                    .observeGroups(query)
                    .map { contacts -> contacts.map { STWGroup(it) } }
            // For organization 2, the status check picks between the mapped contacts-with-phones
            // source and the lighter contacts-and-phones source resolved by ResolvePhoneToContact.
            2 -> if (isOperationalStatusAllowed) {
                ContactApiHelper.mapToSTWContacts(
                    context,
                    DatabaseProvider.getInstance(context).contactDao().observeContacts(query)
                )
            } else {
                DatabaseProvider.getInstance(context).contactDao().observeContacts(query)
                    .map { rows -> rows.mapNotNull { ContactMapper.mapContact(context, it) } }
            }
            else ->
                if (isOperationalStatusAllowed) {
                    DatabaseProvider.getInstance(context).contactDao()
                        .observeContacts(query)
                        .map { rows -> rows.mapNotNull { ContactMapper.mapContact(context, it) } }
                } else {
                    DatabaseProvider.getInstance(context)
                        .contactDao()
                        .observeContacts(query)
                        .map { rows -> rows.mapNotNull { ContactMapper.mapContact(context, it) } }
                }
        }
    }

    /**
     *  Get company contacts filtered with the given [STWContactFilterOption] as a Flow.
     *
     *  @return The filtered list of [STWContact]
     */
    fun getFilteredCompanyContactsAsFlow(
        context: Context,
        contactFilterOption: STWContactFilterOption? = null,
    ): Flow<List<STWContact>> {
        return ContactDataProviderKt.getFilteredCompanyContactsAsFlow(context, contactFilterOption, "")
    }

    /**
     *  Get company contacts filtered with the given [STWContactFilterOption] and matching [searchContent] as a Flow.
     *
     *  @return The filtered list of [STWContact]
     */
    fun getFilteredCompanyContactsAsFlow(
        context: Context,
        contactFilterOption: STWContactFilterOption? = null,
        searchContent: String?,
    ): Flow<List<STWContact>> {
        return ContactDataProviderKt.getFilteredCompanyContactsAsFlow(context, contactFilterOption, searchContent.orEmpty())
    }

    /**
     *
     * Get all company Contacts as LiveData containing a list of [STWContact]
     *
     * @param context The current calling context
     *
     * @return A [LiveData] list of [STWContact]
     */
    fun getAllCompanyContactsAsLiveData(context: Context) = getCompanyContactsAsLiveData(context, 0)

    /**
     *
     * Get all company USERS as LiveData containing a list of [STWContact]
     *
     * @param context The current calling context
     *
     * @return A [LiveData] list of [STWContact]
     */
    fun getCompanyUsersAsLiveData(context: Context) =
        getCompanyContactsAsLiveData(context, 2)

    /**
     *
     * Get all company GROUPS as LiveData containing a list of [STWContact]
     *
     * @param context The current calling context
     *
     * @return A [LiveData] list of [STWContact]
     */
    fun getCompanyGroupsAsLiveData(context: Context) =
        getCompanyContactsAsLiveData(context, 1)

    // ###############################################

    /**
     * Get all Smart MS contacts as a list of [STWContact].
     *
     * @param context The current calling context
     *
     * @return a list of Smart MS [STWContact]
     */
    @WorkerThread
    suspend fun getSmartMSContacts(context: Context): List<STWContact> =
        ContactDataProviderKt.getSuspendedSmartMSContacts(context, null, null, null).orEmpty()

    /**
     * Get all Smart MS contacts as a list of [STWContact].
     *
     * @param context The current calling context
     * @param search search By name
     * @param from start loading items from this index
     * @param pageSize Number of items to fetch
     *
     * @return a list of Smart MS [STWContact]
     */
    @WorkerThread
    suspend fun getSmartMSContacts(
        context: Context,
        search: String? = null,
        @IntRange(from = 0) from: Int? = null,
        @IntRange(from = 0) pageSize: Int? = null,
    ): List<STWContact> =
        ContactDataProviderKt.getSuspendedSmartMSContacts(context, search, from, pageSize).orEmpty()

    /**
     * Get all Smart MS contacts as Flow of [STWContact] list.
     *
     * @param context The current calling context
     * @param search search By name
     *
     * @return a Flow of [STWContact] list
     */
    fun getSmartMSContactsAsFlow(context: Context, search: String? = null): Flow<List<STWContact>> {
        val query = ContactQueries.buildSmartMSContactsQuery(context, search, null, null)
        return if (isOperationalStatusAllowed) {
            DatabaseProvider.getInstance(context).contactDao()
                .observeContactsFlow(query)
                .distinctUntilChanged()
                .map { rows -> rows.mapNotNull { ContactMapper.mapContact(context, it) } }
        } else {
            DatabaseProvider.getInstance(context).contactDao().observeContactsFlow(query)
                .distinctUntilChanged()
                .map { rows -> rows.mapNotNull { ContactMapper.mapContact(context, it) } }

        }
    }

    /**
     * Get all Smart MS contacts as LiveData of [STWContact] list
     *
     * @param context The current calling context
     *
     * @return a LiveData of [STWContact] list
     */
    fun getSmartMSContactsAsLiveData(context: Context): LiveData<List<STWContact>> {
        return getSmartMSContactsAsLiveData(context, null)
    }

    /**
     * Get all Smart MS contacts as LiveData of [STWContact] list
     *
     * @param context The current calling context
     * @param search search By name
     *
     * @return a LiveData of [STWContact] list
     */
    fun getSmartMSContactsAsLiveData(
        context: Context,
        search: String? = null
    ): LiveData<List<STWContact>> {
        val query = ContactQueries.buildSmartMSContactsQuery(context, search, null, null)

        return ContactApiHelper.mapToSTWContacts(
            context,
            DatabaseProvider.getInstance(context)
                .contactDao()
                .observeContacts(query)
        )
    }

    /**
     *
     * @param context The current calling context
     *
     */
    fun isExternalUserIncorporationAllowed(context: Context): Boolean = STWCallApi.isChannelsAllowed(context)

    /**
     *
     * Get SmartMS user as flow [STWContact] from [phoneNumber]
     */
    suspend fun getContactWithPhoneByIdAsFlow(
        phoneNumber: String
    ): Flow<STWContact>? = InternalContactApi.getContactByInternationalPhoneNumberAsFlow(SdkEnvironment.sdkState.context, phoneNumber).filterNotNull()

    /**
     * Get the contacts matching the given [phoneNumbers] as a list of [STWSingleContact]
     *
     * @param context The current calling context
     * @param phoneNumbers The searched phone numbers
     * @param from start loading items from this index
     * @param pageSize Number of items to fetch
     */
    suspend fun getContacts(
        context: Context,
        phoneNumbers: List<String>,
        from: Int,
        pageSize: Int
    ): List<STWSingleContact> = ContactDataProviderKt.getPaginationContacts(context, phoneNumbers, from, pageSize).orEmpty()

    /**
     * Get the contact matching the given international number.
     *
     * @param context The current calling context
     * @param internationalNumber The searched phone number
     */
    fun getContactByInternationalPhoneNumber(context: Context, internationalNumber: String): STWSingleContact? =
        InternalContactApi.getLocalSingleContact(context, internationalNumber)

    /**
     * The stored contacts of these identifiers, in the form the contact pickers give them
     * (ListConverter.toIdentifiers): "group:<id>" for a group, else an international number (an
     * "@fqdn" suffix is dropped). Identifiers that match no stored contact are left out.
     */
    suspend fun getDirectoryContactsByID(context: Context, identifiers: Array<String>?): ApiResult<List<STWContact>> =
        withContext(Dispatchers.IO) {
            val contacts = identifiers.orEmpty().mapNotNull { identifier ->
                if (identifier.startsWith("group:")) {
                    identifier.removePrefix("group:").toLongOrNull()?.let { ContactDataProviderKt.getGroupById(context, it) }
                } else {
                    getContactByInternationalPhoneNumber(context, identifier.substringBefore("@"))
                }
            }
            ApiResult.Success(contacts)
        }

    /**
     * Get the contact matching the given international number as a Flow, null for an empty number.
     *
     * @param Context The current calling context
     * @param internationalNumber The searched phone number
     */
    fun getContactByInternationalPhoneNumberAsFlow(
        Context: Context,
        internationalNumber: String
    ): Flow<STWSingleContact?>? =
        InternalContactApi.getContactByInternationalPhoneNumberAsFlow(Context, internationalNumber)

    /**
     * Get the contacts matching the given international numbers as a Flow,
     * null for an empty list or when it holds an empty number.
     *
     * @param context The current calling context
     * @param internationalNumberList The searched phone numbers
     */
    fun getContactListByInternationalPhoneNumbersAsFlow(
        context: Context,
        internationalNumberList: List<String>
    ): Flow<List<STWSingleContact>>? =
        InternalContactApi.getContactListByInternationalPhoneNumbersAsFlow(context, internationalNumberList)

    // ***************************************************
    // Groups & subcribers by contactId
    // ****************************************************

    /**
     * Get sub-user and sub-group of group with given ids
     *
     * @param context The current calling context
     * @param contactIds Contact ids
     * @param groupIds Group ids
     *
     * @return A list of [STWContact]
     */
    @WorkerThread
    suspend fun getSubscribersAndSubGroups(
        context: Context,
        contactIds: List<String>,
        groupIds: List<String>
    ): List<STWContact> = ContactDataProviderKt.getSuspendedSubscribersAndSubGroups(context, contactIds, groupIds).orEmpty()

    /**
     * Get group members of the group [groupId]
     *
     * @param context The current calling context
     * @param groupId Group contact id
     * @param callback Callback receiving the members
     */
    suspend fun getGroupDetails(
        context: Context,
        groupId: Long,
        callback: ContactOperationCallback<List<STWContact>>
    ) {
        InternalContactApi.getGroupDetails(context, groupId, callback)
    }

    /**
     * Get ordered list (current side first) of groups for which the subscriber is assigned as an authorized member
     *
     * @param context The current calling context
     * @param systemContactId Subscriber contact id
     *
     * @return A list of [STWGroup]
     */
    @WorkerThread
    suspend fun getGroupsForSubscriber(context: Context, systemContactId: Long): List<STWGroup> =
        ContactDataProviderKt.getSuspendedGroupsForSubscriber(context, systemContactId).orEmpty()

    /**
     * Get the groups matching the given group ids
     *
     * @param context The current calling context
     * @param groupIds Group ids
     *
     * @return A list of [STWGroup]
     */
    suspend fun getGroupsByGroupIds(context: Context, groupIds: List<String>): List<STWGroup> {
        return ContactDataProviderKt.getSuspendedGroupsByGroupIds(context, groupIds).orEmpty()
    }

    /**
     * Load group details from receiver [context] for the given [groupId].
     *
     * @param context The current calling context
     * @param groupId The group id for which details are fetched.
     * @return A LiveData [STWGroupDetails] data.
     */
    fun getGroupDetailsByGroupIdAsLiveData(context: Context, groupId: Long): LiveData<STWGroupDetails?> =
        InternalContactApi.getGroupDetailsByGroupIdAsLiveData(context, groupId)

    /**
     * Find a group whose id is [groupId].
     *
     * @param context The current calling context
     * @return A LiveData of [STWGroup].
     */
    fun getGroupByIdAsLiveData(context: Context, groupId: Long): LiveData<STWGroup?> =
        DatabaseProvider.getInstance(context)
            .contactDao()
            .getGroupsById(groupId)
            .map { group -> group?.let { STWGroup(it) } }

    /**
     * How many members of the group [groupId] [membershipType] covers, as LiveData: [memberCount]
     * (the count the group's own member list gives) at once, then the count of its stored members
     * (getGroupMembersAsLiveData), read again on each contacts change.
     */
    fun getGroupCountLive(
        context: Context,
        membershipType: MBUserGroupMembershipType,
        groupId: Long?,
        memberCount: Int
    ): LiveData<Int> = MediatorLiveData<Int>().apply {
        value = memberCount
        if (groupId != null) {
            addSource(InternalContactApi.getGroupMembersAsLiveData(context, groupId)) { members ->
                value = members.count { membershipType.covers(it) }
            }
        }
    }

    /**
     * Get the [STWGroupDetails] for the given [groupId] from server.
     *
     * @param context The current calling context
     * @param groupId The group id for which remote details are fetched.
     * @param forceUpdate if set to false check if update is required from the last request date,
     * if true the update will be forced.
     * @return A [STWGroupDetails] data.
     */
    suspend fun getGroupRemoteUpdate(context: Context, groupId: Long, forceUpdate: Boolean = false): ApiResult<STWGroupDetails> =
        InternalContactApi.getGroupRemoteUpdate(context, groupId, forceUpdate)

    /**
     * Get group members as LiveData containing a list of [STWContact]
     *
     * @param context The current calling context
     * @param groupId The group id for which details are fetched.
     * @return A LiveData [STWContact] list data.
     */
    fun getGroupMembersAsLiveData(context: Context, groupId: Long): LiveData<List<STWContact>> =
        InternalContactApi.getGroupMembersAsLiveData(context, groupId)

    /**
     * Returns SmartMS contact members of [groupId]
     *
     * @param context The current calling context
     *
     * @return A [List] of [STWContact]
     */
    @WorkerThread
    suspend fun getContactMembersOfGroup(
        context: Context,
        groupId: Long
    ): List<STWContact> = ContactDataProviderKt.getSuspendedContactMembersOfGroup(context, groupId).orEmpty()

    /**
     * Find a group Who's name is like [groupName ].
     *
     * @param context The current calling context
     * @return A STWGroup.
     */
    fun getContactByGroupName(context: Context, groupName: String): STWGroup? =
        STWContactManager.getInstance().getContactByGroupName(context, groupName)
            ?.let { STWGroup(context, ContactMapper.toContactEntity(it)) }

    /**
     * Find a group whose id is [groupId].
     *
     * @param context The current calling context
     * @return A STWGroup.
     */
    fun getContactByGroupId(context: Context, groupId: Long): STWGroup? =
        ContactDataProviderKt.getGroupById(context, groupId)

    /**
     * Find a group whose id is [groupId].
     *
     * This method returns a flow that can be used to monitor changes in the database.
     *
     * @param context The current calling context
     * @param groupId Id of the group we are looking for
     *
     * @return A [Flow] containing the [STWGroup]
     */
    fun getContactByGroupIdAsFlow(context: Context, groupId: Long): Flow<STWGroup?>? =
        InternalContactApi.getContactByGroupIdAsFlow(context, groupId)

    /**
     * Find the contact whose id is [contactId].
     *
     * @param context The current calling context
     * @param contactId The contact id.
     * @return The matching [STWContact].
     */
    fun getContactById(context: Context, contactId: Int): STWContact? =
        ContactDataProviderKt.getContactById(context, contactId)

    // ******************* Favorites **********************

    /**
     * Add [contact] to the favorite list
     *
     * @param context The current calling context
     */
    fun addToFavorite(context: Context, contact: STWContact, callback: ((ApiResult<Unit>) -> Unit)? = null) {
        return InternalContactApi.addToFavorite(context, contact, callback)
    }

    /**
     * Remove [contact] to the favorite list
     *
     * @param context The current calling context
     * @param contact Contact to remove from favorites
     */
    fun removeFromFavorite(context: Context, contact: STWContact, callback: ((ApiResult<Unit>) -> Unit)? = null) {
        InternalContactApi.removeFromFavorite(context, contact, callback)
    }

    /**
     * update favorite list
     *
     * @param context The current calling context
     * @param contacts The new favorite list to be updated with
     */
    fun updateFavoriteList(
        context: Context,
        contacts: ArrayList<STWContact>,
        callback: ((ApiResult<Unit>) -> Unit)? = null
    ) {
        InternalContactApi.updateFavoriteList(context, contacts, callback)
    }

    /**
     * Get all favorites as a list of [STWContact]
     *
     * @param context The current calling context
     *
     * @return a list of [STWContact]
     */
    suspend fun getFavoriteContacts(context: Context): List<STWContact> {
        return InternalContactApi.getFavoriteContacts(context)
    }

    /**
     * Toggles [contact]'s favorite state (removes a favorite, adds any other contact) and returns
     * the result that addToFavorite / removeFromFavorite report.
     */
    suspend fun updateFavoriteContact(context: Context, contact: STWContact): ApiResult<Unit> =
        suspendCoroutine { continuation ->
            val callback: (ApiResult<Unit>) -> Unit = { result -> continuation.resume(result) }
            if (contact.isFavorite) {
                InternalContactApi.removeFromFavorite(context, contact, callback)
            } else {
                InternalContactApi.addToFavorite(context, contact, callback)
            }
        }

    /**
     * Get user favorite list
     *
     * @return A list of [STWContact]
     */
    fun getFavoriteContactsAsLiveData(context: Context): LiveData<List<STWContact>> =
        InternalContactApi.getFavoriteContactsAsLiveData(context)

    // ************ Smart MS contact *******************

    fun getMyContact(context: Context): STWSubscriber? {
        // The account phone number is used as the contact key. When it is empty, no lookup is made
        // and null is returned.
        val contactId = AccountManager.getUserName(context)
        if (contactId.isNotEmpty()) {
            val contactAndPhone =
                ContactApiHelper.findContact(DatabaseProvider, context, contactId)
            // Null is returned when there is no phone row or the row has no contact entity.
            if (contactAndPhone != null) {
                contactAndPhone.contactEntity?.let {
                    return STWSubscriber(context, it, contactAndPhone.phonesEntity)
                }
            }
        }
        return null
    }

    /**
     * The Flow is null, not empty, when the account phone number is empty. Callers must handle
     * both cases.
     */
    fun getMyContactAsFlow(context: Context): Flow<STWSubscriber?>? {
        val contactId = AccountManager.getUserName(context)
        return if (contactId.isNotEmpty()) {
            DatabaseProvider.getInstance(context)
                .contactDao()
                .observeContactsFlow(queryContactsByNumber(context, contactId))
                .map { ContactDataProviderKt.getMyContactSuspended(context) }
        } else {
            null
        }
    }

    suspend fun getMyContactSuspended(context: Context): STWSubscriber? =
        ContactDataProviderKt.getMyContactSuspended(context)

    /**
     * Get phone entity matching an international number
     *
     * @param context The current calling context
     * @param phoneNumber The number to get phone instance for
     * @return A Phone matching the number.
     */
    fun getPhoneByNumber(context: Context, phoneNumber: String): STWPhone? =
        if (phoneNumber.isNotEmpty()) {
            DatabaseProvider.getInstance(context)
                .phoneDao()
                .getPhoneByNumber(phoneNumber)
                ?.let {
                    PhoneMapper.toSTWPhone(it)
                }
        } else {
            null
        }

    /**
     * Get the Smart MS phone of a contact
     *
     * @param context The current calling context
     * @param systemContactId The system contact id
     *
     * @return A Phone of the contact
     */
    fun getSmartMsPhoneByContact(context: Context, systemContactId: Long): STWPhone? {
        return DatabaseProvider.getInstance(context).phoneDao()
            .getSmartMsPhone(systemContactId)
            ?.let { PhoneMapper.toSTWPhone(it) }
    }

    /**
     * Check whether a subscriber is connected or not.
     *
     * @param lifecycle boundToComponent.
     * @param phoneNumber The international number of the subscriber
     * @param subscriberConnectionStatusCallback Callback used to retrieve the action success result.
     */
    fun getSubscriberConnectionStatus(
        lifecycle: Lifecycle,
        phoneNumber: String,
        subscriberConnectionStatusCallback: ((ApiResult<Boolean>) -> Unit)?
    ) {
        InternalContactApi.getSubscriberConnectionStatus(lifecycle, phoneNumber, subscriberConnectionStatusCallback)
    }

    /**
     * Get the details of the subscriber matching [internationalNumber] as LiveData.
     *
     * @param context The current calling context
     * @param internationalNumber The international number of the subscriber
     */
    fun getSubscriberDetailsByNumber(context: Context, internationalNumber: String): LiveData<STWSubscriberDetails?> =
        InternalContactApi.getSubscriberDetailsByNumber(context, internationalNumber)

    /**
     * Get the [STWSubscriberDetails] for the given [internationalNumber] from server.
     *
     * @param context The current calling context
     * @param internationalNumber The international number of the subscriber
     * @param forceUpdate if set to false check if update is required from the last update date,
     * if true the update will be forced.
     */
    suspend fun getSubscriberRemoteUpdate(
        context: Context,
        internationalNumber: String,
        forceUpdate: Boolean = false
    ): ApiResult<STWSubscriberDetails> =
        InternalContactApi.getUpdatedSubscriberFromServer(context, internationalNumber, forceUpdate)

    // ********************** Profile avatar ***************************

    suspend fun getRoleIconById(context: Context, roleIcon: Int): STWRoleIcon? =
        MultiTaskHandler.getInstance().getRoleIcon(roleIcon)

    fun getRoleIconPicture(roleIconId: Int): Bitmap? =
        MultiTaskHandler.getInstance().fetchRoleIconBitmap(roleIconId)

    fun isIconPerRoleFeatureAllowed(@Suppress("UNUSED_PARAMETER") context: Context): Boolean =
        MultiTaskHandler.getInstance().isIconPerRoleFeatureAllowed

    fun getRoleIconByPhone(context: Context, phone: STWPhone): RoleIconItem? {
        val roleIconManager = MultiTaskHandler.getInstance()
        // roleIcon is narrowed with toInt(), so a value outside the Int range wraps around instead
        // of failing.
        val roleIconId = phone.roleIcon.toInt()
        // runBlocking blocks the calling thread until the icon is fetched. It must not be called
        // from the main thread. The context parameter is not read.
        return runBlocking { roleIconManager.fetchRoleIcon(roleIconId) }
    }

    fun getRoleIconsByPhoneNumbersAsFlow(phoneNumbers: List<String>): Flow<List<RoleIconItem?>> =
        MultiTaskHandler.getInstance().getRoleIconsByPhones(phoneNumbers)

    // *******************************************************************

    // *********************** Contact management ******************************

    fun addContact(context: Context, contactIdentifier: String, callback: (ApiResult<Unit>) -> Unit) {
        InternalContactApi.addContact(context, contactIdentifier, callback)
    }

    fun removeContact(context: Context, contactIdentifier: String, callback: (ApiResult<Unit>) -> Unit) {
        InternalContactApi.removeContact(context, contactIdentifier, callback)
    }

    fun refreshSystemContacts() {
        InternalContactApi.refreshSystemContacts()
    }

    /**
     *
     * Alias
     */
    fun isUserAliasModificationAllowed(context: Context): Boolean = STWAccountSettings.getInstance().isAliasModificationAllowed(context)

    fun isUserAliasAllowed(context: Context): Boolean = STWAccountSettings.getInstance().isUserAliasAllowed(context)

    /**
     *
     * System contacts synchronization
     */

    fun syncSystemContacts() {
        InternalContactApi.syncSystemContacts()
    }

    // Probe
    fun isProbeSubscriber(context: Context): Boolean = InternalContactApi.isProbeSubscriber(context)

    // ************ Directory contacts *********************

    suspend fun getDirectoryContacts(
        query: String,
        from: Int = 0,
        pageSize: Int = 0,
    ): ApiResult<List<STWContactDirectory>>? {
        // A pageSize of 0 by default is passed unchanged. Its meaning is left to
        // FavoriteContactDirectory.
        return FavoriteContactDirectory.loadFavorites(query, from, pageSize) as ApiResult<List<STWContactDirectory>>?
    }

    suspend fun addDirectoryContactToFavorites(
        context: Context,
        contact: STWContactDirectory
    ): ApiResult<Unit>? {
        return FavoriteContactDirectory.addFavorite(context, contact)
    }

    suspend fun removeDirectoryContactFromFavorites(
        context: Context,
        contact: STWContactDirectory
    ): ApiResult<Unit>? {
        return FavoriteContactDirectory.removeFavorite(context, contact)
    }

    fun getFavoriteDirectoryContactsAsFlow(): Flow<List<STWContactDirectory>>? {
        return FavoriteContactDirectory.getFavorites()
    }

    /** The same favorites flow, empty when there is none. */
    val favoriteDirectoryContactsAsFlow: Flow<List<STWContactDirectory>>
        @JvmName("favoriteDirectoryContactsAsFlowProperty") get() = getFavoriteDirectoryContactsAsFlow() ?: emptyFlow()

    /**
     * Allowed features
     */

    fun isDisplayDisconnectedUsersAllowed(context: Context): Boolean =
        STWAccountSettings.getInstance().isDisplayDisconnectedUsersAllowed(context)

    fun isExternalUserInvitationAllowed(context: Context): Boolean =
        STWAccountManager.getInstance().isExternalUserInvitationAllowed(context)

    fun getUserPhone(context: Context): STWPhone? = getCurrentUserPhone(context)

    fun getUserPhone(context: Context, onComplete: (STWPhone?) -> Unit) {
        // The callback runs on an IO thread of the application scope, not on the caller's thread.
        // UI work inside onComplete must switch threads.
        SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) {
            onComplete(getUserPhone(context))
        }
    }

    suspend fun getSuspendUserPhone(context: Context): STWPhone? {
        // The blocking lookup is moved to the IO dispatcher, so this can be called from the main
        // thread.
        return withContext(Dispatchers.IO) {
            getUserPhone(context)
        }
    }

    suspend fun getSuspendGroupDetailsByGroupId(
        context: Context,
        groupId: Long
    ): ApiResult<STWGroupDetails>? {
        return InternalContactApi.getGroupDetailsByGroupId(groupId, context)
    }

    suspend fun addSuspendedContact(context: Context, contactIdentifier: String): ApiResult<Boolean>? {
        // The add runs on the IO dispatcher. A null result is passed through as it comes from
        // InternalContactApi.
        return withContext(Dispatchers.IO) { InternalContactApi.syncAddedContacts(context, contactIdentifier) }
    }

    suspend fun removeSuspendedContact(context: Context, contactIdentifier: String): ApiResult<Boolean>? {
        return withContext(Dispatchers.IO) { InternalContactApi.syncRemovedContacts(context, contactIdentifier) }
    }

    // *********************** Company Contacts ******************************

    /**
     * Return a list of [STWContact] from company contact list matching [search] parameter if provided.
     *
     * @param context The current calling context
     * @param filter The [STWContactFilterOption] which could be null when calling
     *          the search
     * @param search Search keyword
     *
     * @see STWContactFilterOption
     *
     * @return A [PagingSource] of [STWContact]
     * @see STWContact
     */
    fun searchCompanyContactsAsPagingSource(
        context: Context,
        filter: STWContactFilterOption? = null,
        search: String? = null
    ): PagingSource<Int, STWContact> =
        InternalContactApi.searchCompanyContactsAsPagingSource(context, filter, search)

    /**
     * Return a list of [STWContact] from company contact list matching [search] parameter if provided.
     *
     * @param context The current calling context
     * @param filterOption The [STWContactFilterOption] which could be null when calling
     *          the search
     * @param search Search keyword
     *
     * @see STWContactFilterOption
     *
     * @return A [Flow] list of [STWContact]
     * @see STWContact
     */
    fun searchCompanyContactsAsFlow(
        context: Context,
        filterOption: STWContactFilterOption? = null,
        search: String? = null
    ): Flow<List<STWContact>?>? =
        InternalContactApi.searchCompanyContactsAsFlow(context, filterOption, search)

    /**
     * Return a list of [STWContact] from company contact list matching [search] parameter if provided.
     *
     * @param context The current calling context
     * @param filterOption The [STWContactFilterOption] which could be null when calling
     *          the search
     * @param search Search keyword
     * @param from start loading items from this index
     * @param pageSize Number of items to fetch
     *
     * @see STWContactFilterOption
     *
     * @return A list of [STWContact]
     * @see STWContact
     */
    suspend fun searchCompanyContacts(
        context: Context,
        filterOption: STWContactFilterOption? = null,
        search: String? = null,
        from: Int? = null,
        pageSize: Int? = null
    ): List<STWContact>? =
        InternalContactApi.getContactsByOption(context, filterOption, search, pageSize, from)

    // ********************** Guest Users **************************

    suspend fun inviteGuest(
        context: Context,
        phoneNumber: String,
        firstName: String,
        lastName: String,
        email: String? = null,
        details: String? = null,
        stwContactList: List<STWContact>? = null,
        sendMethod: Int
    ): ApiResult<STWContact>? {
        return InternalContactApi.inviteGuest(
            context,
            phoneNumber,
            firstName,
            lastName,
            email,
            details,
            stwContactList,
            sendMethod
        )
    }

    // ****************************** Smart MS Contact Management ***************

    fun isOnOffDutyAvailable(context: Context): Boolean {
        return InternalContactApi.isOnOffDutyAvailable(context)
    }

    /**
     * Return the allowed operational status list.
     *
     * @return A [List] of [OperationalStatusItem]
     * @see OperationalStatusItem
     */
    fun getAllowedOperationalStatusList(context: Context): List<OperationalStatusItem> {
        return LocalDao.queryAllAllowedOperationalStatus().orEmpty()
    }

    /**
     * Return the allowed operational status list.
     *
     * @return A [List] of [STWOperationalStatus]
     * @see STWOperationalStatus
     */
    suspend fun getAllowedOperationalStatusList(): List<STWOperationalStatus> {
        Logger.d(Pair("OperationalStatusProvider", "getAllowedOperationalStatusList"), "OPERATIONAL_STATUS", "get all allowed operational status from db")
        // The database read runs on IO, and the mapping to STWOperationalStatus runs back on the
        // caller's dispatcher.
        val statuses = withContext(Dispatchers.IO) {
            // The application context from SmartMsCore is used, so this overload needs no caller
            // context.
            DatabaseProvider.getInstance(SdkEnvironment.sdkState.context).operationalStatusDao().getAllowedOperationalStatus()
        }
        return statuses.map { STWOperationalStatus(it) }
    }

    /**
     * Return a list of all operational status from db.
     *
     * @return A [List] of [OperationalStatusItem]
     * @see OperationalStatusItem
     */
    fun getOperationalStatusList(context: Context): List<OperationalStatusItem> {
        return InternalContactApi.getOperationalStatusList(context)
    }

    /**
     * Return a list of all operational status from db.
     *
     * @return A [List] of [STWOperationalStatus]
     * @see STWOperationalStatus
     */
    suspend fun getOperationalStatusList(): List<STWOperationalStatus> {
        Logger.d(Pair("OperationalStatusProvider", "getAllOperationalStatus"), "OPERATIONAL_STATUS", "get all operational status")
        val statuses = withContext(Dispatchers.IO) {
            DatabaseProvider.getInstance(SdkEnvironment.sdkState.context).operationalStatusDao().getAllOperationalStatus()
        }
        return statuses.map { STWOperationalStatus(it) }
    }

    /**
     * Return the operational statuses matching the given server ids.
     */
    suspend fun getOperationalStatusListByIds(serverIdList: List<Long>): List<STWOperationalStatus> =
        withContext(Dispatchers.IO) {
            DatabaseProvider.getInstance(SdkEnvironment.sdkState.context).operationalStatusDao().getOperationalStatusByServerIds(serverIdList)
        }.map { STWOperationalStatus(it) }

    /**
     *
     * Get an operational status from its identifier
     */
    fun getOperationalStatusByIdentifier(context: Context, identifier: Int): OperationalStatusItem? {
        return InternalContactApi.getOperationalStatusByIdentifier(context, identifier)
    }

    /**
     * Get an operational status from its server id
     */
    suspend fun getOperationalStatusByServerId(operationalStatusServerId: Long): STWOperationalStatus? {
        return withContext(Dispatchers.IO) {
            ContactMapper.getOperationalStatus(operationalStatusServerId)
        }?.let { STWOperationalStatus(it) }
    }

    /**
     * Return the default operational status filter.
     *
     * @return A [String]
     */
    fun getDefaultFilterOperationalStatus(context: Context): String {
        return getDefaultFilterOperationalStatus()
    }

    /**
     * Return the default operational status filter stored in preferences.
     *
     * @return A [String]
     */
    fun getDefaultFilterOperationalStatus(): String {
        Logger.d(Pair("OperationalStatusProvider", "getDefaultFilterOperationalStatus"), "OPERATIONAL_STATUS", "Get default operational status from preferences")
        // With no stored filter, the result is the empty string, never null.
        Logger.d(Pair.create("OperationalStatusPrefHelper", "getDefaultFilterOperationalStatus"), "OPERATIONAL_STATUS", "Get default operational status from preferences")
        val preferences = PreferenceStore.getPreferences(SdkEnvironment.sdkState.context)
        // The key must match the one the filter list is saved under. The two log lines above
        // record the same read under two tags.
        return preferences.getString("OperationalStatusFilterList", "")
    }

    /**
     * Check if default operational status filter is allowed
     *
     * @return Boolean result
     */
    fun isDefaultFilterForAllUsersAllowed(context: Context): Boolean {
        return InternalContactApi.isDefaultFilterForAllUsersAllowed(context)
    }

    /**
     * Check if the current user is allowed to change the public visibility
     *
     * @return Boolean result
     */
    fun isPublicVisibilityAllowed(context: Context) = InternalContactApi.isPublicVisibilityAllowed(context)

    /**
     * Update current user public visibility status and notify the server.
     *
     * @param publicVisibility If set to true public visibility will be enabled
     */
    fun setUserPublicVisibility(publicVisibility: Boolean, callback: ((ApiResult<Unit>) -> Unit)?) {
        InternalContactApi.setUserPublicVisibility(publicVisibility, callback)
    }

    /**
     * Check if the public Visibility is enabled or not
     */
    fun isPublicVisibilityEnabled(context: Context) =
        InternalContactApi.isPublicVisibilityEnabled(context)

    /**
     * Maps a feature event name to its current allowed state. Unknown names give false, so the
     * StateFlow starts at false for them.
     */
    private fun getAllowedFeatures(featureName: String): Boolean {
        return when (featureName) {
            "contact.feature.user.custom.alias.label.settings.allowed" ->
                isUserAliasModificationAllowed(SdkEnvironment.sdkState.context)
            "contact.feature.user.custom.alias.label.allowed" ->
                isUserAliasAllowed(SdkEnvironment.sdkState.context)
            "contact.feature.disconnected-user.visibility.allowed" ->
                isDisplayDisconnectedUsersAllowed(SdkEnvironment.sdkState.context)
            "contact.feature.external-user.incorporated" ->
               isExternalUserIncorporationAllowed(SdkEnvironment.sdkState.context)
            "contact.feature.external-user.changed" ->
                isExternalUserInvitationAllowed(SdkEnvironment.sdkState.context)
            "contact.feature.on-off.duty" ->
                isOnOffDutyAvailable(SdkEnvironment.sdkState.context)
            "account.operational_status.state.feature_changed" ->
                isOperationalStatusAllowed
            "contact.feature.public.visibility.changed" ->
                isPublicVisibilityAllowed(SdkEnvironment.sdkState.context)
            "contact.feature.role.icon.changed" ->
                isIconPerRoleFeatureAllowed(SdkEnvironment.sdkState.context)
            else -> false
        }
    }

    fun getAllowedFeaturesAsFlow(
        featureName: String,
        coroutineScope: CoroutineScope,
        getDisposable: (Disposable) -> Unit
    ): StateFlow<Boolean> {

        // The initial value is read synchronously before subscribing. A StateFlow collector always
        // gets a current value, even before any feature event arrives.
        val allowedFeatures = getAllowedFeatures(featureName)
        return subscribeForFeature(featureName) { getDisposable(it) }
            .stateIn(
                scope = coroutineScope,
                started = SharingStarted.WhileSubscribed(),
                initialValue = allowedFeatures
            )
    }

    fun getAllowedFeaturesAsFlow(
        featureName: String,
        coroutineScope: CoroutineScope,
        lifecycleOwner: LifecycleOwner
    ): StateFlow<Boolean> {

        // Same as the disposable variant, except the subscription is tied to lifecycleOwner
        // instead of a Disposable returned to the caller.
        val allowedFeatures = getAllowedFeatures(featureName)
        return subscribeForFeature(featureName, lifecycleOwner)
            .stateIn(
                scope = coroutineScope,
                started = SharingStarted.WhileSubscribed(),
                initialValue = allowedFeatures
            )
    }
}
