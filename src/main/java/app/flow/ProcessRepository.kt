package app.flow

import app.data.entity.ProcessEntity
import android.content.Context
import android.os.CancellationSignal
import androidx.room.RoomSQLiteQuery
import androidx.room.util.DBUtil
import androidx.sqlite.db.SupportSQLiteQuery
import androidx.sqlite.db.SupportSQLiteQueryBuilder
import app.data.entity.ProcessApiHolder
import com.dormeren.smartms.lib.core.data.db.room.dao.ProcessDao
import com.dormeren.smartms.lib.core.data.db.room.dao.readContactRow
import app.category.ProcessListTask
import app.category.RoomCoroutineHelper
import app.data.entity.LitePhoneWithContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.toSTWSingleContact
import app.contacts.query.ContactListQuery
import database.DatabaseProvider
import utils.EmergencyAmbientListeningPrefs
import app.process.util.ProcessQueryHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess
import notification.MyBusinessNotification

object ProcessRepository {

    /** The processes the query selects, each with its sender and owner contacts. */
    @Suppress("UNCHECKED_CAST")
    private fun getProcesses(dao: ProcessDao, query: SupportSQLiteQuery): List<ProcessApiHolder>? =
        ProcessListTask(dao, query, 1).call() as List<ProcessApiHolder>?

    /**
     * Loads the distinct process rows whose last update date is the oldest
     * among the processes of tabs 4 and 3.
     */
    @JvmStatic
    suspend fun observeProcesses(context: Context): Any? {
        // The subquery picks a single minimum date over tabs 3 and 4, and the outer selection is
        // limited to the same tabs.
        val query = SupportSQLiteQueryBuilder.builder("process")
            .distinct()
            .selection("( tab = 4 OR tab = 3) AND last_update_date = ( SELECT  min(last_update_date)  FROM process WHERE ( tab = 4 OR tab = 3))", null)
            .columns(ProcessQueryHelper.getProcessColumns())
            .create()

        val dao = DatabaseProvider.getInstance(context).processDao()
        // Runs outside a transaction with a fresh signal that nothing else holds, so the query
        // cannot be cancelled through it.
        return RoomCoroutineHelper.executeCancellableInTransaction(
            dao.database,
            false,
            CancellationSignal(),
            ProcessListTask(dao, query, 5)
        )
    }

    /**
     * Queries the processes of the given tab matching the key and maps them to [STWProcess].
     */
    suspend fun fetchProcessesPage(
        context: Context,
        tab: Int,
        key: String
    ): ArrayList<STWProcess>? {
        val query = ProcessQueryHelper.buildProcessListQuery(context, tab, key)
        val db = DatabaseProvider.getInstance(context).processDao()
        val models = getProcesses(db, query)
        // The cast yields null instead of failing when the mapped list is not an ArrayList, so
        // callers must handle null even when rows were found.
        return models?.map { model ->
            EmergencyAmbientListeningPrefs.createProcess(context, model)
        }.let { it as? ArrayList<STWProcess> }
    }

    /**
     * Queries the processes of the given tab and round matching the key and maps
     * them to [STWProcess]; returns an empty list when the query yields nothing.
     */
    suspend fun fetchProcessesFiltered(
        context: Context,
        key: String,
        tab: Int,
        round: Int,
        isDev: Boolean
    ): List<STWProcess> {
        val query = ProcessQueryHelper.buildFilteredProcessQuery(context, tab, isDev, round, key)
        val db = DatabaseProvider.getInstance(context).processDao()
        // A null result from the query becomes an empty list, so unlike the other fetchers this
        // one never returns null.
        return getProcesses(db, query)?.map { model ->
            EmergencyAmbientListeningPrefs.createProcess(context, model)
        } ?: emptyList()
    }

    /**
     * Queries the groups matching the key and maps them to [STWGroup].
     */
    suspend fun fetchGroups(context: Context, key: String): ArrayList<STWGroup>? {
        val query = ProcessQueryHelper.buildProcessContactsQuery(key)
        val db = DatabaseProvider.getInstance(context).contactDao()
        val groupRows = DBUtil.query(db.database, query, false).use { cursor ->
            generateSequence { if (cursor.moveToNext()) readContactRow(cursor) else null }.toList()
        }
        return groupRows.map { row ->
            STWGroup(context, row)
        } as? ArrayList<STWGroup>
    }

    /**
     * Queries the phones with their contact info matching the key and maps them to [STWContact].
     */
    suspend fun fetchContacts(context: Context, searchKey: String?): ArrayList<STWContact>? {
        val query = ProcessQueryHelper.buildProcessPhonesQuery(searchKey ?: "")
        val dao = DatabaseProvider.getInstance(context).contactDao()
        val signal = CancellationSignal()
        // Runs inside a transaction, unlike the process load above.
        val contacts = RoomCoroutineHelper.executeCancellableInTransaction(
            dao.database,
            true,
            signal,
            ContactListQuery(dao, query, 27)
        )
        return (contacts as List<*>?)?.map { contact ->
            (contact as LitePhoneWithContact).toSTWSingleContact(context)
        } as? ArrayList<STWContact>
    }

    /** The process's participants: its contacts, then its groups (STWProcessApi.getProcessParticipants). */
    @Suppress("UNCHECKED_CAST")
    suspend fun getProcessParticipants(context: Context, processUUID: String): List<STWContact> =
        fetchContactsAndGroups(context, processUUID) as List<STWContact>

    /** The process's single participants (its contacts). */
    suspend fun getSingleParticipants(context: Context, processUUID: String): List<STWSingleContact?> =
        (fetchContacts(context, processUUID) ?: emptyList<STWContact>()).filterIsInstance<STWSingleContact>()

    /** The process's group participants. */
    suspend fun getGroupParticipants(context: Context, processUUID: String): List<STWGroup?> =
        fetchGroups(context, processUUID) ?: emptyList()

    /**
     * Returns the contacts followed by the groups matching the key.
     */
    suspend fun fetchContactsAndGroups(context: Context, key: String): List<Any> {
        // Contacts always come before groups, and either source that yields null contributes
        // nothing.
        val contacts = fetchContacts(context, key) ?: ArrayList<Any>()
        val groups = fetchGroups(context, key)
        // Each fetcher above builds its own query on its own connection, so contacts and groups
        // can reflect different database states.
        return contacts + (groups ?: ArrayList<Any>())
    }

    /**
     * Searches processes by key and maps them to [STWProcess].
     */
    suspend fun fetchProcessesByKey(context: Context, key: String): ArrayList<STWProcess>? {
        val query = ProcessQueryHelper.buildProcessSearchQuery(context, key)
        val db = DatabaseProvider.getInstance(context).processDao()
        val models = getProcesses(db, query)
        return models?.map { model ->
            EmergencyAmbientListeningPrefs.createProcess(
                context,
                model
            )
        } as? ArrayList<STWProcess>
    }

    /**
     * Returns a process by UUID, or null if not found.
     */
    @JvmStatic
    fun getProcess(context: Context, processUUID: String): STWProcess? {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM process WHERE process_uuid = ?", 1)
        query.bindString(1, processUUID)
        val processApiHolder =
            getProcesses(DatabaseProvider.getInstance(context).processDao(), query)?.firstOrNull()
        return processApiHolder?.let { STWProcess(context, it) }
    }

    /**
     * Resets the badge information of a process in the database and clears its notification.
     */
    @JvmStatic
    fun resetProcess(context: Context, processUUID: String) {
        val processApiHolder =
            DatabaseProvider.getInstance(context).processDao().getProcess(processUUID)
        processApiHolder?.let {
            // Clearing the unread versions and zeroing the badge marks every version as seen.
            it.unreadVersions = ""
            it.badgeNumber = 0
            // Setting both due-date flags to 1 marks those alerts as already sent for this
            // process.
            it.dueDateWillExpireNotified = 1
            it.dueDateNotified = 1
            // The entity is saved before the notification is cleared, so a failure in clearing
            // leaves the database already reset.
            DatabaseProvider.getInstance(context).processDao().update(it)
            // The notification is keyed by the stored extra integer as a string plus the process
            // UUID, so both must match the values used when it was shown.
            MyBusinessNotification.cancelNotification(context, it.extraInteger ?: 0, it.processUuid)
        }
    }

    /** The process synchronized longest ago (the oldest last update among tabs 3 and 4), or null. */
    @JvmStatic
    suspend fun getOldestSynchronizedProcess(context: Context): ProcessEntity? =
        observeProcesses(context) as ProcessEntity?

    /** The locally stored processes matching the keyword (all of them without one). */
    suspend fun getAllProcess(context: Context, keyWord: String?): List<STWProcess?> =
        fetchProcessesByKey(context, keyWord ?: "") ?: emptyList()

    /** The locally stored processes of the tab matching the keyword (all of the tab without one). */
    suspend fun getProcessListByTab(context: Context, tab: Int, keyWord: String?): List<STWProcess?> =
        fetchProcessesPage(context, tab, keyWord ?: "") ?: emptyList()

}
