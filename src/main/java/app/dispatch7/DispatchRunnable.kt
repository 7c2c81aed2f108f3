/*
 * Runs one of a fixed set of small jobs, chosen by an integer kind, against an untyped target and
 * argument that each branch casts to the types it expects. Most branches are short: closing cached
 * file descriptors, resizing a call view, fanning a value out to listeners, stopping a Bluetooth
 * LE scan, reading a battery level, or handing a value to a callback. The large branch walks
 * pending template sync records one at a time: it reads each record's JSON file into a
 * TemplateBatch held by one SyncTaskHelper, prunes local templates and categories on a full sync,
 * then inserts, updates and removes templates in Room transactions and schedules downloads for the
 * versions it touched. A template missing during update or removal, or a sync error from the
 * helper, resets the stored timestamp, clears sync records and stops the loop. Each kind must be
 * posted with a target and argument of the matching types, since any mismatch throws
 * ClassCastException when run.
 */
package app.dispatch7

import adapters.TemplateDeleteAdapter
import adapters.TemplateInsertAdapter
import android.content.ContentValues
import android.content.Context
import android.os.ParcelFileDescriptor
import android.util.Pair
import android.widget.LinearLayout
import bluetooth.BleManager
import com.dormeren.smartms.call.features.livecall.view.VoIPLiveCallView
import com.dormeren.smartms.lib.core.api.valviro.STWValviRoManager
import com.dormeren.smartms.lib.core.api.messaging.CursorQueries
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.template.TemplateMapper
import com.dormeren.smartms.lib.core.data.item.TemplateCategoryItem
import com.dormeren.smartms.lib.core.data.item.TemplateItem
import com.dormeren.smartms.lib.core.data.provider.DataProvider
import com.dormeren.smartms.lib.core.data.provider.AudioOutputItemBinding
import com.dormeren.smartms.lib.core.data.provider.TemplateCategoryItemProvider
import com.dormeren.smartms.lib.core.data.provider.cache.ItemCache
import com.dormeren.smartms.lib.core.data.sync.item.SyncItem
import com.dormeren.smartms.lib.core.exception.EmptyReceiveException
import com.dormeren.smartms.lib.hardware.logger.Logger as HardwareLogger
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.template.security.SecureFile
import app.contacts.LocalDao
import androidx.room.RoomDatabase as DatabaseHandle
import database.DatabaseProvider
import filedescriptor.FileDescriptorCache
import events.BusEvent
import helpers.SyncTaskHelper
import helpers.ValueConsumer
import app.mybusiness.helper.MyBusinessFileStorage
import app.json.JsonSerializer
import app.sip.SipCallbacks
import alarm.audio.ValviRoSnoozeController
import monitor.BatteryListener
import app.mybusiness.MyBusinessManager
import device2.NetworkComponent
import device2.NetworkManager
import app.sip.SipManager
import playerutil.BatteryReader
import app.di.PreferenceStore
import query.QueryStrings
import sip.SipListener
import sipstate.SipHolder
import database.QueryBuilder
import sqltext.Placeholders
import storage.TemplateFileReader
import template.CategoryEntry
import app.template.download.TaskExecutor
import template.TemplateBatch
import app.media.FileUtils
import app.util.ListUtils as ListUtil
import app.media.StringUtil
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

/** Runnable that runs one of several small tasks, chosen by [kind], on [target] with [argument]. */
class DispatchRunnable(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
    @JvmField val argument: Any?,
) : Runnable {
    /**
     * Dispatches on kind with no else branch, so a kind not listed here makes run return without
     * doing anything.
     */
    override fun run() {
        when (kind) {
            // Kind 1: target is the list of descriptors cached for the path given as argument; the
            // rest of this branch runs while holding that list's monitor, so any other code that
            // locks the same list cannot add to it or use it while it is being closed and dropped.
            1 -> {
                @Suppress("UNCHECKED_CAST")
                val fds = target as MutableList<ParcelFileDescriptor>
                val path = argument as String
                synchronized(fds) {
                    if (!fds.isEmpty()) {
                        Logger.d(
                            Pair.create("ClassicFileDescriptor", "postCachedFdCleanupJob"),
                            "FILE_DESCRIPTOR", "Clearing ${fds.size}/5 cached file descriptors for $path"
                        )
                        // Each descriptor is closed in turn; a failed close is logged and skipped
                        // so one bad descriptor does not leave the rest of the list open.
                        for (fd in fds) {
                            try {
                                fd.close()
                            } catch (e: IOException) {
                                Logger.e(
                                    Pair.create("ClassicFileDescriptor", "postCachedFdCleanupJob"),
                                    e, "FILE_DESCRIPTOR", "Ignoring exception from ParcelFileDescriptor.close()"
                                )
                            }
                        }
                    }
                    // The two-argument remove drops the cache entry only if path still maps to
                    // this exact list, so a newer list stored under the same path is kept; it runs
                    // even when the list was empty, so empty entries are dropped too.
                    FileDescriptorCache.cache.remove(path, fds)
                }
            }
            // Kind 5: target is the call view and argument is the container whose height sizes the
            // view's scroll view.
            5 -> {
                val view = target as VoIPLiveCallView
                val container = argument as LinearLayout
                val binding = view.binding
                // The scroll view becomes a square 20 pixels smaller than the container's current
                // height; for example a height of 500 gives 480 by 480, and a container not yet
                // laid out reports 0, which gives -20.
                val size = container.height - 20
                binding.scrollView.layoutParams = LinearLayout.LayoutParams(size, size)
            }
            // Kind 6: every listener in the target list is called in list order with the holder's
            // current value, which is read again for each listener rather than once.
            6 -> {
                @Suppress("UNCHECKED_CAST")
                val listeners = target as List<SipListener>
                val holder = argument as SipHolder
                for (listener in listeners) {
                    listener.onChanged(holder.currentValue)
                }
            }
            // Kind 8: each entry of the manager's listener list is passed to a ValueConsumer built
            // from the argument and the constant 3; what happens to each listener is decided by
            // that consumer.
            8 -> {
                val manager = target as SipCallbacks
                val list = manager.listeners as ArrayList<*>
                val value = argument
                list.forEach(ValueConsumer(value, 3))
            }
            // Kind 10: processes template sync records; argument must be a Context, and everything
            // from the first query to the final log is timed as one run.
            10 -> {
                Logger.d(
                    Pair.create("MyBusinessSyncManager", "getSyncTemplatesTask"),
                    "MY_BUSINESS|SYNC", " for template "
                )
                val startSyncTime = System.currentTimeMillis()
                // Pending records are fetched once; a null list only logs, while a non-null list
                // is processed record by record in order, skipping null entries.
                val syncItems = LocalDao.querySyncListByType(3)
                if (syncItems == null) {
                    Logger.d(
                        Pair.create("MyBusinessSyncManager", "doSyncTemplates"),
                        "MY_BUSINESS|TEMPLATE", "syncPairList is null!"
                    )
                } else {
                    Logger.d(
                        Pair.create("MyBusinessSyncManager", "doSyncTemplates"),
                        "MY_BUSINESS|TEMPLATE", "syncPairList size is : ${syncItems.size}"
                    )
                    val jsonSerializer = JsonSerializer()
                    val context = argument as Context
                    // One helper serves every record: its context is set once here, while its
                    // batch is replaced for each record below.
                    val syncTask = SyncTaskHelper()
                    syncTask.context = context
                    @Suppress("UNCHECKED_CAST")
                    for (syncItem in syncItems as List<SyncItem?>) {
                        if (syncItem == null) continue
                        val syncId = syncItem.id
                        val fileName = syncItem.filePath
                        // A record whose file is missing or unreadable is skipped without calling
                        // deleteSync, so it stays pending for a later run instead of being lost.
                        if (!FileUtils.exists(fileName)) {
                            Logger.e(
                                Pair.create("MyBusinessSyncManager", "doSyncTemplates"),
                                "MY_BUSINESS|TEMPLATE", "template file not exist"
                            )
                            continue
                        }
                        val jsonContent: String
                        try {
                            jsonContent = TemplateFileReader().readContent(fileName)
                        } catch (e: IOException) {
                            Logger.e(
                                Pair.create("MyBusinessSyncManager", "doSyncTemplates"),
                                e, "MY_BUSINESS|TEMPLATE", "Error when read the template file!"
                            )
                            continue
                        }
                        @Suppress("UNCHECKED_CAST")
                        val jsonMap = jsonSerializer.fromJson(Map::class.java, jsonContent) as Map<String, Any?>?
                        if (jsonMap == null) {
                            Logger.w(
                                Pair.create("MyBusinessSyncTask", "doTask"),
                                "MY_BUSINESS|TEMPLATE", "bodyMap is null!"
                            )
                            continue
                        }
                        // A fresh batch with every part nulled is installed per record so that
                        // lists parsed for the previous record can never leak into this one.
                        val batch0 = TemplateBatch()
                        batch0.isFullSync = false
                        batch0.templatesToInsert = null
                        batch0.templatesToUpdate = null
                        batch0.removedTemplates = null
                        batch0.categoriesToInsert = null
                        batch0.categoriesToUpdate = null
                        batch0.removedCategories = null
                        syncTask.batch = batch0
                        // FromTimestamp is read as a Double and must be present; a value of 0
                        // marks a full sync, so 0.0 gives 0L and a full sync, while any other
                        // value gives an incremental one.
                        val fromTimestamp = (jsonMap["FromTimestamp"] as Double).toLong()
                        (syncTask.batch as TemplateBatch).isFullSync = fromTimestamp == 0L
                        @Suppress("UNCHECKED_CAST")
                        val templatesMap = jsonMap["Templates"] as Map<String, Any?>?
                        @Suppress("UNCHECKED_CAST")
                        val categoriesMap = jsonMap["Categories"] as Map<String, Any?>?
                        if (templatesMap != null) {
                            (syncTask.batch as TemplateBatch).templatesToInsert =
                                SyncTaskHelper.parseTemplateValues(0, templatesMap)
                            (syncTask.batch as TemplateBatch).templatesToUpdate =
                                SyncTaskHelper.parseTemplateValues(1, templatesMap)
                            if (templatesMap.containsKey("Removed")) {
                                (syncTask.batch as TemplateBatch).removedTemplates =
                                    ListUtil.toArrayList(templatesMap["Removed"] as List<*>?)
                            }
                        } else {
                            Logger.d(
                                Pair.create("MyBusinessSyncTask", "doTask"),
                                "MY_BUSINESS|TEMPLATE", "templates is empty!"
                            )
                        }
                        // Categories are handled like templates: 0 builds the insert list and 1
                        // the update list, both copied into ArrayLists, and Removed is copied only
                        // when present.
                        if (categoriesMap != null) {
                            (syncTask.batch as TemplateBatch).categoriesToInsert =
                                ListUtil.toArrayList(SyncTaskHelper.parseCategories(0, categoriesMap))
                            (syncTask.batch as TemplateBatch).categoriesToUpdate =
                                ListUtil.toArrayList(SyncTaskHelper.parseCategories(1, categoriesMap))
                            if (categoriesMap.containsKey("Removed")) {
                                (syncTask.batch as TemplateBatch).removedCategories =
                                    ListUtil.toArrayList(categoriesMap["Removed"] as List<*>?)
                            }
                        } else {
                            Logger.d(
                                Pair.create("MyBusinessSyncTask", "doTask"),
                                "MY_BUSINESS|TEMPLATE", "categories is empty!"
                            )
                        }
                        val isFullSync = (syncTask.batch as TemplateBatch).isFullSync
                        val db = DatabaseProvider.getInstance(syncTask.context as Context)
                        val ctx = syncTask.context as Context
                        // Full sync only: local rows that the payload no longer lists are deleted
                        // before anything is inserted, first templates and then categories.
                        if (isFullSync) {
                            Logger.d(
                                Pair.create("MyBusinessSyncTask", "handleDeleteNotSyncTemplatesAndCategories"),
                                "MY_BUSINESS|TEMPLATE",
                                "handleDeleteNotSyncTemplatesAndCategories : checking if we are in dirty status..."
                            )
                            DataProvider.getInstance()
                            val noDirtySqlHelper = DatabaseProvider.getDatabase()
                            val columns = arrayOf("template_uuid")
                            val builder = QueryBuilder("process_templates")
                            builder.columns = columns
                            // Reads every template_uuid in process_templates, sorted by label
                            // without case; the sort order does not affect which rows are deleted.
                            val cursor = CursorQueries.queryCursor(builder, "label COLLATE NOCASE ASC", noDirtySqlHelper)
                            var uuidList: ArrayList<String?>? = null
                            // The uuid list is created on the first row, so it stays null when the
                            // cursor is null or empty, and that null skips template pruning
                            // entirely.
                            cursor?.let { c ->
                                while (c.moveToNext()) {
                                    if (uuidList == null) uuidList = ArrayList()
                                    uuidList!!.add(c.getString(c.getColumnIndex("template_uuid")))
                                }
                                c.close()
                            }
                            if (uuidList != null) {
                                @Suppress("UNCHECKED_CAST")
                                val valuesMap =
                                    (syncTask.batch as TemplateBatch).templatesToInsert as HashMap<String, ContentValues>?
                                if (valuesMap != null) {
                                    // Each uuid present in the insert map is struck off the local
                                    // list, leaving local templates absent from the full payload;
                                    // for example local a, b, c and payload inserts a and c leave
                                    // only b to delete. Only the insert map counts here, and a
                                    // payload without Templates leaves the map null so nothing is
                                    // pruned.
                                    for (entry in valuesMap.entries) {
                                        uuidList!!.remove(entry.key)
                                    }
                                    if (!uuidList!!.isEmpty()) {
                                        Logger.d(
                                            Pair.create("MyBusinessSyncTask", "handleDeleteNotSyncTemplatesAndCategories"),
                                            "MY_BUSINESS|TEMPLATE",
                                            "handleDeleteNotSyncTemplatesAndCategories : We are in dirty status, delete all not synced templates [${uuidList!!.size} not synced template(s)]"
                                        )
                                        // Each leftover uuid is looked up before deletion so its
                                        // cached item and folder can be cleared afterwards; uuids
                                        // with no stored item are skipped, so the delete list can
                                        // be shorter than the uuid list.
                                        val templateProvider = AudioOutputItemBinding.getInstance()
                                        var deleteItems: ArrayList<TemplateItem>? = null
                                        for (uuid in uuidList!!) {
                                            val item = templateProvider.getProcessTemplateByTemplateUUID(uuid)
                                            if (deleteItems == null) deleteItems = ArrayList()
                                            if (item != null) deleteItems.add(item)
                                        }
                                        val deleted: Int
                                        if (deleteItems == null) {
                                            Logger.w(
                                                Pair.create("LocalTemplateDao", "deleteProcessTemplateByListOfTemplate"),
                                                "MY_BUSINESSDB_OPERATION",
                                                "Delete operation failed, because, templateList is null"
                                            )
                                            deleted = -1
                                        } else {
                                            // The delete runs inside one Room transaction:
                                            // assertNotMainThread throws on the main thread, so
                                            // this runnable must be run on a worker;
                                            // setTransactionSuccessful before endTransaction
                                            // commits, and an exception from the adapter skips it
                                            // and rolls the delete back.
                                            val entityList = TemplateMapper.toProcessTemplateEntityList(deleteItems)
                                            val templateDao = db.templateDao()
                                            val database = templateDao.database as DatabaseHandle
                                            database.assertNotMainThread()
                                            database.beginTransaction()
                                            deleted = try {
                                                val count = (templateDao.deleteAdapter as TemplateDeleteAdapter)
                                                    .handleMultiple(entityList)
                                                database.setTransactionSuccessful()
                                                count
                                            } finally {
                                                database.endTransaction()
                                            }
                                        }
                                        // After a delete that removed at least one row, every
                                        // looked-up item has its template folder removed and is
                                        // evicted from the provider's item cache and uuid index,
                                        // so later lookups do not return deleted templates.
                                        if (deleted > 0 && deleteItems != null) {
                                            for (item in deleteItems) {
                                                MyBusinessManager.getInstance()
                                                val tmplFile = SecureFile.createSecureFile(
                                                    MyBusinessFileStorage.getTemplatesFolderPath(item.templateUUID)
                                                )
                                                FileUtils.deleteRecursively(tmplFile, ArrayList())
                                                if (!StringUtil.isEmpty(item.id)) {
                                                    (templateProvider.itemCache as ItemCache<*>).remove(item.id)
                                                }
                                                if (!StringUtil.isEmpty(item.templateUUID)) {
                                                    (templateProvider.uuidIndex as ConcurrentHashMap<String, *>)
                                                        .remove(item.templateUUID)
                                                }
                                            }
                                        }
                                        // Success is judged against the uuid list, not the delete
                                        // list; for example 3 leftover uuids with only 2 found and
                                        // 2 deleted still logs a warning.
                                        if (deleted < uuidList!!.size) {
                                            Logger.w(
                                                Pair.create("MyBusinessSyncTask", "handleDeleteNotSyncTemplatesAndCategories"),
                                                "MY_BUSINESS|TEMPLATE",
                                                "handleDeleteNotSyncTemplatesAndCategories : an error occurred when delete not synced templates [deleted row : $deleted but we must delete ${uuidList!!.size} rows"
                                            )
                                        } else {
                                            Logger.d(
                                                Pair.create("MyBusinessSyncTask", "handleDeleteNotSyncTemplatesAndCategories"),
                                                "CUG",
                                                "handleDeleteNotSyncTemplatesAndCategories : ${uuidList!!.size} not synced template(s) are successfully deleted"
                                            )
                                        }
                                    }
                                }
                            }
                            // Category pruning reads every category_uuid from the category table,
                            // unsorted, into a list that again stays null when there are no rows.
                            TemplateCategoryItemProvider.getInstance()
                            val categorySqlHelper = DatabaseProvider.getDatabase()
                            val categoryColumns = arrayOf("category_uuid")
                            val categoryBuilder = QueryBuilder("category")
                            categoryBuilder.columns = categoryColumns
                            val categoryCursor = categorySqlHelper.query(categoryBuilder.create())
                            var categoryUuidList: ArrayList<String?>? = null
                            categoryCursor?.let { c ->
                                while (c.moveToNext()) {
                                    if (categoryUuidList == null) categoryUuidList = ArrayList()
                                    categoryUuidList!!.add(c.getString(c.getColumnIndex("category_uuid")))
                                }
                                c.close()
                            }
                            // Only categoriesToInsert marks a category as synced; when the payload
                            // has no Categories this copy is null and no categories are pruned.
                            val syncedCategories = ListUtil.toArrayList(
                                (syncTask.batch as TemplateBatch).categoriesToInsert as ArrayList<*>?
                            )
                            if (categoryUuidList != null && syncedCategories != null) {
                                val iterator = syncedCategories.iterator()
                                while (iterator.hasNext()) {
                                    // Every entry of the insert list must be a CategoryEntry; its
                                    // uuid is struck off the local list, leaving the local
                                    // categories the payload does not list.
                                    categoryUuidList!!.remove((iterator.next() as CategoryEntry).categoryUuid)
                                }
                                if (!categoryUuidList!!.isEmpty()) {
                                    Logger.d(
                                        Pair.create("MyBusinessSyncTask", "handleDeleteNotSyncTemplatesAndCategories"),
                                        "MY_BUSINESS|TEMPLATE",
                                        "handleDeleteNotSyncTemplatesAndCategories : We are in dirty status, delete all not synced categories [${categoryUuidList!!.size} not synced categories(s)]"
                                    )
                                    // Categories are looked up before the delete, because after it
                                    // the rows are gone and their cache keys could not be found.
                                    val catProvider = TemplateCategoryItemProvider.getInstance()
                                    var deleteCats: ArrayList<TemplateCategoryItem?>? = null
                                    for (uuid in categoryUuidList!!) {
                                        val item = catProvider.getTemplateCategory(uuid)
                                        if (deleteCats == null) deleteCats = ArrayList()
                                        if (item != null) deleteCats.add(item)
                                    }
                                    val catDb = db.categoryDao().database as DatabaseHandle
                                    // Builds a DELETE whose IN list gets one placeholder per
                                    // leftover uuid, so three uuids need three bound values.
                                    val sb = QueryStrings.begin(
                                        catDb, "DELETE FROM category WHERE category_uuid IN ("
                                    )
                                    Placeholders.append(categoryUuidList!!.size, sb)
                                    val stmt = catDb.compileStatement(sb.append(")").toString())
                                    var idx = 1
                                    for (uuid in categoryUuidList!!) {
                                        // Bind indices start at 1 and follow the list order used
                                        // to count the placeholders; a null uuid is bound as SQL
                                        // NULL, which never matches in an IN list.
                                        if (uuid == null) stmt.bindNull(idx) else stmt.bindString(idx, uuid)
                                        idx++
                                    }
                                    catDb.beginTransaction()
                                    val catDeleted = try {
                                        val count = stmt.executeUpdateDelete()
                                        catDb.setTransactionSuccessful()
                                        count
                                    } finally {
                                        // The nested finally closes the compiled statement even
                                        // when endTransaction itself throws.
                                        try {
                                            catDb.endTransaction()
                                        } finally {
                                            stmt.close()
                                        }
                                    }
                                    // A count of 0 logs the deletion as failed, while any positive
                                    // count logs success even if fewer rows than uuids were
                                    // removed.
                                    if (catDeleted > 0) {
                                        Logger.d(
                                            Pair.create("LocalTemplateCategoryDao", "deleteTemplateCategoryByCategoryUUIDList"),
                                            "MY_BUSINESSDB_OPERATION",
                                            "Category with categoryIds $categoryUuidList deleted successfully"
                                        )
                                    } else {
                                        Logger.w(
                                            Pair.create("LocalTemplateCategoryDao", "deleteTemplateCategoryByCategoryUUIDList"),
                                            "MY_BUSINESSDB_OPERATION",
                                            "Category with categoryIds $categoryUuidList deletion failed"
                                        )
                                    }
                                    // Only after a positive count are the looked-up categories
                                    // evicted from the provider's second and third members, keyed
                                    // by item id and by category uuid.
                                    if (catDeleted > 0 && deleteCats != null) {
                                        for (item in deleteCats) {
                                            if (item == null) continue
                                            if (!StringUtil.isEmpty(item.id)) {
                                                (catProvider.second as ItemCache<*>).remove(item.id)
                                            }
                                            if (!StringUtil.isEmpty(item.categoryUUID)) {
                                                (catProvider.third as ConcurrentHashMap<String, *>)
                                                    .remove(item.categoryUUID)
                                            }
                                        }
                                    }
                                    // As with templates, the count is compared with the number of
                                    // leftover uuids, including those for which no stored category
                                    // was found.
                                    if (catDeleted < categoryUuidList!!.size) {
                                        Logger.w(
                                            Pair.create("MyBusinessSyncTask", "handleDeleteNotSyncTemplatesAndCategories"),
                                            "MY_BUSINESS|TEMPLATE",
                                            "handleDeleteNotSyncTemplatesAndCategories : an error occurred when delete not synced categories [deleted row : $catDeleted but we must delete ${categoryUuidList!!.size} rows"
                                        )
                                    } else {
                                        Logger.d(
                                            Pair.create("MyBusinessSyncTask", "handleDeleteNotSyncTemplatesAndCategories"),
                                            "CUG",
                                            "handleDeleteNotSyncTemplatesAndCategories : ${categoryUuidList!!.size} not synced category(s) are successfully deleted"
                                        )
                                    }
                                }
                            }
                        }
                        // Insert phase: each uuid in the insert map updates the stored template
                        // when one exists, otherwise a new TemplateItem is built from the content
                        // values and inserted.
                        @Suppress("UNCHECKED_CAST")
                        val values = (syncTask.batch as TemplateBatch).templatesToInsert as HashMap<String, ContentValues>?
                        var versionMap: HashMap<String, Int?>?
                        if (values != null && values.size != 0) {
                            Logger.d(
                                Pair.create("MyBusinessSyncTask", "parseTemplates"),
                                "MY_BUSINESS|TEMPLATE",
                                "There is ${values.size} templates to insert"
                            )
                            versionMap = null
                            for (entry in values.entries) {
                                val tmplUuid = entry.key
                                val contentValue = entry.value
                                // The lookup goes through the data provider, so a template already
                                // stored locally is updated in place rather than inserted a second
                                // time.
                                var tmplItem: TemplateItem? = DataProvider.getInstance().getTemplateByUuid(tmplUuid)
                                val rowId: Long
                                if (tmplItem != null) {
                                    rowId = DataProvider.getInstance().updateTemplate(ctx, tmplItem, contentValue)
                                    Logger.d(
                                        Pair.create("MyBusinessSyncTask", "parseTemplates"),
                                        "MY_BUSINESS|TEMPLATE",
                                        "Update process template into DB, templateUUID result : $tmplUuid"
                                    )
                                } else {
                                    // Only keys present in the content values are copied; any
                                    // missing key leaves that field at the TemplateItem default.
                                    tmplItem = TemplateItem()
                                    tmplItem.templateUUID = tmplUuid
                                    if (contentValue.containsKey("version")) {
                                        tmplItem.version = contentValue.getAsInteger("version")
                                    }
                                    if (contentValue.containsKey("label")) {
                                        tmplItem.label = contentValue.getAsString("label")
                                    }
                                    if (contentValue.containsKey("description")) {
                                        tmplItem.description = contentValue.getAsString("description")
                                    }
                                    if (contentValue.containsKey("can_repeat")) {
                                        tmplItem.setCanRepeat(contentValue.getAsBoolean("can_repeat"))
                                    }
                                    if (contentValue.containsKey("system_creation_date")) {
                                        tmplItem.systemCreationDate = contentValue.getAsString("system_creation_date")
                                    }
                                    if (contentValue.containsKey("system_modification_date")) {
                                        tmplItem.systemModificationDate = contentValue.getAsString("system_modification_date")
                                    }
                                    if (contentValue.containsKey("icon")) {
                                        tmplItem.icon = contentValue.getAsString("icon")
                                    }
                                    val templateProvider = AudioOutputItemBinding.getInstance()
                                    Logger.d(
                                        Pair.create("LocalTemplateDao", "insertProcessTemplate"),
                                        "MY_BUSINESSDB_OPERATION", "Insert templateItem"
                                    )
                                    val entity = TemplateMapper.toProcessTemplateEntity(tmplItem)
                                    val templateDao = db.templateDao()
                                    val database = templateDao.database as DatabaseHandle
                                    database.assertNotMainThread()
                                    database.beginTransaction()
                                    // The insert runs in its own transaction; a positive row id is
                                    // stored as the item's id and the item is cached, while a
                                    // non-positive id is not cached.
                                    rowId = try {
                                        val insertedId = (templateDao.insertAdapter as TemplateInsertAdapter)
                                            .insertAndReturnId(entity)
                                        database.setTransactionSuccessful()
                                        insertedId
                                    } finally {
                                        database.endTransaction()
                                    }
                                    if (rowId > 0L) {
                                        tmplItem.id = rowId.toString()
                                        templateProvider.cacheTemplate(tmplItem)
                                    }
                                    Logger.d(
                                        Pair.create("MyBusinessSyncTask", "parseTemplates"),
                                        "MY_BUSINESS|TEMPLATE",
                                        "Add process template to DB, templateUUID result : $tmplUuid"
                                    )
                                }
                                // Each successful insert or update records uuid to version in a
                                // map created on first use, so a null map after all phases means
                                // there is nothing to download.
                                if (rowId > 0L) {
                                    if (versionMap == null) versionMap = HashMap()
                                    versionMap[tmplItem!!.templateUUID] = tmplItem.version
                                } else {
                                    Logger.w(
                                        Pair.create("MyBusinessSyncTask", "parseTemplates"),
                                        "MY_BUSINESS|TEMPLATE",
                                        "Error when insert new template with UUID $tmplUuid"
                                    )
                                }
                            }
                        } else {
                            Logger.d(
                                Pair.create("MyBusinessSyncTask", "parseTemplates"),
                                "MY_BUSINESS|TEMPLATE", "There is no templates to insert"
                            )
                            versionMap = null
                        }
                        // The labelled do-while(false) lets either failure below leave with
                        // break@parse after setting pair, while reaching the end normally sets
                        // pair to false with the collected versions.
                        var pair: Pair<Boolean, HashMap<String, Int?>?>
                        // A template missing from the database ends parsing and asks for a full resync.
                        parse@ do {
                            @Suppress("UNCHECKED_CAST")
                            val updateValues =
                                (syncTask.batch as TemplateBatch).templatesToUpdate as HashMap<String, ContentValues>?
                            if (updateValues != null && updateValues.size != 0) {
                                Logger.d(
                                    Pair.create("MyBusinessSyncTask", "parseTemplates"),
                                    "MY_BUSINESS|TEMPLATE",
                                    "There is ${updateValues.size} templates to update"
                                )
                                for (entry in updateValues.entries) {
                                    val tmplUuid = entry.key
                                    val contentValue = entry.value
                                    val tmplItem = DataProvider.getInstance().getTemplateByUuid(tmplUuid)
                                    // An update for a uuid with no stored template stops the
                                    // update and removal phases at once with the flag set, which
                                    // triggers the reset handling after the block.
                                    if (tmplItem == null) {
                                        Logger.e(
                                            Pair.create("MyBusinessSyncTask", "parseTemplates"),
                                            "MY_BUSINESS|TEMPLATE",
                                            "process template with [template_id : $tmplUuid] not exist in DB, launch defense mechanism"
                                        )
                                        pair = Pair.create(true, versionMap)
                                        break@parse
                                    }
                                    val updateResult = DataProvider.getInstance().updateTemplate(ctx, tmplItem, contentValue)
                                    Logger.d(
                                        Pair.create("MyBusinessSyncTask", "parseTemplates"),
                                        "MY_BUSINESS|TEMPLATE",
                                        "Update process template with [template_id : $tmplUuid], update result : $updateResult"
                                    )
                                    // A version is recorded only when the update reported success
                                    // and its content values carry a version key; the value is
                                    // cast to Int, so any other stored type throws here.
                                    if (updateResult > 0L) {
                                        if (contentValue.containsKey("version")) {
                                            if (versionMap == null) versionMap = HashMap()
                                            versionMap[tmplItem.templateUUID] = contentValue.get("version") as Int?
                                        }
                                    } else {
                                        Logger.w(
                                            Pair.create("MyBusinessSyncTask", "parseTemplates"),
                                            "MY_BUSINESS|TEMPLATE",
                                            "Error when updating template with id $tmplUuid"
                                        )
                                    }
                                }
                            } else {
                                Logger.d(
                                    Pair.create("MyBusinessSyncTask", "parseTemplates"),
                                    "MY_BUSINESS|TEMPLATE", "There is no templates to update"
                                )
                            }
                            // Removal phase: each entry of the removed list must be a String uuid,
                            // and a uuid with no stored template triggers the same early exit as
                            // in updates.
                            val removeList = ListUtil.toArrayList(
                                (syncTask.batch as TemplateBatch).removedTemplates as ArrayList<*>?
                            )
                            if (removeList != null && !removeList.isEmpty()) {
                                Logger.d(
                                    Pair.create("MyBusinessSyncTask", "parseTemplates"),
                                    "MY_BUSINESS|TEMPLATE",
                                    "There is ${removeList.size} templates to delete"
                                )
                                for (removed in removeList) {
                                    val tmplUuid = removed as String
                                    val tmplItem = DataProvider.getInstance().getTemplateByUuid(tmplUuid)
                                    if (tmplItem == null) {
                                        Logger.e(
                                            Pair.create("MyBusinessSyncTask", "parseTemplates"),
                                            "MY_BUSINESS|TEMPLATE",
                                            "process template with [template_id : $tmplUuid] not exist in DB, launch defense mechanism"
                                        )
                                        pair = Pair.create(true, versionMap)
                                        break@parse
                                    }
                                    val templateProvider = AudioOutputItemBinding.getInstance()
                                    val entity = TemplateMapper.toProcessTemplateEntity(tmplItem)
                                    val templateDao = db.templateDao()
                                    val database = templateDao.database as DatabaseHandle
                                    database.assertNotMainThread()
                                    database.beginTransaction()
                                    // Each removal is its own transaction through the delete
                                    // adapter, and the Int row count it returns is widened to Long
                                    // for the checks below.
                                    val deletedRows = try {
                                        val count = (templateDao.deleteAdapter as TemplateDeleteAdapter).handle(entity)
                                        database.setTransactionSuccessful()
                                        count
                                    } finally {
                                        database.endTransaction()
                                    }
                                    val deleteResult = deletedRows.toLong()
                                    // When at least one row was removed, the template's folder is
                                    // deleted and the item is evicted from the item cache and uuid
                                    // index, matching the pruning path above.
                                    if (deleteResult > 0L) {
                                        MyBusinessManager.getInstance()
                                        val tmplFile = SecureFile.createSecureFile(
                                            MyBusinessFileStorage.getTemplatesFolderPath(tmplItem.templateUUID)
                                        )
                                        FileUtils.deleteRecursively(tmplFile, ArrayList())
                                        if (!StringUtil.isEmpty(tmplItem.id)) {
                                            (templateProvider.itemCache as ItemCache<*>).remove(tmplItem.id)
                                        }
                                        if (!StringUtil.isEmpty(tmplItem.templateUUID)) {
                                            (templateProvider.uuidIndex as ConcurrentHashMap<String, *>)
                                                .remove(tmplItem.templateUUID)
                                        }
                                    }
                                    Logger.d(
                                        Pair.create("MyBusinessSyncTask", "parseTemplates"),
                                        "MY_BUSINESS|TEMPLATE",
                                        "Delete process template with [template_id : $tmplUuid] result is : $deleteResult"
                                    )
                                    if (deleteResult > 0L) {
                                        Logger.d(
                                            Pair.create("MyBusinessSyncTask", "parseTemplates"),
                                            "MY_BUSINESS|TEMPLATE",
                                            "Delete process template file with [template_id : $tmplUuid]"
                                        )
                                        MyBusinessManager.getInstance()
                                        val tmplFile = SecureFile.createSecureFile(MyBusinessFileStorage.getTemplatesFolderPath(tmplUuid))
                                        FileUtils.deleteRecursively(tmplFile, ArrayList())
                                    }
                                }
                            } else {
                                Logger.d(
                                    Pair.create("MyBusinessSyncTask", "parseTemplates"),
                                    "MY_BUSINESS|TEMPLATE", "There is no templates to remove"
                                )
                            }
                            pair = Pair.create(false, versionMap)
                        } while (false)
                        // On the early exit or a helper sync error, the stored timestamp becomes
                        // 0, sync records of types 3 and 4 are deleted, event 14 is sent, and
                        // break leaves the record loop; this record is not deleted, no downloads
                        // start, and later records are not processed, while database changes
                        // already committed stay.
                        if (pair.first || syncTask.hasSyncError()) {
                            PreferenceStore.getPreferences(context).put("ProcessTemplatesTimestamp", "0")
                            LocalDao.deleteAllCugTypes(3, 4)
                            Logger.e(
                                Pair.create("MyBusinessSyncManager", "doSyncTemplates"),
                                "MY_BUSINESS|TEMPLATE", "defenseMechanism launched for Sync Templates"
                            )
                            SipManager.getInstance().sendEvent(14, null)
                            break
                        }
                        // Downloads happen only for versions collected above; when offline a
                        // network receiver is registered for the process template component and
                        // nothing is downloaded now.
                        val versionArray = pair.second
                        if (versionArray != null) {
                            Logger.d(
                                Pair.create("MyBusinessSyncTask", "doTask"),
                                "MY_BUSINESS|TEMPLATE",
                                "There is ${versionArray.size} template to download"
                            )
                            val isConnected = NetworkManager.isConnected()
                            val component = NetworkComponent.ProcessTemplate
                            if (!isConnected) {
                                Logger.d(
                                    Pair.create("MyBusinessSyncTask", "doTask"),
                                    "MY_BUSINESS|TEMPLATE",
                                    "listen to network until become available then start retry download templates"
                                )
                                NetworkManager.getInstance().registerNetworkReceiver(component)
                            } else {
                                // When online the receiver is unregistered first, then one
                                // download is requested per template uuid with the version
                                // recorded for it.
                                NetworkManager.getInstance().unregisterNetworkReceiver(component)
                                for (vEntry in versionArray.entries) {
                                    val exec = TaskExecutor.getInstance()
                                    exec.downloadTemplate(ctx, vEntry.value, vEntry.key)
                                }
                            }
                        } else {
                            Logger.d(
                                Pair.create("MyBusinessSyncTask", "doTask"),
                                "MY_BUSINESS|TEMPLATE", "resultPair is null"
                            )
                        }
                        // Reached only when no reset occurred: the record is deleted from the
                        // pending list and a bus event carries whether this record was a full
                        // sync.
                        val isCompleteSync = (syncTask.batch as TemplateBatch).isFullSync
                        Logger.d(
                            Pair.create("MyBusinessSyncManager", "doSyncTemplates"),
                            "MY_BUSINESS|TEMPLATE", "Template sync task complete"
                        )
                        LocalDao.deleteSync(syncId)
                        SyncTaskHelper.getInstance().post(BusEvent(89, isCompleteSync))
                    }
                }
                // The elapsed time is logged even when the record list was null or the loop
                // stopped early.
                val endSyncTime = System.currentTimeMillis()
                Logger.d(
                    Pair.create("MyBusinessSyncManager", "getSyncTemplatesTask"),
                    "MY_BUSINESS|TEMPLATE",
                    "Sync processes & templates cost time : " + (endSyncTime - startSyncTime) + " ms"
                )
            }
            // Kind 11: the argument, which may be null, is handed to the controller's snooze popup
            // handler.
            11 -> (target as ValviRoSnoozeController).handleSnoozePopup(argument as STWValviRoManager.SnoozeCallback?)
            // Kind 15: scanning is stopped with the given context, then every pending callback and
            // message on the manager's handler is removed and the handler is set to null; when the
            // handler is already null that step is skipped.
            15 -> {
                val bleManager = target as BleManager
                HardwareLogger.debug("BLEManager", "Bluetooth Stop Le Scan")
                val ctx = argument as Context?
                bleManager.stopLeScan(ctx)
                bleManager.handler?.let {
                    it.removeCallbacksAndMessages(null)
                    bleManager.handler = null
                }
            }
            // Kind 16: the level is read on the thread that runs this runnable and passed straight
            // to the listener.
            16 -> {
                val reader = target as BatteryReader
                val level = reader.readLevel()
                val listener = argument as BatteryListener
                listener.onLevel(level)
            }
            // Kind 25: target must be a one-argument function; the argument is passed unchanged
            // and the function's result is dropped.
            25 -> {
                // argument: what the incoming request's task answered (IncomingSipRequestTask)
                val value = argument
                val cb = target as (Any?) -> Any?
                cb.invoke(value)
            }
            // Kind 26: the argument is cast to Exception before the call, so an argument of any
            // other non-null type throws before the callback is reached.
            26 -> {
                val cb = target as (Any?) -> Any?
                cb.invoke(argument as Exception?)
            }
            // Kind 27 hands the argument to the target function through invokeErrorHandler.
            27 -> invokeErrorHandler()
        }
    }

    // ── extracted methods ────────────────────────────────────────────────────

    private fun invokeErrorHandler() {
        // Same shape as kind 26, except the argument must be an EmptyReceiveException or null, and
        // the function's result is dropped.
        val handler = target as (Any?) -> Any?
        handler.invoke(argument as EmptyReceiveException?)
    }
}
