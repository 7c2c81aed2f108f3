/*
 * Keeps ProcessItem objects in memory next to the process table: processCache maps a local id to
 * an item, processIdByUuid maps a process UUID to an id, and categoryCache is a map that is
 * cleared whenever a process is cached, changed or removed. Inserts, updates and deletes go to the
 * database first, through the Room process DAO or LocalDao, and only a positive result is carried
 * into the caches, so a failed write leaves memory as it was. Lookups check the caches before
 * querying the process table, then pass what they find to cacheProcess. The other constructors
 * reuse the same four untyped fields as a view binding (root, switch, container, button) or as a
 * meeting room edit request (action, type, label, UUID) that execute() posts to the server. Which
 * methods work on an instance therefore depends on the constructor that built it.
 */
package com.dormeren.smartms.lib.core.data.provider

import com.dormeren.smartms.lib.core.service.receiver.ProcessDueDateAlarmReceiver

import android.content.ContentValues
import android.content.Context
import android.util.Pair
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView


import androidx.viewbinding.ViewBinding



import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.ProcessMapper
import com.dormeren.smartms.lib.core.data.item.ProcessAttachmentItem
import com.dormeren.smartms.lib.core.data.item.ProcessCategoryItem
import com.dormeren.smartms.lib.core.data.item.ProcessItem
import com.dormeren.smartms.lib.core.data.provider.cache.ItemCache
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.ui.view.SwSwitch
import com.dormeren.smartms.ui.view.customfont.CustomFontButton

import app.giphy.util.ContactsUpdater
import database.DatabaseProvider
import database.QueryBuilder
import app.attachment.download.DownloadServiceListener
import app.attachment.upload.MyBusinessUploadService
import app.download.HttpRequestWrapper
import app.download.UrlProvider
import app.download.HttpResult

import java.util.AbstractMap
import java.util.concurrent.ConcurrentHashMap

import app.contacts.LocalDao

import org.json.JSONException
import org.json.JSONObject

import android.text.TextUtils

/**
 * The four fields hold different objects depending on the constructor used.
 */
@Suppress("UNCHECKED_CAST")
class NotificationHelper : ViewBinding {

    /**
     * Only the no-argument constructor puts an ItemCache here; the cache methods below cast it to
     * an AbstractMap keyed by process id, execute() reads it as the request type string, and the
     * view binding constructor stores the switch in it.
     */
    @JvmField
    var processCache: Any?

    @JvmField
    var categoryCache: Any?

    /**
     * Map<ProcessUUID, ProcessId>
     */
    @JvmField
    val processIdByUuid: Any?

    @JvmField
    val dao: Any?

    constructor() {
        // getInstance() uses this constructor, and it is the only one that fills the fields with
        // caches and a LocalDao, so every cache and lookup method below depends on an instance
        // built this way.
        processCache = ItemCache(ProcessItem::class.java, 100L)
        categoryCache = ItemCache(ProcessCategoryItem::class.java, 10L)
        // A ConcurrentHashMap can be read and written from several threads, but it rejects null
        // keys and null values.
        processIdByUuid = ConcurrentHashMap<String?, String?>()
        dao = LocalDao(1)
    }

    /**
     * Builds a meeting room edit request: action becomes the last path segment of the URL and the
     * other three become JSON fields in execute(); any of them left at the null default is omitted
     * from the JSON.
     */
    constructor(action: String, type: String? = null, label: String? = null, meetingRoomUuid: String? = null) {
        dao = action
        processCache = type
        categoryCache = label
        processIdByUuid = meetingRoomUuid
    }

    /**
     * View binding form: getRoot() returns the ScrollView stored in dao, and the cache and
     * database methods cannot be used on such an instance because their casts expect maps.
     */
    constructor(root: ScrollView, switchView: SwSwitch, container: LinearLayout, button: CustomFontButton) {
        dao = root
        processCache = switchView
        categoryCache = container
        processIdByUuid = button
    }

    /**
     * Same as the four-argument request constructor with the action fixed to "update", so
     * execute() posts to the base URL followed by /meeting_room_edit/update.
     */
    constructor(type: String?, label: String?, meetingRoomUuid: String?) {
        dao = "update"
        processCache = type
        categoryCache = label
        processIdByUuid = meetingRoomUuid
    }

    /**
     * Insert a new ProcessItem
     *
     * @param processItem
     * @return insertion result : can be a valid id or an error code [-1, 0[
     */
    fun insertProcess(context: Context, processItem: ProcessItem): Long {

        Logger.d(
            Pair.create("ProcessDataProvider", "addProcess"),
            "MY_BUSINESSDB_OPERATION",
            "insertProcess " + processItem.processUUID
        )
        Logger.d(Pair.create("LocalProcessDao", "insertProcess"), "MY_BUSINESSDB_OPERATION", "Insert processItem")
        // ProcessMapper turns the item into the Room entity; the returned row id becomes the new
        // local id, and a value of 0 or below is treated as failure and returned unchanged without
        // touching the item or the caches.
        val entity = ProcessMapper.toProcessEntity(processItem)
        val result: Long = DatabaseProvider.getDatabase(context).processDao().insert(entity)
        // If process has inserted in DB
        if (result > 0L) {
            // The id is written back as a string so cacheProcess can key processCache by it; for
            // example, a row id of 42 makes processItem.id "42".
            processItem.id = result.toString()
            cacheProcess(processItem)
        }
        return result
    }

    /**
     * Update a ProcessItem
     *
     * @param processItem
     * @return updating result : can be a valid count or an error code [-1, 0[
     */
    @Synchronized
    fun updateProcess(
        context: Context,
        processItem: ProcessItem?,
        cv: ContentValues?,
    ): Long {

        // A null item returns -1 without a database call; @Synchronized locks on this instance,
        // the same monitor used by updateProcessByUuid and updateProcessById.
        if (processItem == null) {
            Logger.w(
                Pair.create("ProcessDataProvider", "updateProcess"),
                "MY_BUSINESSDB_OPERATION",
                "cannot update Process because processItem is null"
            )
            return -1
        }
        Logger.d(
            Pair.create("ProcessDataProvider", "updateProcess"),
            "MY_BUSINESSDB_OPERATION",
            "updateProcess " + processItem.processUUID
        )
        // A null cv is replaced by empty ContentValues for the database call; the result is the
        // count LocalDao reports, and only a positive count copies cv onto the in-memory item.
        val result: Long =
            LocalDao.updateProcess(context, processItem, cv ?: ContentValues()).toLong()
        // If process has updated in DB
        if (result > 0) {
            applyContentValues(processItem, cv!!)
        }
        return result
    }

    /**
     * Delete a ProcessItem
     *
     * @param processItem
     */
    fun deleteProcess(context: Context, processItem: ProcessItem) {
        Logger.d(Pair.create("LocalProcessDao", "deleteProcess"), "MY_BUSINESSDB_OPERATION", "delete processItem")
        val entity = ProcessMapper.toProcessEntity(processItem)
        val processDao = DatabaseProvider.getDatabase(context).processDao()
        // The database handle is used directly so the delete runs in an explicit transaction:
        // setTransactionSuccessful is reached only if handle() returns, and endTransaction in the
        // finally block commits or rolls back either way.
        val db = processDao.database
        db.assertNotSuspendingTransaction()
        db.beginTransaction()
        val deleted = try {
            // handle() returns the number of rows deleted, matched by the entity's primary key.
            val count = processDao.deletionAdapter.handle(entity)
            db.setTransactionSuccessful()
            count
        } finally {
            db.endTransaction()
        }

        // The side effects run only when a row was actually deleted: the attachments with their
        // downloads and uploads go first, then the due-date alarm registered under the item's id
        // as an Int is cancelled, and the item is removed from the caches last.
        if (deleted > 0) {
            // Delete All attachment with this processUUID
            deleteAttachmentsByProcessUuid(processItem.processUUID)

            // Delete the AlarmNotification if exist
            ProcessDueDateAlarmReceiver.cancelAlarm(processItem.id.toInt(), context)

            removeFromCaches(processItem)
        }
    }

    /**
     * Delete a ProcessItem
     *
     * @param deleteList
     * @return deletion result : can be a valid id or an error code [-1, 0[
     */
    fun deleteProcesses(context: Context, deleteList: ArrayList<ProcessItem?>): Long {

        // An empty list returns -1 without calling LocalDao.
        if (deleteList.isEmpty()) {
            Logger.w(
                Pair.create("ProcessDataProvider", "deleteProcess"),
                "MY_BUSINESSDB_OPERATION",
                "cannot delete process because processItemList are null or empty"
            )
            return -1
        }
        // The list is handed to LocalDao as is under an unchecked cast; nothing is copied or
        // filtered.
        val result: Long = LocalDao.deleteProcess(context, deleteList as ArrayList<ProcessItem>)

        // The cleanup depends on the combined result, not on each item: any positive result runs
        // it for every item in the list.
        if (result > 0) {
            for (processItem: ProcessItem? in deleteList) {
                // Delete All attachment with this processUUID
                deleteAttachmentsByProcessUuid(processItem!!.processUUID)
                // Delete the AlarmNotification if exist
                ProcessDueDateAlarmReceiver.cancelAlarm(processItem.id.toInt(), context)

                removeFromCaches(processItem)
            }
        }
        return result
    }

    /**
     * Update a ProcessItem by ProcessUUID
     *
     * @param processUUID
     * @return updating result : can be a valid count or an error code [-1, 0[
     * One call at a time: it writes the whole row read before, and SIP requests are handled at once.
     */
    @Synchronized
    fun updateProcessByUuid(context: Context, processUUID: String?, cv: ContentValues): Long {

        // TextUtils.isEmpty is true for both null and "", so either value returns -1 before any
        // lookup.
        if (TextUtils.isEmpty(processUUID)) {
            Logger.w(
                Pair.create("ProcessDataProvider", "updateProcessByUUID"),
                "MY_BUSINESSDB_OPERATION",
                "cannot update Process because processUUID is null or empty"
            )
            return -1
        }

        // getProcessByUuid answers from the caches or from the process_uuid column and may return
        // null, in which case applyContentValues does nothing.
        var processItem = getProcessByUuid(processUUID)

        val result: Long = LocalDao.updateProcess(context, processItem, cv).toLong()

        if (result > 0) {
            // On success the same cv is copied field by field onto the cached item, so memory
            // matches the row without reading it again.
            applyContentValues(processItem, cv)
        }
        return result
    }

    /**
     * Update a ProcessItem by its local id: updateProcessByUuid's steps with the item resolved by
     * getProcessById (caches or database).
     *
     * @return updating result : can be a valid count or an error code [-1, 0[
     */
    @Synchronized
    fun updateProcessById(context: Context, processId: String?, cv: ContentValues): Long {
        if (TextUtils.isEmpty(processId)) {
            Logger.w(
                Pair.create("ProcessDataProvider", "updateProcessById"),
                "MY_BUSINESSDB_OPERATION",
                "cannot update Process because processId is null or empty"
            )
            return -1
        }
        val processItem = getProcessById(processId)
        val result: Long = LocalDao.updateProcess(context, processItem, cv).toLong()
        if (result > 0) {
            applyContentValues(processItem, cv)
        }
        return result
    }

    /**
     * Returns null for an empty id; otherwise a cache hit returns the cached entry, and a miss
     * reads at most one row whose _id equals the id.
     */
    fun getProcessById(processId: String?): ProcessItem? {
        if (TextUtils.isEmpty(processId)) {
            Logger.e(
                Pair.create("ProcessDataProvider", "getProcessById"),
                "MY_BUSINESSDB_OPERATION",
                "id of process is null"
            )
            return null
        }
        var processItem: ProcessItem? = null
        // containsKey, not a null check on the value, decides whether the cache answers, so a key
        // mapped to null is returned as null without a query.
        val cache = processCache as AbstractMap<String?, ProcessItem?>
        if (cache.containsKey(processId)) {
            processItem = cache[processId]
        } else {
            if (TextUtils.isEmpty(processId)) {
                Logger.d(
                    Pair.create("LocalProcessDao", "queryProcessById"),
                    "MY_BUSINESSDB_OPERATION",
                    "processId is empty or null"
                )
            } else {
                val db = DatabaseProvider.getDatabase()
                val args = arrayOf(processId)
                val builder = QueryBuilder("process")
                builder.selection = "_id=?"
                builder.selectionArgs = args
                // Only the first matching row is read, and the cursor is closed right after it.
                val cursor = db.query(builder.build())
                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        processItem = ProcessItem(cursor)
                    }
                    cursor.close()
                }
            }
            // The result, whether found or null, goes through cacheProcess, which ignores null, so
            // a missing row leaves no cache entry.
            cacheProcess(processItem)
        }

        return processItem
    }

    /**
     * Selects distinct rows with due = 1, status 'updated' and a non-null due_date, reading only
     * the columns in LocalDao.processColumns.
     */
    fun getAllProcessWithDueDate(): ArrayList<ProcessItem>? {
        val db = DatabaseProvider.getDatabase()
        val builder = QueryBuilder("process")
        builder.distinct = true
        builder.columns = LocalDao.processColumns
        builder.selection = "due = 1    AND    status = 'updated'     AND    due_date  NOT null ; "
        builder.selectionArgs = null
        val cursor = db.query(builder.build())
        var result: ArrayList<ProcessItem>? = null
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // The list is created on the first row, so a null cursor or no matching rows gives
                // null rather than an empty list.
                if (result == null) {
                    result = ArrayList()
                }
                result.add(ProcessItem(cursor))
            }
            cursor.close()
        }
        if (result == null) {
            Logger.d(
                Pair.create("ProcessDataProvider", "getAllProcessWithDueDate"),
                "MY_BUSINESS|NOTIFICATION_ALARM",
                " there is no process list with due date"
            )
            return null
        }
        // Every returned item is cached by its id, which replaces any entries already cached for
        // those ids.
        for (processItem: ProcessItem? in result) {
            cacheProcess(processItem)
        }

        return result
    }

    /**
     * Resolution order: the UUID map gives an id and getProcessById turns it into an item; if
     * either step fails, the process table is queried by process_uuid.
     */
    fun getProcessByUuid(processUUID: String?): ProcessItem? {
        if (TextUtils.isEmpty(processUUID)) {
            Logger.w(
                Pair.create("ProcessDataProvider", "getProcessByUUID"),
                "MY_BUSINESSDB_OPERATION",
                "processUUID is null"
            )
            return null
        }
        val ids = processIdByUuid as ConcurrentHashMap<String?, String?>
        // Check if process is in cache
        if (ids.containsKey(processUUID)) {
            // Get process ID from cache
            val processId: String? = ids.get(processUUID)
            // A mapped id whose item is no longer found falls through to the database query below
            // instead of returning null.
            val processItem: ProcessItem? = this.getProcessById(processId)
            if (processItem != null) {
                return processItem
            }
        }
        // if process is not in cache or if process WAS deleted
        // Try to retrieve process from DB
        var processItem: ProcessItem? = null
        if (TextUtils.isEmpty(processUUID)) {
            Logger.d(
                Pair.create("LocalProcessDao", "queryProcessByUUID"),
                "MY_BUSINESSDB_OPERATION",
                "ProcessUUID => ProcessUUID is empty or null"
            )
        } else {
            val db = DatabaseProvider.getDatabase()
            val args = arrayOf(processUUID)
            val builder = QueryBuilder("process")
            // At most the first row with this process_uuid is read.
            builder.selection = "process_uuid=?"
            builder.selectionArgs = args
            val cursor = db.query(builder.build())
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    processItem = ProcessItem(cursor)
                }
                cursor.close()
            }
        }
        // The database result, which may be null, is passed to cacheProcess before it is returned.
        cacheProcess(processItem)
        return processItem
    }

    /**
     * An id or UUID that TextUtils.isEmpty treats as empty is skipped, but the category cache is
     * cleared on every call.
     */
    fun invalidateCaches(processId: String?, processUUID: String?) {
        // Entries are only removed and nothing is reloaded, so the next getProcessById or
        // getProcessByUuid for this process reads the database.
        if (!TextUtils.isEmpty(processId)) (processCache as AbstractMap<String?, ProcessItem?>).remove(
            processId
        )

        if (!TextUtils.isEmpty(processUUID)) (processIdByUuid as ConcurrentHashMap<String?, String?>).remove(processUUID)

        // The category cache has no per-process key here, so the whole map is cleared.
        val categories = categoryCache as AbstractMap<*, *>?
        if (categories != null) {
            categories.clear()
        }
    }

    /**
     * A null item is ignored, which lets the lookups pass their possibly null results straight in.
     */
    fun cacheProcess(processItem: ProcessItem?) {
        if (processItem == null) {
            return
        }
        // An item whose id is empty is not put into processCache, so later lookups by id go to the
        // database.
        if (!TextUtils.isEmpty(processItem.id)) {
            (processCache as AbstractMap<String?, ProcessItem?>).put(processItem.id, processItem)
        }

        if (!TextUtils.isEmpty(processItem.processUUID)) {
            (processIdByUuid as ConcurrentHashMap<String?, String?>).remove(processItem.processUUID)
        }

        // Caching any process clears every category entry.
        val categories = categoryCache as AbstractMap<*, *>?
        if (categories != null) {
            categories.clear()
        }
    }

    /**
     * Counterpart of cacheProcess for deletions: the id entry and the UUID entry are removed when
     * they are not empty, and then the category cache is cleared.
     */
    fun removeFromCaches(processItem: ProcessItem) {
        if (!TextUtils.isEmpty(processItem.id)) {
            (processCache as AbstractMap<String?, ProcessItem?>).remove(processItem.id)
        }

        if (!TextUtils.isEmpty(processItem.processUUID)) {
            (processIdByUuid as ConcurrentHashMap<String?, String?>).remove(processItem.processUUID)
        }

        val categories = categoryCache as AbstractMap<*, *>?
        if (categories != null) {
            Logger.d(Pair.create("ProcessDataProvider", "removeFromCaches"), "MY_BUSINESS_PROCESS", " updateCaches,  ")
            categories.clear()
        }
    }

    /**
     * Copies onto the in-memory item only the columns present in cv, looked up by their database
     * column names, and leaves fields for absent keys as they are. Most integer flag columns
     * become booleans by comparing with 1; for example, due = 1 sets isDue to true, while due = 0
     * or 2 sets it to false.
     */
    fun applyContentValues(processItem: ProcessItem?, cv: ContentValues) {
        // A null item, which getProcessByUuid or getProcessById may return, is ignored, and the
        // caches are left unchanged.
        if (processItem == null) {
            return
        }

        if (cv.containsKey("_id")) {
            processItem.id = cv.getAsString("_id")
        }

        if (cv.containsKey("process_uuid")) {
            processItem.processUUID = cv.getAsString("process_uuid")
        }

        if (cv.containsKey("ref_template_uuid")) {
            processItem.templateUUID = cv.getAsString("ref_template_uuid")
        }

        if (cv.containsKey("label")) {
            processItem.label = cv.getAsString("label")
        }

        if (cv.containsKey("icon")) {
            processItem.icon = cv.getAsString("icon")
        }

        if (cv.containsKey("i_am_initiator")) {
            // getAsInteger returns a boxed Integer, so a key that is present with a null or
            // non-numeric value throws a NullPointerException when it is assigned to a non-null
            // Int.
            val iAmInitiator: Int = cv.getAsInteger("i_am_initiator")
            processItem.isIAmInitiator = (iAmInitiator == 1)
        }

        if (cv.containsKey("initiator")) {
            processItem.initiator = cv.getAsString("initiator")
        }

        if (cv.containsKey("initiator_name")) {
            processItem.initiatorName = cv.getAsString("initiator_name")
        }

        if (cv.containsKey("parent_process_id")) {
            processItem.parentProcessId = cv.getAsString("parent_process_id")
        }

        if (cv.containsKey("creation_date")) {
            processItem.creationDate = cv.getAsString("creation_date")
        }

        if (cv.containsKey("priority")) {
            // priority is copied as the raw integer, with no conversion to a boolean.
            processItem.priority = cv.getAsInteger("priority")
        }

        // This key is "PriorityUsed", in mixed case, unlike the other column names, so cv must use
        // exactly that spelling.
        if (cv.containsKey("PriorityUsed")) {
            val priorityUsed: Int = cv.getAsInteger("PriorityUsed")
            processItem.isPriorityUsed = (priorityUsed == 1)
        }

        if (cv.containsKey("scheduled")) {
            val scheduled: Int = cv.getAsInteger("scheduled")
            processItem.isScheduled = (scheduled == 1)
        }

        if (cv.containsKey("scheduled_date")) {
            processItem.scheduledDate = cv.getAsString("scheduled_date")
        }

        if (cv.containsKey("due")) {
            val due: Int = cv.getAsInteger("due")
            processItem.isDue = (due == 1)
        }

        if (cv.containsKey("due_date")) {
            processItem.dueDate = cv.getAsString("due_date")
        }

        if (cv.containsKey("repeat")) {
            val repeat: Int = cv.getAsInteger("repeat")
            processItem.isRepeat = (repeat == 1)
        }

        if (cv.containsKey("repeat_frequency")) {
            processItem.repeatFrequency =
                cv.getAsInteger("repeat_frequency")
        }

        if (cv.containsKey("repeat_value")) {
            processItem.repeatValue = cv.getAsInteger("repeat_value")
        }

        if (cv.containsKey("repeat_on")) {
            processItem.repeatOn = cv.getAsString("repeat_on")
        }

        if (cv.containsKey("repeat_end_date")) {
            processItem.repeatEndDate = cv.getAsString("repeat_end_date")
        }

        if (cv.containsKey("participants")) {
            processItem.participants = cv.getAsString("participants")
        }

        if (cv.containsKey("recipients")) {
            processItem.recipients = cv.getAsString("recipients")
        }

        if (cv.containsKey("group_names")) {
            processItem.groupNames = cv.getAsString("group_names")
        }

        if (cv.containsKey("subscriber_names")) {
            processItem.subscriberNames =
                cv.getAsString("subscriber_names")
        }

        if (cv.containsKey("status")) {
            processItem.status = cv.getAsString("status")
        }

        if (cv.containsKey("sender")) {
            processItem.sender = cv.getAsString("sender")
        }

        if (cv.containsKey("sender_name")) {
            processItem.senderName = cv.getAsString("sender_name")
        }

        if (cv.containsKey("last_update_date")) {
            processItem.lastUpdateDate = cv.getAsString("last_update_date")
        }

        if (cv.containsKey("owned")) {
            val owned: Int = cv.getAsInteger("owned")
            processItem.isOwned = (owned == 1)
        }

        if (cv.containsKey("owner")) {
            processItem.owner = cv.getAsString("owner")
        }

        if (cv.containsKey("owner_name")) {
            processItem.ownerName = cv.getAsString("owner_name")
        }

        if (cv.containsKey("unread_versions")) {
            processItem.unreadVersions = cv.getAsString("unread_versions")
        }

        if (cv.containsKey("due_date_will_expire_notified")) {
            val dueDateWillExpireNotified: Int =
                cv.getAsInteger("due_date_will_expire_notified")
            processItem.isDueDateWillExpireNotified = (dueDateWillExpireNotified == 0)
        }

        if (cv.containsKey("due_date_notified")) {
            val dueDateNotified: Int = cv.getAsInteger("due_date_notified")
            processItem.isDueDateNotified = (dueDateNotified == 0)
        }

        if (cv.containsKey("box_type")) {
            val boxType: Int? = cv.getAsInteger("box_type")
            processItem.boxType = boxType!!
        }

        if (cv.containsKey("tab")) {
            val tab: Int? = cv.getAsInteger("tab")
            processItem.tab = tab!!
        }

        if (cv.containsKey("can_own")) {
            val canOwn: Int = cv.getAsInteger("can_own")
            processItem.isCanOwn = (canOwn == 1)
        }

        if (cv.containsKey("i_own")) {
            val iOwn: Int = cv.getAsInteger("i_own")
            processItem.isIOwn = (iOwn == 1)
        }

        if (cv.containsKey("data_cache")) {
            processItem.dataCache = cv.getAsString("data_cache")
        }

        if (cv.containsKey("badge_number")) {
            val badgeNumber: Int? = cv.getAsInteger("badge_number")
            processItem.badgeNumber = badgeNumber!!
        }

        if (cv.containsKey("removal_date")) {
            processItem.removalDate = cv.getAsString("removal_date")
        }

        if (cv.containsKey("removal_seen")) {
            val removalSeen: Int = cv.getAsInteger("removal_seen")
            processItem.isRemovalSeen = (removalSeen == 1)
        }

        if (cv.containsKey("autosave_last_date")) {
            processItem.autosaveLastDate = cv.getAsString("autosave_last_date")
        }

        if (cv.containsKey("current_version")) {
            processItem.currentVersion = cv.getAsInteger("current_version")
        }

        if (cv.containsKey("downloaded_version")) {
            processItem.downloadedVersion = cv.getAsInteger("downloaded_version")
        }

        if (cv.containsKey("current_draft_version")) {
            processItem.currentDraftVersion =
                cv.getAsInteger("current_draft_version")
        }

        if (cv.containsKey("downloaded_draft_version")) {
            processItem.downloadedDraftVersion =
                cv.getAsInteger("downloaded_draft_version")
        }

        if (cv.containsKey("has_local_changes")) {
            val hasLocalChanges: Int =
                cv.getAsInteger("has_local_changes")
            processItem.isHasLocalChanges = (hasLocalChanges == 1)
        }

        if (cv.containsKey("sync_in_progress")) {
            // sync_in_progress stays an integer on the item rather than becoming a flag.
            processItem.syncInProgress = cv.getAsInteger("sync_in_progress")
        }

        if (cv.containsKey("local_conversation_id")) {
            processItem.localConversationId =
                cv.getAsString("local_conversation_id")
        }

        if (cv.containsKey("last_repeat")) {
            val lastRepeat: Int = cv.getAsInteger("last_repeat")
            processItem.isLastRepeat = lastRepeat == 1
        }

        if (cv.containsKey("parent_creation_date")) {
            processItem.parentCreationDate =
                cv.getAsString("parent_creation_date")
        }

        if (cv.containsKey("sync_last_repeat_read")) {
            val syncLastRepeatRead: Int =
                cv.getAsInteger("sync_last_repeat_read")
            processItem.isSyncLastRepeatRead = syncLastRepeatRead == 1
        }

        if (cv.containsKey("override_owner")) {
            val overrideOwner: Int = cv.getAsInteger("override_owner")
            processItem.isOverrideOwner = overrideOwner == 1
        }

        if (cv.containsKey("previous_owner")) {
            processItem.previousOwner = cv.getAsString("previous_owner")
        }

        if (cv.containsKey("previous_owner_name")) {
            processItem.previousOwnerName = cv.getAsString("previous_owner_name")
        }

        if (cv.containsKey("sync_attachment_available")) {
            processItem.syncAttachmentAvailable =
                cv.getAsInteger("sync_attachment_available")
        }

        if (cv.containsKey("process_start_date")) {
            processItem.processStartDate = cv.getAsString("process_start_date")
        }

        if (cv.containsKey("progress_total_steps")) {
            processItem.progressTotalSteps = cv.getAsInteger("progress_total_steps")
        }

        if (cv.containsKey("escalation_level")) {
            processItem.escalationLevel = cv.getAsInteger("escalation_level")
        }

        if (cv.containsKey("next_escalation_date")) {
            processItem.nextEscalationDate = cv.getAsString("next_escalation_date")
        }

        if (cv.containsKey("seen_recipient_not_allowed")) {
            val popupNotAllowedRecipientsSeen: Int =
                cv.getAsInteger("seen_recipient_not_allowed")
            processItem.isPopupNotAllowedRecipientsSeen =
                popupNotAllowedRecipientsSeen == 1
        }

        if (cv.containsKey("subversion")) {
            processItem.subVersion = cv.getAsInteger("subversion")
        }

        if (cv.containsKey("tag")) {
            processItem.tag = cv.getAsString("tag")
        }

        if (cv.containsKey("participants_phones")) {
            processItem.participantsPhones = cv.getAsString("participants_phones")
        }

        if (cv.containsKey("participants_group_ids")) {
            processItem.participantsGroupIds = cv.getAsString("participants_group_ids")
        }

        if (cv.containsKey("process_infected")) {
            val infected: Int = cv.getAsInteger("process_infected")
            processItem.isInfected = infected == 1
        }


        (processCache as AbstractMap<String?, ProcessItem?>).put(processItem.id, processItem)

        if (!TextUtils.isEmpty(processItem.processUUID)) {
            (processIdByUuid as ConcurrentHashMap<String?, String?>).remove(processItem.processUUID)
        }

        // After the fields are copied, the item is stored in processCache under its id, which may
        // be the new one from cv, and any applied change clears every category entry, as
        // cacheProcess does.
        val categories = categoryCache as AbstractMap<*, *>?
        if (categories != null) {
            Logger.d(
                Pair.create("ProcessDataProvider", "updateCaches"),
                "MY_BUSINESS_PROCESS",
                " Cache category :Update Caches"
            )
            categories.clear()
        }
    }

    /**
     * Works only for instances built with the view binding constructor; for any other constructor
     * dao is not a ScrollView and the cast throws ClassCastException.
     */
    override fun getRoot(): View {
        return dao as ScrollView
    }

    /**
     * Sends the meeting room edit request and returns its result (status 17 on success, 19 on failure).
     */
    fun execute(): HttpResult? {
        // result starts as an empty HttpResult so that the JSON failure branch has an object to
        // mark with type 19.
        var result: HttpResult? = HttpResult()
        val headers = ArrayList<Any?>()
        val json = JSONObject()
        try {
            // A null type, label or UUID is left out of the JSON rather than sent as null.
            val type = processCache as String?
            if (type != null) {
                json.put("Type", type)
            }
            val label = categoryCache as String?
            if (label != null) {
                json.put("Label", label)
            }
            val meetingRoomUuid = processIdByUuid as String?
            if (meetingRoomUuid != null) {
                json.put("MeetingRoomUuid", meetingRoomUuid)
            }
            Logger.i(Pair.create("MeetingRoomsEditRequest", "execute"), "HTTP", json.toString(), "json error")
        } catch (e: JSONException) {
            Logger.e(Pair.create("MeetingRoomsEditRequest", "execute"), "HTTP", e, "json error")
            result?.type = 19
            return result
        }
        try {
            // The action string ends the URL built on getBaseUrl(); for example, the action
            // "update" gives the base URL followed by /meeting_room_edit/update.
            val action = dao as String?
            var body: String? = null
            val buffer = ContactsUpdater.getBaseUrl()?.apply {
                append("/meeting_room_edit")
                append("/")
                append(action)
            }
            val url = buffer.toString()
            // The JSON text is sent as a POST body with an empty header list, and the URL is
            // supplied through a UrlProvider lambda that returns the string built above.
            result = HttpRequestWrapper(1).performRequest("POST", headers, json.toString(), true, UrlProvider { url })
            if (result != null) {
                val responseBody = result.data
                if (responseBody != null) {
                    body = responseBody.toString()
                }
            }
            Logger.d(Pair.create("MeetingRoomsEditRequest", "execute"), "HTTP", " result  $body")
            // Success is judged only by a non-empty response body, not by an HTTP status: any body
            // gives type 17, and a null result or an empty body gives type 19.
            if (body != null && body.length != 0) {
                if (result != null) {
                    result.type = 17
                }
            } else {
                if (result == null) {
                    result = HttpResult()
                }
                result.type = 19
            }
        } catch (e: Exception) {
            // Any exception while building the URL or sending the request gives type 19, and a new
            // result is created if the request never returned one.
            Logger.e(Pair.create("MeetingRoomsEditRequest", "execute"), e, "HTTP", "Error")
            if (result == null) {
                result = HttpResult()
            }
            result.type = 19
        }
        return result
    }

    companion object {
        @JvmField
        var instance: NotificationHelper? = null

        /**
         * Creates the shared instance with the no-argument constructor under a class lock;
         * instance is a public mutable field, so code that assigns it directly changes what
         * getInstance returns.
         */
        @JvmStatic
        fun getInstance(): NotificationHelper {
            synchronized(NotificationHelper::class.java) {
                if (instance == null) instance = NotificationHelper()
            }
            return instance!!
        }

        /**
         * Cleanup order: downloads for the process are dropped first, then each attachment row
         * found by LocalDao is deleted through ProcessAttachmentDataProvider, and its upload is
         * cancelled by uploadId.
         */
        @JvmStatic
        fun deleteAttachmentsByProcessUuid(processUUID: String?) {
            removeProcessDownloads(processUUID)
            AttachmentDataProvider.getInstance()
            // A null query result means no attachment is deleted and no upload is cancelled.
            val attachments = LocalDao.queryAttachmentByProcessUuid(processUUID)
            if (attachments != null) {
                for (processAttachmentItem: ProcessAttachmentItem in attachments) {
                    ProcessAttachmentDataProvider.getInstance().deleteProcessAttachment(processAttachmentItem)
                    // The attachment's upload is stopped and dropped from every upload queue.
                    MyBusinessUploadService.instance.cancelUploadRequest(processAttachmentItem.uploadId)
                }
            }
        }

        /**
         * Drops every download of the process (the process attachment downloads are queued by
         * DownloadServiceListener under the process UUID).
         */
        private fun removeProcessDownloads(processUUID: String?) {
            // A null, empty or blank UUID returns at once, before the download map is read.
            if (processUUID.isNullOrBlank()) return
            // The request set is copied with toList(), so the loop does not iterate the live set
            // while removeOperation runs; a UUID with no entry returns without any work.
            val requests = (DownloadServiceListener.attachmentToRequests[processUUID] as Set<*>?)?.toList() ?: return
            for (requestUUID in requests) DownloadServiceListener.removeOperation(requestUUID as String?)
        }
    }
}
