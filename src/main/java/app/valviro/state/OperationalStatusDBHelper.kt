/*
 * Reads, stores and deletes operational status rows, and sets statuses on the user's own phone and
 * contact rows. Reads go through the Room DAO from getOperationalStatusDao and are mapped to
 * OperationalStatus. Inserts and bulk resets use the raw database from
 * DatabaseProvider.getDatabase with ContentValues. Writes that change phone or contact rows clear
 * the matching PhoneDataProvider or ContactDataProvider caches only after the database change
 * succeeds. Readers of cached data then reload the new values.
 */
package app.valviro.state

import account.AccountManager
import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.util.Pair
import androidx.annotation.WorkerThread
import app.status.OperationalStatus
import com.dormeren.smartms.lib.core.api_ktx.contact.ContactApiHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.lib.core.data.provider.ContactDataProvider
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import database.DatabaseProvider
import com.dormeren.smartms.lib.core.data.db.room.dao.OperationalStatusDao
import mapping.toOperationalStatus
import utils.CollectionUtils

object OperationalStatusDBHelper {

    /**
     * Resolves the DAO on every call from the database instance for the SDK state's context; every
     * DAO-based reader below goes through it.
     */
    fun getOperationalStatusDao(): OperationalStatusDao {
        return DatabaseProvider.getInstance(SdkEnvironment.sdkState.context).operationalStatusDao()
    }

    /**
     * get user defined operational status in database, not only allowed operational status
     */
    @WorkerThread
    suspend fun getAllOperationalStatus(): List<OperationalStatus> {
        Logger.d(
            Pair.create("OperationalStatusDBHelper", "getAllOperationalStatus"),
            "OPERATIONAL_STATUS",
            "get all operational status from db"
        )
        // Returns every stored row, whatever its allowed flag, mapped to OperationalStatus; an
        // empty table gives an empty list.
        return getOperationalStatusDao().getAllOperationalStatus().map {
            it.toOperationalStatus()
        }
    }

    /**
     * get user defined operational status in database, not only allowed operational status
     */
    @WorkerThread
    suspend fun getOperationalStatusByServerId(serverId: Long): OperationalStatus? {
        // Ids of zero or below never reach the DAO and give null, e.g. serverId 0 or -1.
        if (serverId > 0) {
            val message = "operational status get from database by server id  = "
            val operationalStatus = getOperationalStatusDao().getOperationalStatusByServerId(serverId)
            Logger.d(
                Pair.create("OperationalStatusDBHelper", "getOperationalStatusByServerId"),
                "OPERATIONAL_STATUS",
                message + operationalStatus
            )
            // Null when no row has this server id, otherwise that row mapped to OperationalStatus.
            return getOperationalStatusDao().getOperationalStatusByServerId(serverId)?.toOperationalStatus()
        } else {
            Logger.d(
                Pair.create("OperationalStatusDBHelper", "getOperationalStatusByServerId"),
                "OPERATIONAL_STATUS",
                "operational status server id <= 0"
            )
            return null
        }
    }

    /**
     * Returns true only when both the phone and contact rows were written; every exit before the
     * phone write returns false and leaves caches intact.
     */
    suspend fun updateMyOperationalStatus(context: Context, serverId: Int): Boolean {
        val smsCallDatabase = DatabaseProvider.getInstance(SdkEnvironment.sdkState.context)
        //update phone and contact operational status
        // update phone operational status
        val myPhone = CollectionUtils.getMyPhone(context)
        if (myPhone == null) {
            Logger.w(
                Pair.create("OperationalStatusDBHelper", "updateMyOperationalStatus"),
                "PHONE|PHONE_DB_OPERATION",
                "failed to get my phone"
            )
            return false
        }

        val myUsername = AccountManager.getUserName(context)
        // An empty username, no contact found, or a found contact without a contact entity all
        // leave the subscriber null, which ends the update below.
        val myContactSubscriber: STWSubscriber? = if (myUsername.isEmpty().not()) {
            ContactApiHelper.findContact(DatabaseProvider.provider, context, myUsername)
                ?.let { found -> found.contactEntity?.let { STWSubscriber(context, it, found.phonesEntity) } }
        } else {
            null
        }

        if (myContactSubscriber == null) {
            Logger.w(
                Pair.create("OperationalStatusDBHelper", "updateMyOperationalStatus"),
                "CONTACT|CONTACT_DB_OPERATION",
                "failed to get my contact"
            )
            return false
        }

        // Nothing is written when both rows already hold the requested id. For example, serverId 5
        // with phone and contact both at 5 returns false. If only one of them is at 5, the update
        // goes on and both rows are written.
        if (myPhone.phoneOperationalStatusId == serverId.toLong() &&
            myContactSubscriber.operationalStatusId == serverId.toLong()
        ) {
            Logger.w(
                Pair.create("OperationalStatusDBHelper", "updateMyOperationalStatus"),
                "PHONE|PHONE_DB_OPERATION",
                "operational status server id is the same as the old one"
            )
            return false
        }
        val usersDao = smsCallDatabase.phoneDao()
        // The phone row is matched by the own international number; the returned count of changed
        // rows must be above zero to go on.
        val medsDao = usersDao.updateMyPhone(serverId, myPhone.internationalNumber)
        if (medsDao <= 0) {
            Logger.w(
                Pair.create("OperationalStatusDBHelper", "updateMyOperationalStatus"),
                "PHONE|PHONE_DB_OPERATION",
                "myPhone update failed!"
            )
            return false
        }

        val contactsDao = smsCallDatabase.contactDao()
        // The contact row is matched by the system contact id of the own subscriber, not by
        // username.
        val ContactsDao = contactsDao.updateMyContact(serverId, myContactSubscriber.systemContactID)
        if (ContactsDao <= 0) {
            Logger.w(
                Pair.create("OperationalStatusDBHelper", "updateMyOperationalStatus"),
                "CONTACT|CONTACT_DB_OPERATION",
                "my contact update failed!"
            )
            // The phone row already holds the new status, so its caches must not keep the old one.
            PhoneDataProvider.cache.clear()
            PhoneDataProvider.idByInternationalNumber.clear()
            return false
        }

        //clear caches
        ContactDataProvider.contactCache.clear()
        // The contact cache is cleared only after both writes succeed, so readers do not keep
        // serving the old status.
        PhoneDataProvider.cache.clear()
        PhoneDataProvider.idByInternationalNumber.clear()
        return true
    }

    /**
     * delete operational status list from device
     *
     * @param operationalStatus operational status server id list
     */
    @WorkerThread
    suspend fun deleteOperationalStatusList(operationalStatus: List<Int>): Int {

        Logger.d(
            Pair.create("OperationalStatusDBHelper", "deleteOperationalStatusList"),
            "OPERATIONAL_STATUS",
            "operational status to be deleted ids = $operationalStatus"
        )
        // Server ids are widened to Long for the DAO; the value returned is what the DAO reports
        // for the delete and is passed back unchanged.
        val operationalStatusListDeleted = getOperationalStatusDao().deleteOperationalStatusList(
            operationalStatus.map { it.toLong() }
        )

        Logger.d(
            Pair.create("OperationalStatusDBHelper", "deleteOperationalStatusList"),
            "OPERATIONAL_STATUS",
            "operational status deleted id = " + operationalStatusListDeleted
        )
        return operationalStatusListDeleted
    }

    /**
     * get only allowed to user operational status in database
     */
    @WorkerThread
    suspend fun getAllowedOperationalStatusList(): List<OperationalStatus> {
        Logger.d(
            Pair.create("OperationalStatusDBHelper", "getAllowedOperationalStatusList"),
            "OPERATIONAL_STATUS",
            "get all allowed operational status from db"
        )
        // A null result from the DAO becomes an empty list, so callers always get a list.
        return getOperationalStatusDao().getAllowedOperationalStatus()?.map {
            it.toOperationalStatus()
        } ?: emptyList()
    }

    /**
     * Stores the operational statuses the server sent: a row with the same server id is replaced,
     * so a known status keeps one row.
     */
    @WorkerThread
    fun insertOperationalStatusList(operationalStatus: List<OperationalStatus>) {
        // Writes go through the raw database with column names spelled out here, so they must
        // match the operational_status table's columns.
        val database = DatabaseProvider.getDatabase()
        for (status in operationalStatus) {
            val values = ContentValues()
            // _id is written only when the status already carries one.
            status.id?.let { values.put("_id", it) }
            values.put("server_id", status.serverId)
            values.put("code", status.code)
            values.put("label", status.label)
            values.put("description", status.description)
            values.put("color", status.color)
            // Only true is stored as 1; false and null are both stored as 0.
            values.put("default_filter", if (status.defaultFilter == true) 1 else 0)
            // allowed is stored as given, with null stored as 0.
            values.put("allowed", status.allowed ?: 0)
            // With CONFLICT_REPLACE, SQLite deletes any row that clashes on a unique or primary
            // key before inserting, so sending the same list twice does not fail.
            database.insert("operational_status", SQLiteDatabase.CONFLICT_REPLACE, values)
        }
        // Logs the size of the input list, not a count of rows the database accepted.
        Logger.d(
            Pair.create("OperationalStatusDBHelper", "insertOperationalStatusList"),
            "OPERATIONAL_STATUS",
            "operational status inserted = ${operationalStatus.size}"
        )
    }

    /** Contacts holding one of the deleted statuses get the column default back (0, no status). */
    @WorkerThread
    fun updateContactOperationalStatusToDefault(operationalStatusIds: List<Int>): Int {
        val updated = resetOperationalStatus("contacts", "contact_operational_status_id", operationalStatusIds)
        // The contact cache is cleared only when at least one row changed; an empty id list or no
        // matching contacts leaves it as is.
        if (updated > 0) ContactDataProvider.contactCache.clear()
        return updated
    }

    /** Phones holding one of the deleted statuses get the column default back (0, no status). */
    @WorkerThread
    fun updatePhoneOperationalStatusToDefault(operationalStatusIds: List<Int>): Int {
        val updated = resetOperationalStatus("phones", "phone_operational_status_id", operationalStatusIds)
        // Both phone caches are cleared together, and only when at least one phone row changed.
        if (updated > 0) {
            PhoneDataProvider.cache.clear()
            PhoneDataProvider.idByInternationalNumber.clear()
        }
        return updated
    }

    /**
     * Sets the column to 0 on every row of the table whose value is in the id list, in one UPDATE
     * with bound arguments, and returns the number of changed rows.
     */
    private fun resetOperationalStatus(table: String, column: String, operationalStatusIds: List<Int>): Int {
        // An empty list returns 0 without touching the database.
        if (operationalStatusIds.isEmpty()) return 0
        val values = ContentValues()
        values.put(column, 0)
        // One placeholder per id. For example, ids [3, 7] give "?,?", the clause
        // "phone_operational_status_id IN (?,?)" and the arguments "3" and "7".
        val placeholders = operationalStatusIds.joinToString(",") { "?" }
        val args: Array<Any?> = operationalStatusIds.map { it.toString() }.toTypedArray()
        return DatabaseProvider.getDatabase()
            .update(table, SQLiteDatabase.CONFLICT_NONE, values, "$column IN ($placeholders)", args)
    }

    /**
     * Maps each row the DAO returns for the given server ids; the list, including any nulls, is
     * handed to the DAO as given.
     */
    suspend fun getOperationalStatusByServerIds(operationalStatusServerIds: List<Long?>): List<OperationalStatus> {
        return getOperationalStatusDao().getOperationalStatusByServerIds(operationalStatusServerIds)
            .map { it.toOperationalStatus() }
    }
}
