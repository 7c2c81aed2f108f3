/*
 * Reads and writes conversation threads, their participants, contacts and groups in the app's Room
 * database, and wraps the rows as STW model objects. Most methods get a DAO from
 * DatabaseProvider.DatabaseHolder, build SQL with a PreferenceStore builder or an inline
 * SimpleSQLiteQuery, run it, and convert each row with a constructor or ContactMapper. Mute
 * changes all go through updateMuteConversation, which writes the thread and then clears the
 * thread and message provider caches. Several contact reads first pass sortType to getThreadById
 * and run isEmptyThread on the result to choose between two contact queries. Search text goes
 * through AccentInsensitivePatterns before the query is built.
 */
package app.conversation

import app.contact.mapping.extractMSISDN
import com.dormeren.smartms.lib.core.api_ktx.contact.model.ContactMapper
import app.data.entity.LiteThreadApiHolder
import app.data.entity.ThreadEntity
import app.di.PreferenceStore
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.lib.core.api_ktx.messages.search.model.ConversationSearchResult
import com.dormeren.smartms.lib.core.api_ktx.messages.search.model.MediaFilter
import com.dormeren.smartms.lib.core.api_ktx.messages.search.model.MessageSearchResult
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.core.data.provider.MessageDataProvider
import com.dormeren.smartms.lib.core.data.provider.ThreadDataProvider
import database.DatabaseProvider
import app.data.entity.PhonesEntity
import com.dormeren.smartms.lib.core.data.db.room.dao.readPhoneRow
import text.accent.AccentInsensitivePatterns
import androidx.lifecycle.LiveData
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.map
import android.content.Context
import android.util.Pair
import app.contacts.LocalDao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import java.util.ArrayList

/**
 * Holds no fields of its own, so every call fetches its DAO or database handle afresh.
 */
object ConversationDataProvider {
 /**
  * Writes the whole entity back, so callers change fields on the entity first, as
  * updateMuteConversation does with isMuted.
  */
 fun updateThread(context: Context, thread: ThreadEntity) {
        DatabaseProvider.DatabaseHolder.getInstance(context).threadDao().update(thread)
    }

    /**
     * The phones of the thread's participants (those whose number stands in the thread's
     * recipients), by international number; an empty list when there are none.
     */
    fun getThreadPhones(threadId: Int, context: Context): List<PhonesEntity>? {
        // This query runs on the raw database handle rather than a DAO, so the rows are read by
        // hand from the cursor.
        val cursor = DatabaseProvider.getInstance(context).query(PreferenceStore.buildParticipantsQuery(threadId, null, null))
        // use closes the cursor once the block ends, including when the return inside it runs or
        // readPhoneRow throws.
        cursor.use {
            // The list is sized to the cursor's row count, so it is filled without resizing.
            val phones = ArrayList<PhonesEntity>(it.count)
            while (it.moveToNext()) phones.add(readPhoneRow(it))
            return phones
        }
    }

    /**
     * The id may be null and is handed to findById unchanged.
     */
    fun getThreadById(context: Context, threadId: Int?): ThreadEntity? {
        return DatabaseProvider.DatabaseHolder.getInstance(context).threadDao().findById(threadId)
    }

    /**
     * The open conversation with exactly these recipients (space-joined numbers and comma-joined
     * group ids, as RecipientResolver.resolveRecipients builds them) and this type, looked up as
     * the old-API MessagingManager does before creating one
     * (ThreadDataProvider.getThreadByRecipients(phones, groups, type, false, false, 0, true)):
     * [callOut] and [includeBroadcastGroupCall] are that lookup's two variable values, the
     * available-only filter stays off. [createConversationOnly] plays no part in the lookup (the
     * callers hand it on to the insert that follows). Null when no such thread exists.
     */
    suspend fun findExistingConversation(
        context: Context,
        phoneRecipients: String?,
        groupRecipients: String?,
        conversationType: Int,
        callOut: Int,
        includeBroadcastGroupCall: Boolean,
        @Suppress("UNUSED_PARAMETER") createConversationOnly: Boolean
    ): ThreadEntity? {
        // The lookup runs on the IO dispatcher, and the Elvis returns null at once when no thread
        // matches.
        val thread = withContext(Dispatchers.IO) {
            LocalDao.queryThreadByContactGroupIdsAndRecipientNumbers(
                groupRecipients, phoneRecipients, conversationType, false, false, callOut, includeBroadcastGroupCall
            )
        } ?: return null
        // The lookup gives back an object whose id is a string, so the full entity is read again
        // by number: "42" becomes 42, and a non-numeric id becomes a null id.
        return getThreadById(context, thread.id?.toIntOrNull())
    }

    suspend fun updateMuteConversationByGroupId(
        context: Context,
        groupId: String?,
        isMute: Boolean
    ) {
        Logger.d(Pair.create("ConversationDataProviderKt", "updateMuteConversationByGroupId"), "", "invoked")
        // The DAO is called here without switching dispatcher; if no thread has this group id,
        // updateMuteConversation receives null and does nothing.
        val thread = DatabaseProvider.DatabaseHolder.getInstance(context).threadDao().findByGroupId(groupId)
        updateMuteConversation(context, thread, isMute)
    }

 /**
  * A null thread leaves everything untouched, including both caches.
  */
 fun updateMuteConversation(context: Context, t: ThreadEntity?, isMute: Boolean) {
        Logger.d(Pair.create("ConversationDataProviderKt", "updateMuteConversation"), "", "invoked")
        t?.let {
            // The flag is stored as a Long, so true is written as 1 and false as 0.
            it.isMuted = if (isMute) 1L else 0L
        }
        // The thread is written first and the two provider caches are cleared after it, in that
        // order, and only when a thread exists.
        t?.let {
            updateThread(
                context,
                it
            )
            ThreadDataProvider.getInstance().clearCache()
            MessageDataProvider.getInstance().clearCaches()
        }
    }

    suspend fun updateMuteConversationByRecipientMSISDN(
        context: Context,
        recipientMSISDN: String?,
        isMute: Boolean
    ) {
        Logger.d(Pair.create("ConversationDataProviderKt", "updateMuteConversationByRecipientMSISDN"), "", "invoked")
        // The MSISDN is passed as the search key, not as the phone-number argument, so it is made
        // accent-insensitive. The call uses limit 0 and no offset, covers only threads that are
        // neither archived nor snoozed, and mutes only the single thread that searchThread
        // returns.
        val thread = searchConversation(
            context,
            recipientMSISDN,
            null,
            0,
            null,
            isArchived = false,
            isSnoozed = false
        )
        updateMuteConversation(context, thread, isMute)
    }

 /**
  * Builds the result from whichever sources hold a value. With 3 contacts and 2 groups the result
  * has 5 items, contacts first. With only one source set, that list is used alone. With neither
  * set, the result keeps its old value.
  */
 fun mergeLists(
        liveThreads: LiveData<List<STWContact>?>,
        liveContacts: LiveData<List<STWGroup>?>,
        contactsResult: MediatorLiveData<List<Any?>?>
    ) {
        if (liveThreads.value != null && liveContacts.value != null) {
            contactsResult.value = liveThreads.value?.let {
                // The non-null assertion holds because the outer check already saw both values
                // non-null.
                it + liveContacts.value!!
            }
        } else {
            if (liveThreads.value != null) {
                contactsResult.value = liveThreads.value
            } else if (liveContacts.value != null) {
                contactsResult.value = liveContacts.value
            }
        }
    }

    // A thread of type 2 without a name and with all of its counters still at zero
 fun isEmptyThread(thread: ThreadEntity?): Boolean {
        // A missing thread never counts as empty.
        if (thread == null) return false
        // For example, threadType 2 with groupName "" and lastMessageId, unreadMgmCount and
        // unreadCount all 0 gives true; a groupName of "Team", or a single unread message, gives
        // false.
        return thread.threadType == 2L && thread.groupName.isNullOrEmpty() && thread.lastMessageId == 0L && thread.unreadMgmCount == 0L && thread.unreadCount == 0L
    }

    suspend fun getThreadsOrNull(
        context: Context,
        searchKey: String?,
        requestLimit: Int?,
        requestOffset: Int?,
        isArchived: Boolean
    ): List<STWConversation>? {
        // The builder takes the offset before the limit. A null DAO result stays null instead of
        // becoming an empty list.
        return DatabaseProvider.DatabaseHolder.getInstance(context).threadDao().getThreads(
            PreferenceStore.getThreadsQuery(
                searchKey,
                requestOffset,
                requestLimit,
                isArchived
            )
        )?.map { STWConversation(it) }
    }

    /** The conversations whose comma-separated group_contact_ids hold the group, by date (oldest first when ascOrder), paged. */
    suspend fun getConversationsByGroupContactId(
        context: Context,
        groupContactId: String,
        from: Int,
        pageSize: Int,
        ascOrder: Boolean
    ): List<STWConversation>? {
        // Both sides are wrapped in commas so that only whole ids match. A column of "12,34"
        // becomes ",12,34,", which matches ",34," but not ",3,". A null column becomes ",,", which
        // matches no non-empty id. The sort direction comes from two fixed strings, and the id,
        // limit and offset are bound as parameters.
        val query = SimpleSQLiteQuery(
            "SELECT * FROM threads WHERE (',' || IFNULL(group_contact_ids, '') || ',') LIKE ('%,' || ? || ',%')" +
                " ORDER BY date " + (if (ascOrder) "ASC" else "DESC") + " LIMIT ? OFFSET ?",
            arrayOf<Any>(groupContactId, pageSize, from)
        )
        return DatabaseProvider.DatabaseHolder.getInstance(context).threadDao().getThreads(query)?.map { STWConversation(it) }
    }

    /** The thread's regular admins (numbers space-separated in regular_admins) as contacts, by sort key, paged. */
    suspend fun getRegularAdminsOfConversation(context: Context, conversationId: Int, from: Int?, pageSize: Int?): List<STWContact?> {
        // The admin list is wrapped in spaces so that only whole numbers match: " +111 +222 "
        // matches "% +222 %". A missing thread or null column gives "  ", which matches nothing.
        // DISTINCT keeps a contact once even when several of its phones match. A null pageSize
        // binds -1, which means no limit in SQLite, and a null from binds offset 0.
        val query = SimpleSQLiteQuery(
            "SELECT DISTINCT contacts.* FROM contacts JOIN phones ON phones.system_contact_id = contacts.system_contact_id" +
                " WHERE contacts.is_group = 0 AND (' ' || IFNULL((SELECT regular_admins FROM threads WHERE thread_id = ?), '') || ' ')" +
                " LIKE ('% ' || phones.international_number || ' %') ORDER BY contacts.sort_key COLLATE NOCASE LIMIT ? OFFSET ?",
            arrayOf<Any>(conversationId, pageSize ?: -1, from ?: 0)
        )
        // Rows that ContactMapper cannot map are dropped, and a null DAO result becomes an empty
        // list.
        return DatabaseProvider.DatabaseHolder.getInstance(context).contactDao().getContacts(query)
            ?.mapNotNull { ContactMapper.mapContact(context, it) } ?: emptyList()
    }

    fun getConversations(
        sortType: Int,
        context: Context
    ): ArrayList<STWConversation> {
        val listConversation: ArrayList<STWConversation> = ArrayList()
        // Rows are read with the contacts query built from sortType, with no paging, and each
        // holder becomes one STWConversation in the order the query returns them.
        ConversationRowReads.readThreadHolders(context,
            PreferenceStore.getContactsQuery(
                sortType,
                null,
                null
            )
        ).forEach { threadApiHolder ->
            listConversation.add(STWConversation(threadApiHolder))
        }
        return listConversation
    }


    fun getGroupsOfConversationAsLiveData(
        sortType: Int,
        context: Context
    ): LiveData<List<STWGroup>> {
        val query = PreferenceStore.getGroupsQuery(
            sortType,
            null,
            null
        )

        // Each list the DAO's LiveData emits is converted to STWGroup items again on every
        // emission.
        return DatabaseProvider.DatabaseHolder.getInstance(context).contactDao().observeGroups(query)
            .map { list -> list.map { STWGroup(it) } }
    }

    fun getSingleContactsOfConversationAsLiveData(
        sortType: Int,
        context: Context
    ): LiveData<MutableList<STWSingleContact?>> {
        // sortType is used as a thread id for the empty-thread check. A missing thread is not
        // empty, so the ordinary contacts query is chosen.
        val query = if (isEmptyThread(this.getThreadById(context, sortType))) PreferenceStore.getEmptyThreadContactsQuery(
            sortType,
            null,
            null
        ) else PreferenceStore.getContactsQuery(
            sortType,
            null,
            null
        )

        // Rows that do not map to an STWSingleContact stay in the list as null entries instead of
        // being dropped, so the list has one entry per row.
        return DatabaseProvider.DatabaseHolder.getInstance(context).contactDao().observeContacts(query)
            .map { list -> list.mapTo(ArrayList()) { ContactMapper.mapContact(context, it) as? STWSingleContact } }
    }

    fun getSingleContactsOfConversationAsFlow(
        sortType: Int,
        context: Context
    ): Flow<MutableList<STWSingleContact?>> {
        // Same empty-thread check as in getSingleContactsOfConversationAsLiveData, evaluated once when the flow is created,
        // not on each emission.
        val query = if (isEmptyThread(this.getThreadById(context, sortType))) PreferenceStore.getEmptyThreadContactsQuery(
            sortType,
            null,
            null
        ) else PreferenceStore.getContactsQuery(
            sortType,
            null,
            null
        )

        // distinctUntilChanged drops an emission equal to the one before it, so an unchanged list
        // is not mapped through ContactMapper again.
        return DatabaseProvider.DatabaseHolder.getInstance(context).contactDao().observeContactsFlow(query)
            .distinctUntilChanged()
            .map { list -> list.mapTo(ArrayList()) { ContactMapper.mapContact(context, it) as? STWSingleContact } }
    }

    suspend fun getConversationBySingleContact(context: Context, contact: STWContact?): STWConversation? {
        if (contact == null) return null
        // The contact's numbers go into a participants lookup with thread type 0; a contact that
        // yields no numbers gives null.
        return getConversationByParticipants(context, contact.extractMSISDN(), 0)?.let { STWConversation(it) }
    }

    suspend fun getConversationByParticipants(
        context: Context,
        numbers: List<String>?,
        threadType: Int?
    ): ThreadEntity? {
        // A null or empty number list returns null without building or running a query.
        if (numbers.isNullOrEmpty()) return null
        // The query is built off the main thread
        val query = withContext(Dispatchers.IO) {
            PreferenceStore.getParticipantsThreadQuery(numbers, threadType)
        }
        // Only the first row is used, in whatever order the built query sets; a null DAO result
        // also gives null.
        return DatabaseProvider.DatabaseHolder.getInstance(context).threadDao().getThreads(query)?.firstOrNull()
    }

    suspend fun findConversation(context: Context, contact: String?): STWConversation? {
        val dao = DatabaseProvider.DatabaseHolder.getInstance(context).threadDao()
        // The string is looked up as a group id, and a match is wrapped as an STWConversation.
        return dao.findByGroupId(contact)?.let { STWConversation(it) }
    }

    suspend fun searchConversation(
        context: Context,
        searchKey: String?,
        phoneNumber: String?,
        limit: Int?,
        offsets: Int?,
        isArchived: Boolean,
        isSnoozed: Boolean
    ): ThreadEntity? {
        // Returns null when both inputs are null or empty; one non-empty input is enough to
        // search.
        if (searchKey.isNullOrEmpty() && phoneNumber.isNullOrEmpty()) return null
        // The query is built off the main thread
        val query = withContext(Dispatchers.IO) {
            // Each input is transformed only when it is non-null, and a null input is passed on as
            // null.
            PreferenceStore.getThreadSearchQuery(
                searchKey?.let { AccentInsensitivePatterns.toAccentInsensitiveQuery(it) },
                phoneNumber?.let { AccentInsensitivePatterns.escapeLikeWildcards(it) },
                limit,
                offsets,
                isArchived,
                isSnoozed
            )
        }
        val dao = DatabaseProvider.DatabaseHolder.getInstance(context).threadDao()
        // Returns the single entity searchThread yields for the built query.
        return dao.searchThread(query)
    }

    suspend fun searchMessages(
        context: Context,
        searchKey: String?,
        recipientMSISDN: String?,
        mediaFilter: MediaFilter,
        ascOrder: Boolean,
        limit: Int
    ): List<MessageSearchResult> {
        // A null result from the reader becomes an empty list, unlike in searchConversations.
        return ConversationRowReads.readMessageSearchHolders(context,
            PreferenceStore.getMessageSearchQuery(
                searchKey?.let { AccentInsensitivePatterns.toAccentInsensitiveQuery(it) },
                recipientMSISDN?.let { AccentInsensitivePatterns.escapeLikeWildcards(it) },
                mediaFilter,
                ascOrder,
                limit
            )
        )?.map { MessageSearchResult(it) } ?: emptyList()
    }

    suspend fun searchConversations(
        context: Context,
        searchKey: String?,
        includeGroups: Boolean,
        isArchived: Boolean,
        limit: Int
    ): List<ConversationSearchResult>? {
        // Groups are included only when includeGroups is set. A null result from the reader stays
        // null.
        return ConversationRowReads.readLiteThreadHolders(context,
            PreferenceStore.getConversationSearchQuery(
                searchKey?.let { AccentInsensitivePatterns.toAccentInsensitiveQuery(it) }, includeGroups, isArchived, limit
            )
        )?.map { ConversationSearchResult(it) }
    }

    suspend fun fetchAllContactsPage(
        context: Context,
        sortType: Int,
        requestLimit: Int?,
        requestOffset: Int?
    ): List<STWContact>? {
        // Paging goes to the builder offset first, and contacts that ContactMapper cannot map are
        // dropped.
        return DatabaseProvider.DatabaseHolder.getInstance(context).contactDao().getContacts(
            PreferenceStore.getAllContactsQuery(
                sortType,
                requestOffset,
                requestLimit
            )
        )?.mapNotNull { ContactMapper.mapContact(context, it) }
    }

    suspend fun getContactsInConversation(
        context: Context,
        sortType: Int,
        requestLimit: Int? = null,
        requestOffset: Int? = null
    ): List<STWContact> {
        // The empty-thread check uses the sort type as a thread id, as in getSingleContactsOfConversationAsLiveData, and
        // keeps paging arguments in offset-then-limit order.
        val query = if (isEmptyThread(getThreadById(context, sortType))) PreferenceStore.getEmptyThreadContactsQuery(
            sortType,
            requestOffset,
            requestLimit
        ) else PreferenceStore.getContactsQuery(
            sortType,
            requestOffset,
            requestLimit
        )
        // A null DAO result becomes an empty list, and unmappable contacts are dropped.
        return DatabaseProvider.DatabaseHolder.getInstance(context).contactDao().getContacts(
            query
        )?.mapNotNull { ContactMapper.mapContact(context, it) } ?: emptyList()
    }

    suspend fun getGroups(
        context: Context,
        sortType: Int,
        requestLimit: Int?,
        requestOffset: Int?
    ): List<STWGroup>? {
        // Paging goes offset first, as in the other page reads, and a null result stays null.
        return DatabaseProvider.DatabaseHolder.getInstance(context).contactDao().getGroups(
            PreferenceStore.getGroupsQuery(
                sortType,
                requestOffset,
                requestLimit
            )
        )?.map { STWGroup(it) }
    }

    suspend fun getRecipientsInConversation(context: Context, sortType: Int): List<Any?> {
        val list = mutableListOf<Any?>()

        // Contacts are added first and groups after them; this method does not run the
        // empty-thread check.
        DatabaseProvider.DatabaseHolder.getInstance(context).contactDao()
            .getContacts(PreferenceStore.getContactsQuery(sortType, null, null))
            ?.mapNotNull { ContactMapper.mapContact(context, it) }
            ?.let {
            it.forEach(list::add)
        }

        // A null groups result adds nothing, and the method still returns the contacts already
        // collected.
        DatabaseProvider.DatabaseHolder.getInstance(context).contactDao()
            .getGroups(PreferenceStore.getGroupsQuery(sortType, null, null))
            ?.map { STWGroup(it) }
            ?.forEach(list::add)

        return list
    }

    /**
     * Same ordering as getRecipientsInConversation, but an empty combined list is reported as null.
     */
    suspend fun fetchContactsAndGroupsOrNull(context: Context, sortType: Int): List<Any?>? {
        val list = mutableListOf<Any?>()

        DatabaseProvider.DatabaseHolder.getInstance(context).contactDao()
            .getContacts(PreferenceStore.getContactsQuery(sortType, null, null))
            ?.mapNotNull { ContactMapper.mapContact(context, it) }
            ?.forEach(list::add)

        DatabaseProvider.DatabaseHolder.getInstance(context).contactDao()
            .getGroups(PreferenceStore.getGroupsQuery(sortType, null, null))
            ?.map { STWGroup(it) }
            ?.forEach(list::add)

        // A null contacts or groups result simply adds nothing to the combined list.
        return if (list.isNotEmpty()) list else null
    }

    suspend fun getContactsForConversation(context: Context, sortType: Int): List<Any?> {
        val list = mutableListOf<Any?>()

        // Only the contacts query depends on the empty-thread check; the groups query below is the
        // same in both cases.
        val query = if (isEmptyThread(getThreadById(context, sortType))) PreferenceStore.getEmptyThreadContactsQuery(
            sortType,
            null,
            null
        ) else PreferenceStore.getContactsQuery(
            sortType,
            null,
            null
        )
        DatabaseProvider.DatabaseHolder.getInstance(context).contactDao()
            .getContacts(query)
            ?.mapNotNull { ContactMapper.mapContact(context, it) }
            ?.forEach(list::add)

        DatabaseProvider.DatabaseHolder.getInstance(context).contactDao()
            .getGroups(PreferenceStore.getGroupsQuery(sortType, null, null))
            ?.map { STWGroup(it) }
            ?.forEach(list::add)

        // Contacts come first and groups after them; when both reads give nothing, the list is
        // empty and never null.
        return list
    }

    fun getGroups(
        sortType: Int,
        context: Context
    ): ArrayList<STWGroup> {
        val list: ArrayList<STWGroup> = ArrayList()
        // getGroupList is a plain call that returns a non-null list, so no null handling is needed
        // and the overload can be called outside a coroutine.
        DatabaseProvider.DatabaseHolder.getInstance(context).contactDao().getGroupList(
            PreferenceStore.getGroupsQuery(
                sortType,
                null,
                null
            )
        ).forEach { group ->
            list.add(STWGroup(group))
        }
        return list
    }


    /**
     * A plain call that fills one list with mapped contacts first and then groups, with no paging
     * and no empty-thread check. Unmappable contacts are dropped.
     */
    fun getContactsAndGroups(
        sortType: Int,
        context: Context
    ): ArrayList<Any> {
        val list = ArrayList<Any>()

        DatabaseProvider.DatabaseHolder.getInstance(context).contactDao()
            .getContactList(PreferenceStore.getContactsQuery(sortType, null, null))
            .mapNotNull { ContactMapper.mapContact(context, it) }
            .let {
                it.forEach { item ->
                    list.add(item)
                }
            }
        DatabaseProvider.DatabaseHolder.getInstance(context).contactDao()
            .getGroupList(PreferenceStore.getGroupsQuery(sortType, null, null))
            .map { STWGroup(it) }
            .let {
                it.forEach { item ->
                    list.add(item)
                }
            }
        return list
    }
}
