/*
 * Keeps process templates from the process_templates table, joined with category, in step with an
 * in-memory cache keyed by template id and an index from template uuid to id. Each read path that
 * builds TemplateItem objects passes them through cacheTemplate. updateProcessTemplate and the
 * category-wide update replay the written ContentValues onto the in-memory items through
 * applyValues once the database reports the write, so later uuid lookups can be served without a
 * query. The two clear methods instead overwrite every row and empty both structures, leaving
 * later reads to repopulate them. In its other roles the object returns a LinearLayout as a view
 * root and, as a download stream, reads an attachment's JSON extra and an optional IV file before
 * starting decryption on the IO dispatcher.
 */
package com.dormeren.smartms.lib.core.data.provider

import app.data.entity.AttachmentEntity
import android.content.ContentValues
import android.content.Context
import android.content.res.TypedArray
import android.util.Pair
import android.view.View
import android.widget.LinearLayout
import app.attachment.download.decryptAttachment
import androidx.viewbinding.ViewBinding
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.template.TemplateMapper
import com.dormeren.smartms.lib.core.data.item.TemplateItem
import com.dormeren.smartms.lib.core.data.provider.cache.ItemCache
import com.dormeren.smartms.lib.logger.Logger
import app.media.CommonUtil
import app.media.StringUtil
import core.SdkEnvironment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.contacts.LocalDao
import kms.RepositoryFactory
import net.gotev.uploadservice.stream.DownloadedStream
import org.json.JSONException
import org.json.JSONObject
import database.DatabaseProvider
import database.QueryBuilder
import app.di.PreferenceStore
import app.storage2.AppStorage
import java.io.File
import java.io.FileReader
import java.io.IOException
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

/**
 * One object plays several roles, and the three untyped fields hold different types depending on
 * how it was built. The singleton holds a cache, an index and a DAO. The download callback and
 * the view binding fill all three fields directly. Each method
 * casts the fields to the types it expects, so calling it on an instance built another way throws
 * ClassCastException.
 */
class AudioOutputItemBinding : DownloadedStream, ViewBinding {

    // Shared slots whose content depends on how this instance was created.
    @JvmField
    var dataSource: Any? = null

    /**
     * In the template role, an ItemCache of TemplateItem keyed by template id; in the download
     * role, a Ref.ObjectRef whose element is the target file path as a String.
     */
    @JvmField
    var itemCache: Any? = null

    /**
     * In the template role, a ConcurrentHashMap from template uuid to template id, letting a uuid
     * lookup reach the id-keyed cache; in the download role, a Ref.ObjectRef whose element is the
     * request uuid as a String.
     */
    @JvmField
    var uuidIndex: Any? = null

    /**
     * Stores the three values as given, with no type check; the casts inside each method decide
     * later whether they fit. For example, provide expects an AttachmentEntity and two
     * Ref.ObjectRef holders.
     */
    constructor(dataSource: Any?, itemCache: Any?, uuidIndex: Any?) {
        this.dataSource = dataSource
        this.itemCache = itemCache
        this.uuidIndex = uuidIndex
    }

    /**
     * Leaves all three slots null; getInstance fills them right after, and methods that cast and
     * force-unwrap a slot fail on an instance left this way.
     */
    constructor()

    companion object {
        @JvmField
        var instance: AudioOutputItemBinding? = null

        @JvmStatic
        fun getInstance(): AudioOutputItemBinding {
            // The whole check-and-create runs under the class lock, so concurrent first calls
            // build a single instance, and instance is assigned only after all three slots are
            // set.
            synchronized(AudioOutputItemBinding::class.java) {
                if (instance == null) {
                    val binding = AudioOutputItemBinding()
                    binding.itemCache = ItemCache<TemplateItem>(TemplateItem::class.java, 100L)
                    binding.uuidIndex = ConcurrentHashMap<String, String>()
                    binding.dataSource = LocalDao(1)
                    instance = binding
                }
            }
            return instance!!
        }

    }

    /** Forgets the last usage date of every template, before the server's recent list is applied. */
    fun clearRecent() {
        val values = ContentValues()
        values.putNull("last_usage_date")
        clearAllTemplates(values)
    }

    /** Unmarks every favorite template, before the server's favorite list is applied. */
    fun clearFavorites() {
        val values = ContentValues()
        values.put("favorite_set", 0)
        values.put("favorite_rank", 0L)
        clearAllTemplates(values)
    }

    /** Writes the values into every template row and drops the cached templates, which are reread. */
    private fun clearAllTemplates(values: ContentValues) {
        // A null where clause updates every row of process_templates. The cache and index are then
        // emptied rather than patched, so no cached item keeps the old favorite or usage fields.
        // With no rows the update changes nothing, but both structures are still cleared.
        DatabaseProvider.getDatabase()
            .update("process_templates", android.database.sqlite.SQLiteDatabase.CONFLICT_NONE, values, null, null)
        (itemCache as ItemCache<TemplateItem>?)?.reset()
        (uuidIndex as ConcurrentHashMap<String?, String?>?)?.clear()
    }

    /**
     * Returns the Room DAO's affected-row count, or -1 when values is null or empty. The row is
     * built from a clone, so the caller's item changes only after the write is confirmed. For
     * example, values {favorite_set=1, favorite_rank=0} sets both fields on the clone; if
     * updateTemplate reports 1 row, applyValues copies the same two fields onto processTemplate
     * and re-caches it.
     */
    fun updateProcessTemplate(context:Context, processTemplate: TemplateItem, values: ContentValues?):Long{
        val rowsAffected: Int
        if (values != null && values.size() != 0) {
            Logger.d(
                Pair.create("LocalTemplateDao", "updateProcessTemplate"),
                "MY_BUSINESSDB_OPERATION",
                "Update process template"
            )
            // Each key present in values overwrites the matching field of the clone; the clone
            // keeps every other field of the template, and keys not listed below are ignored.
            val updatedTemplate = processTemplate.clone()
            if (updatedTemplate != null) {
                if (values.containsKey("_id")) {
                    updatedTemplate.setId(values.getAsString("_id"))
                }
                if (values.containsKey("template_uuid")) {
                    updatedTemplate.setTemplateUUID(values.getAsString("template_uuid"))
                }
                if (values.containsKey("label")) {
                    updatedTemplate.setLabel(values.getAsString("label"))
                }
                if (values.containsKey("description")) {
                    updatedTemplate.setDescription(values.getAsString("description"))
                }
                if (values.containsKey("ref_category_uuid")) {
                    updatedTemplate.setCategoryUUID(values.getAsString("ref_category_uuid"))
                }
                if (values.containsKey("category_name")) {
                    updatedTemplate.setCategoryName(values.getAsString("category_name"))
                }
                if (values.containsKey("version")) {
                    updatedTemplate.setVersion(values.getAsInteger("version"))
                }
                if (values.containsKey("icon")) {
                    updatedTemplate.setIcon(values.getAsString("icon"))
                }
                if (values.containsKey("can_repeat")) {
                    updatedTemplate.setCanRepeat(values.getAsBoolean("can_repeat"))
                }
                if (values.containsKey("favorite_set")) {
                    updatedTemplate.setFavoriteSet(values.getAsBoolean("favorite_set"))
                }
                if (values.containsKey("favorite_rank")) {
                    updatedTemplate.setFavoriteRank(values.getAsLong("favorite_rank"))
                }
                if (values.containsKey("downloaded_version")) {
                    updatedTemplate.setDownloadedVersion(values.getAsInteger("downloaded_version"))
                }
                if (values.containsKey("system_creation_date")) {
                    updatedTemplate.setSystemCreationDate(values.getAsString("system_creation_date"))
                }
                if (values.containsKey("system_modification_date")) {
                    updatedTemplate.setSystemModificationDate(values.getAsString("system_modification_date"))
                }
                if (values.containsKey("last_usage_date")) {
                    updatedTemplate.setLastUsageDate(values.getAsString("last_usage_date"))
                }
            }
            val entity = TemplateMapper.toProcessTemplateEntity(updatedTemplate)
            rowsAffected = DatabaseProvider.getInstance(context).templateDao().updateTemplate(entity)
        } else {
            Logger.w(
                Pair.create("LocalTemplateDao", "updateProcessTemplate"),
                "MY_BUSINESSDB_OPERATION",
                "Update operation failed,because values are empty"
            )
            rowsAffected = -1
        }
        val result = rowsAffected.toLong()
        // Zero rows or the -1 code leave the in-memory item untouched. values cannot be null past
        // this check, because null values always yield -1.
        if (result > 0L) {
            applyValues(processTemplate, values!!)
        }
        return result
    }

    /**
     * Returns favorites ordered by favorite_rank from 0 upward. The result is null, not an empty
     * list, when no row has favorite_set 1 or the cursor is null. Each returned item is also put
     * into the cache and the uuid index.
     */
    fun getFavoriteTemplates(): ArrayList<TemplateItem>?{
        val sqlDatabase = DatabaseProvider.getDatabase()
        val columns = CommonUtil.copyArray(LocalDao.processTemplateColumns) as Array<String>
        val builder = QueryBuilder(
            "process_templates LEFT JOIN category ON process_templates.ref_category_uuid = category.category_uuid"
        )
        builder.columns = columns
        builder.selection = "favorite_set = 1"
        var templates: ArrayList<TemplateItem>? = null
        builder.selectionArgs = null
        builder.orderBy = "favorite_rank ASC"
        val cursor = sqlDatabase.query(builder.create())
        if (cursor != null) {
            while (cursor.moveToNext()) {
                if (templates == null) {
                    templates = ArrayList()
                }
                templates.add(TemplateItem(cursor))
            }
            cursor.close()
        }
        if (templates != null) {
            for (templateItem in templates) {
                cacheTemplate(templateItem)
            }
        }
        return templates
    }

    /**
     * Makes the template the head of the favorites (favorite_set 1, favorite_rank 0), the other
     * favorites moving one rank down first: the steps STWTemplatesApi.addTemplateToFavorite takes on
     * the Room rows, written here through updateProcessTemplate so the cached item follows.
     */
    fun markFavorite(context: Context, template: TemplateItem) {
        DatabaseProvider.getInstance(context).templateDao().updateFavoriteRanksOnAdd()
        val values = ContentValues()
        values.put("favorite_set", 1)
        values.put("favorite_rank", 0L)
        updateProcessTemplate(context, template, values)
    }

    /**
     * The recently used templates (last_usage_date set), newest first, at most the
     * "process_template_max_recent" preference (the MyBusiness configuration's default when unset),
     * with their category name: the query of TemplateRepository.loadRecentTemplates over the
     * columns TemplateItem reads. The caller closes the cursor.
     */
    fun queryRecentUsedTemplates(context: Context): android.database.Cursor? {
        val limit = PreferenceStore.getPreferences(context)
            .getInt(SdkEnvironment.myBusinessConfiguration.defaultMaxNumberOfRecentUsedTemplate, "process_template_max_recent")
        val columns = CommonUtil.copyArray(LocalDao.processTemplateColumns) as Array<String>
        val builder = QueryBuilder(
            "process_templates LEFT JOIN category ON process_templates.ref_category_uuid = category.category_uuid"
        )
        builder.columns = columns + "category_name"
        builder.selection = "last_usage_date IS NOT NULL "
        builder.selectionArgs = null
        builder.orderBy = "last_usage_date DESC "
        // getInt takes the configuration default first and the preference key second. The
        // resulting number goes into the LIMIT clause as text, so a value of 5 returns at most the
        // 5 most recently used rows.
        builder.limit = limit.toString()
        return DatabaseProvider.getDatabase().query(builder.create())
    }

    /**
     * Only the uuid column is read, so nothing is cached here. The list follows favorite_rank in
     * SQLite's default ascending order and is null when there are no favorites.
     */
    fun getFavoriteTemplateUUIDs(): ArrayList<String>? {
        val sqlDatabase = DatabaseProvider.getDatabase()
        val columns = arrayOf("template_uuid")
        val builder = QueryBuilder("process_templates")
        builder.columns = columns
        builder.selection = "favorite_set = 1"
        var templateUUIDs: ArrayList<String>? = null
        builder.selectionArgs = null
        builder.orderBy = "favorite_rank"
        val cursor = sqlDatabase.query(builder.create())
        if (cursor != null) {
            while (cursor.moveToNext()) {
                if (templateUUIDs == null) {
                    templateUUIDs = ArrayList()
                }
                templateUUIDs.add(cursor.getString(cursor.getColumnIndex("template_uuid")))
            }
            cursor.close()
        }
        return templateUUIDs
    }

    override fun getRoot(): View {
        return dataSource as LinearLayout
    }

    /**
     * A null template is ignored. The item is cached under its id only when the id is not blank,
     * but the uuid index is written whenever the uuid is not blank, even with a blank id. Such an
     * entry makes getProcessTemplateByTemplateUUID log an error and fall back to a query by uuid.
     */
    fun cacheTemplate(templateItem: TemplateItem?){

        if (templateItem == null) {
            return
        }

        if (!StringUtil.isBlank(templateItem.getId())) {
            (itemCache as ItemCache<TemplateItem>?)!!.put(
                templateItem.getId(),
                templateItem
            )
        }
        if (!StringUtil.isBlank(templateItem.getTemplateUUID())) {
            (uuidIndex as ConcurrentHashMap<String?, String?>?)!!.put(
                templateItem.getTemplateUUID(),
                templateItem.getId()
            )
        }
    }

    /**
     * Drops a template from the cache (by id) and from the uuid index, so the next read reloads it.
     * A blank id is looked up in the uuid index (the Room template rows carry only the uuid).
     */
    fun removeTemplate(templateId: String?, templateUUID: String?) {
        // Resolves the id before the uuid entry is removed below, since the index could no longer
        // supply it afterwards. For example, with a blank templateId, templateUUID "u1" and the
        // index mapping u1 to "42", cache entry "42" and index entry u1 are both dropped. A
        // non-blank templateId is used as given, even if the index maps the uuid to another id.
        val id = if (StringUtil.isBlank(templateId) && !StringUtil.isBlank(templateUUID)) {
            (uuidIndex as ConcurrentHashMap<String?, String?>?)?.get(templateUUID)
        } else {
            templateId
        }
        if (!StringUtil.isBlank(id)) {
            (itemCache as ItemCache<TemplateItem>?)!!.remove(id)
        }
        if (!StringUtil.isBlank(templateUUID)) {
            (uuidIndex as ConcurrentHashMap<String?, String?>?)!!.remove(templateUUID)
        }
    }

    /**
     * Copies each recognized key of values onto the item in place, then re-caches it, so the
     * in-memory copy matches what was written to the database. Unknown keys are skipped. Boolean
     * columns are read as integers, so can_repeat or favorite_set count as true only when the
     * stored value is 1.
     */
    fun applyValues(templateItem: TemplateItem?, values: ContentValues) {

        if (templateItem == null) {
            return
        }

        for ((key, _) in values.valueSet()) {

            if ("_id" != null && "_id" == key)
                templateItem.setId(values.getAsString(key))

            if ("template_uuid"  != null && "template_uuid"  == key)
                templateItem.setTemplateUUID(values.getAsString(key))

            if ("label"  != null && "label"  == key)
                templateItem.setLabel(values.getAsString(key))

            if ("description"  != null && "description"  == key)
                templateItem.setDescription(values.getAsString(key))

            if ("ref_category_uuid"  != null && "ref_category_uuid"  == key)
                templateItem.setCategoryUUID(values.getAsString(key))

            if ("version"  != null && "version"  == key)
                templateItem.setVersion(values.getAsInteger(key))

            if ("icon"  != null && "icon"  == key)
                templateItem.setIcon(values.getAsString(key))

            if ("can_repeat"  != null && "can_repeat"  == key)
                templateItem.setCanRepeat(values.getAsInteger(key).toInt() == 1)

            if ("favorite_set"  != null && "favorite_set"  == key)
                templateItem.setFavoriteSet(values.getAsInteger(key).toInt() == 1)

            if ("favorite_rank"  != null && "favorite_rank"  == key)
                // favorite_rank is read through getAsInteger and widened, so the 0L put by
                // markFavorite and clearFavorites arrives here as 0.
                templateItem.setFavoriteRank(values.getAsInteger(key).toLong())

            if ("downloaded_version"  != null && "downloaded_version"  == key)
                templateItem.setDownloadedVersion(values.getAsInteger(key))

            if ("system_creation_date"  != null && "system_creation_date"  == key)
                templateItem.setSystemCreationDate(values.getAsString(key))

            if ("system_modification_date"  != null && "system_modification_date"  == key)
                templateItem.setSystemModificationDate(values.getAsString(key))

            if ("last_usage_date"  != null && "last_usage_date"  == key)
                templateItem.setLastUsageDate(values.getAsString(key))
        }
        // Here only a null id skips the cache put, whereas cacheTemplate also skips blank ids.
        if (templateItem.getId()  != null) {
            (itemCache as ItemCache<TemplateItem>?)!!.put(
                templateItem.getId(),
                templateItem
            )
        }
        if (!StringUtil.isBlank(templateItem.getTemplateUUID())) {
            (uuidIndex as ConcurrentHashMap<String?, String?>?)!!.put(
                templateItem.getTemplateUUID(),
                templateItem.getId()
            )
        }
    }

    /**
     * Reads and caches every template of the category before the update, then writes values to all
     * rows with that ref_category_uuid. It then replays values on the items read first, so the
     * cache matches the new rows. A blank categoryUUID logs two warnings and changes nothing.
     * Empty values skip the write, but the category's templates are still freshly cached.
     */
    fun updateProcessTemplatesByCategoryUUID(
        categoryUUID: String?,
        values: ContentValues,
        provider: VoipSessionProvider
    ){

        // Stays null when the uuid is blank or the category has no templates, and a null list
        // turns off the replay of values at the end.
        var listTemplateItem: ArrayList<TemplateItem>? = null
        if (StringUtil.isBlank(categoryUUID)) {
            Logger.w(
                Pair.create("TemplateDataProvider", "getProcessTemplateListByCategoryUUID"),
                "MY_BUSINESSDB_OPERATION",
                " categoryUUID is null"
            )
        } else {
            if (!StringUtil.isBlank(categoryUUID)) {
                val columns = CommonUtil.copyArray(LocalDao.processTemplateColumns) as Array<String>
                val selectionArgs = arrayOf<String?>(categoryUUID)
                val builder = QueryBuilder(
                    "process_templates LEFT JOIN category ON process_templates.ref_category_uuid = category.category_uuid"
                )
                builder.columns = columns
                builder.selection = "ref_category_uuid = ?"
                builder.selectionArgs = selectionArgs
                val query = builder.create()
                val cursor = DatabaseProvider.getDatabase().query(query)
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        if (listTemplateItem == null) {
                            listTemplateItem = ArrayList()
                        }
                        listTemplateItem.add(TemplateItem(cursor))
                    }
                    cursor.close()
                }
            }
            if (listTemplateItem != null) {
                for (templateItem in listTemplateItem) {
                    cacheTemplate(templateItem)
                }
            }
        }

        var rowAffected = -1
        if (StringUtil.isBlank(categoryUUID)) {
            Logger.w(
                Pair.create("LocalTemplateDao", "updateProcessTemplateByCategoryUUID"),
                "MY_BUSINESSDB_OPERATION",
                "Update operation failed, because categoryUUID is empty"
            )
        } else if (values.size() == 0) {
            Logger.w(
                Pair.create("LocalTemplateDao", "updateProcessTemplateByCategoryUUID"),
                "MY_BUSINESSDB_OPERATION",
                "Update operation failed,because values are empty"
            )
        } else {
            Logger.d(
                Pair.create("LocalTemplateDao", "updateProcessTemplateByCategoryUUID"),
                "MY_BUSINESSDB_OPERATION",
                "Update process template"
            )
            val whereArgs = arrayOf<String?>(categoryUUID)
            rowAffected = DatabaseProvider.getDatabase().update(
                "process_templates",
                0,
                values,
                "ref_category_uuid=?",
                whereArgs
            )
        }

        // Any non-negative count replays the values, including 0 rows. Only the items read before
        // the update are changed and re-cached.
        if (rowAffected >= 0 && listTemplateItem != null) {
            // update the template data structures items with the new values
            for(templateItem in listTemplateItem){
                applyValues(templateItem, values)
            }
        }
    }

    /**
     * Looks the uuid up in up to three steps: the index gives an id, the id gives a cached item,
     * and failing that a query by _id fills the cache. When the index has no entry, the id is
     * blank, or neither the cache nor the _id query finds a row, it queries by template_uuid
     * instead and caches the result. Returns null for a blank uuid or when no row matches.
     */
    fun getProcessTemplateByTemplateUUID(templateUUID: String?): TemplateItem? {

        // templateUUID must not be blank
        if (StringUtil.isBlank(templateUUID)) {
            Logger.w(
                Pair.create(
                    "TemplateDataProvider",
                    "getProcessTemplateByTemplateUUID"
                ),
                "MY_BUSINESSDB_OPERATION",
                " templateUUID is null"
            )
            return null
        }

        //search in cache
        val uuidCache = uuidIndex as ConcurrentHashMap<String?, String?>
        if (uuidCache.containsKey(templateUUID)) {
            val templateId = uuidCache[templateUUID]
            var cachedTemplate: TemplateItem? = null
            // A uuid mapped to a blank id comes from cacheTemplate indexing an item without an id;
            // it is logged and then resolved by the uuid query further down.
            if (StringUtil.isBlank(templateId)) {
                Logger.e(
                    Pair.create("TemplateDataProvider", "getProcessTemplateById"),
                    "MY_BUSINESSDB_OPERATION",
                    "template id is null"
                )
            } else {
                val cache = itemCache as ItemCache<TemplateItem>
                if (cache.containsKey(templateId)) {
                    cachedTemplate = cache[templateId]
                } else {

                    // search in db
                    if (!StringUtil.isBlank(templateId)) {
                        val sqlDatabase = DatabaseProvider.getDatabase()
                        val columns = CommonUtil.copyArray(LocalDao.processTemplateColumns) as Array<String>
                        val selectionArgs = arrayOf<String?>(templateId)
                        val builder = QueryBuilder(
                            "process_templates LEFT JOIN category ON process_templates.ref_category_uuid = category.category_uuid"
                        )
                        builder.columns = columns
                        builder.selection = "process_templates._id = ?"
                        builder.selectionArgs = selectionArgs
                        val cursor = sqlDatabase.query(builder.create())
                        if (cursor != null) {
                            // Only the first row is taken. An empty cursor leaves cachedTemplate
                            // null, which cacheTemplate ignores, and the code then falls through
                            // to the uuid query.
                            cachedTemplate = if (cursor.moveToNext()) TemplateItem(cursor) else null
                            cursor.close()
                        }
                    }
                    cacheTemplate(cachedTemplate)
                }
            }
            if (cachedTemplate != null) {
                return cachedTemplate
            }
        }

        // search in db
        var processTemplate: TemplateItem? = null
        if (!StringUtil.isBlank(templateUUID)) {
            val sqlDatabase = DatabaseProvider.getDatabase()
            // category_name is appended to the template columns for this query, which the query by
            // _id above does not do.
            val columns = CommonUtil.copyArray(LocalDao.processTemplateColumns + "category_name") as Array<String>
            val selectionArgs = arrayOf<String?>(templateUUID)
            val builder = QueryBuilder(
                "process_templates LEFT JOIN category ON process_templates.ref_category_uuid = category.category_uuid"
            )
            builder.columns = columns
            builder.selection = "template_uuid = ?"
            builder.selectionArgs = selectionArgs
            val cursor = sqlDatabase.query(builder.create())
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    processTemplate = TemplateItem(cursor)
                }
                cursor.close()
            }
        }
        // A miss passes null, which cacheTemplate ignores, so misses are never cached and the next
        // call for the same uuid queries again.
        cacheTemplate(processTemplate)
        return processTemplate
    }

    /**
     * Download role: hands the downloaded bytes to decryptAttachment, together with the
     * attachment's key id, message client id, sender, group id and any stored IV. Nothing happens
     * when the attachment has no extra. Malformed extra JSON throws JSONException and a failed IV
     * read throws IOException to the caller. Failures inside decryption happen in a coroutine and
     * never reach this call.
     */
    @Throws(IOException::class, JSONException::class)
    override fun provide(byteArray: ByteArray) {
        Logger.d(
            Pair.create("AttachmentDownloadServiceKt", "downloadAttachment"),
            "APPLICATION",
            "DownloadedStream received "
        )
        val extra = (dataSource as AttachmentEntity).extra
        if (extra != null) {
            // Both holders must contain Strings; otherwise the casts throw ClassCastException
            // before any work starts.
            val filePath = (itemCache as Ref.ObjectRef<*>).element as String
            val requestUUID = (uuidIndex as Ref.ObjectRef<*>).element as String
            val jsonObject = JSONObject(extra)

            // optString returns an empty string for a missing key, so absent fields reach
            // decryptAttachment as empty strings, not null.
            val keyId = jsonObject.optString("key-id")
            val messageClientId = jsonObject.optString("messageclientid")
            val from = jsonObject.optString("swfrom")
            val groupId = jsonObject.optString("GroupId")

            // The global KMS repository is instantiated first (if not yet), as decryptAttachment does
            // before it touches the iMessages attachment directory.
            RepositoryFactory.getGlobalRepository()
            // The IV is looked up per message in the iMessages attachment directory, under a name
            // built from the message client id.
            val ivFile = File(AppStorage.getIMessagesAttachmentDir(), "imessage_$messageClientId")
            var ivHex: String? = null
            // Check if the file exists
            if (ivFile.exists()) {
                // The whole file is read as text and passed on unparsed; when the file is missing,
                // ivHex stays null and null is passed.
                ivHex = FileReader(ivFile).use { reader -> reader.readText() }
            }

            // Decryption runs on the IO dispatcher in the application scope, so provide returns
            // before it finishes, and byteArray is still in use after this call returns.
            SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) {
                decryptAttachment(ivHex, messageClientId, filePath, groupId, from, byteArray, keyId, requestUUID)
            }
        }
    }

}
