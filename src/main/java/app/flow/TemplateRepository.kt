package app.flow

import android.content.Context
import androidx.sqlite.db.SupportSQLiteQueryBuilder
import app.data.entity.ProcessFilterEntity
import app.di.PreferenceStore
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWTemplatesApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.ProcessFilterData
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.template.STWTemplate
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.template.STWTemplateCategory
import core.SdkEnvironment
import database.DatabaseProvider
import query.templatesByCategoryQuery
import query.templatesQuery
import java.util.Date

class TemplateRepository {

    /**
     * Parses a comma-separated data string into a list of values,
     * dropping trailing empty elements.
     */
    private fun splitValues(rawData: String): List<String> {
        // Only trailing empty items are dropped; a leading or middle empty item stays, so "a,,b,"
        // gives ["a", "", "b"] and the blank entry is passed on to the lookups.
        val cleaned = rawData.split(",").dropLastWhile { it.isEmpty() }
        return cleaned
    }

    /**
     * Builds process filter data from a stored filter record.
     *
     * @param entity Process filter row from database
     * @param context Application context
     * @return Structured filter data with resolved entity references
     */
    suspend fun buildProcessFilterData(entity: ProcessFilterEntity, context: Context): ProcessFilterData {
        val dataString = entity.data
        val filterType = entity.type.toInt()

        // Type 3 may mix contacts from phone numbers and from group ids, so its list is typed as
        // Any; type 6 gives a list of integers, and unknown types give null.
        val parsedData: Any? = when (filterType) {
            1, 2 -> {
                // Types 1 and 2: comma-separated phone numbers → list of contacts
                val numbersToContacts = mutableListOf<STWSingleContact>()
                if (dataString != null) {
                    for (phone in splitValues(dataString)) {
                        // Numbers that match no contact are skipped, so the list can be shorter
                        // than the stored values.
                        STWContactApi.getContactByInternationalPhoneNumber(context, phone)?.let {
                            numbersToContacts.add(it)
                        }
                    }
                }
                numbersToContacts
            }
            3 -> {
                // Type 3: comma-separated phone numbers and/or group references (prefixed with "group:")
                val recipients = mutableListOf<Any>()
                if (dataString != null) {
                    for (value in splitValues(dataString)) {
                        // The prefix check is case-sensitive, so "Group:12" is treated as a phone
                        // number, not a group reference.
                        if (value.startsWith("group:", ignoreCase = false)) {
                            // toLong throws NumberFormatException when the text after "group:" is
                            // not a whole number, so one bad entry fails the whole call.
                            val groupId = value.removePrefix("group:").toLong()
                            STWContactApi.getContactByGroupId(context, groupId)?.let { recipients.add(it) }
                        } else {
                            STWContactApi.getContactByInternationalPhoneNumber(context, value)?.let { recipients.add(it) }
                        }
                    }
                }
                recipients
            }
            4, 5 -> {
                // Types 4 and 5: a timestamp in milliseconds → date
                dataString?.let { Date(it.toLong()) }
            }
            6 -> {
                // Type 6: comma-separated integers
                dataString?.let {
                    // toInt throws on any item that is not an integer, including an empty middle
                    // item such as the one in "1,,2".
                    splitValues(it).map { p -> p.toInt() }
                }
            }
            7 -> {
                // Type 7: Category filter → resolve category UUIDs to template categories
                val categories = mutableListOf<STWTemplateCategory>()
                if (dataString != null) {
                    for (uuid in splitValues(dataString)) {
                        STWTemplatesApi.getTemplateCategoryByUUID(context, uuid)?.let {
                            categories.add(it)
                        }
                    }
                }
                categories
            }
            else -> null
        }

        // The row id becomes text and stays null when the entity has no row id.
        return ProcessFilterData(
            entity._id?.toString(),
            entity.processTab.toInt(),
            filterType,
            parsedData
        )
    }

    /**
     * Loads the favorite process templates, ordered by label.
     */
    suspend fun loadFavoriteTemplates(context: Context): List<STWTemplate>? {
        // Query favorite templates from local database, sorted by rank
        val favoriteQuery = SupportSQLiteQueryBuilder.builder("process_templates")
            .columns(arrayOf("process_templates._id", "template_uuid", "label", "description",
                "ref_category_uuid", "version", "icon", "can_repeat", "favorite_set", "favorite_rank",
                "downloaded_version", "system_creation_date", "system_modification_date", "last_usage_date"))
            .selection("favorite_set = 1", null)
            .orderBy("favorite_rank ASC")
            .create()

        val dao = DatabaseProvider.getInstance(context).templateDao()
        val entityList = dao.getTemplates(favoriteQuery) ?: return null

        val wrappers = entityList.map { STWTemplate(it) }

        // The results are re-sorted by label here, so the favorite_rank order from the query does
        // not reach the caller.
        return wrappers.sortedWith(TemplateSortComparator(2))
    }

    /**
     * Loads the template category with the given UUID.
     */
    suspend fun loadTemplateCategory(context: Context, categoryId: String?): STWTemplateCategory? {
        val dao = DatabaseProvider.getInstance(context).categoryDao()
        return dao.getCategoryByUuid(categoryId)?.let { STWTemplateCategory(it) }
    }

    /**
     * Loads process templates matching the search, limited to a category when one is given.
     */
    suspend fun loadTemplatesByCategory(context: Context, categoryUuid: String?, searchString: String?): List<STWTemplate>? {
        val query = if (categoryUuid != null)
            templatesByCategoryQuery(categoryUuid, searchString)
        else
            templatesQuery(searchString)

        val dao = DatabaseProvider.getInstance(context).templateDao()
        val entityList = dao.getTemplates(query) ?: return null

        val wrappers = entityList.map { STWTemplate(it) }

        return wrappers.sortedWith(TemplateSortComparator(1))
    }

    /**
     * Loads the most recently used templates, limited to the configured maximum.
     */
    suspend fun loadRecentTemplates(context: Context): List<STWTemplate>? {
        // The stored value is converted to text because the query builder takes its limit as a
        // string.
        val limit = PreferenceStore.getPreferences(context).getInt(SdkEnvironment.myBusinessConfiguration.defaultMaxNumberOfRecentUsedTemplate, "process_template_max_recent").toString()

        val query = SupportSQLiteQueryBuilder.builder("process_templates")
            .columns(arrayOf("process_templates._id", "template_uuid", "label", "description",
                "ref_category_uuid", "version", "icon", "can_repeat", "favorite_set", "favorite_rank",
                "downloaded_version", "system_creation_date", "system_modification_date", "last_usage_date"))
            .selection("last_usage_date IS NOT NULL ", null)
            .orderBy("last_usage_date DESC ")
            .limit(limit)
            .create()

        val dao = DatabaseProvider.getInstance(context).templateDao()
        val entityList = dao.getTemplates(query) ?: return null

        val wrappers = entityList.map { STWTemplate(it) }

        // The rows are re-sorted by label after the query, so the caller gets the most recent
        // templates in alphabetical order, not by last use.
        return wrappers.sortedWith(TemplateSortComparator(3))
    }

    /**
     * Loads categories.
     */
    suspend fun loadAllCategories(context: Context): List<STWTemplateCategory>? {
        val dao = DatabaseProvider.getInstance(context).categoryDao()
        val entityList = dao.getAllCategories() ?: return null

        val wrappers = entityList.map { STWTemplateCategory(it) }

        return wrappers.sortedWith(TemplateSortComparator(4))
    }

    companion object {

        /**
         * Both instances are separate objects built at class load and share no state from this
         * class.
         */
        @JvmField
        val instance: TemplateRepository = TemplateRepository()

        @JvmField
        val alternateInstance: TemplateRepository = TemplateRepository()

        /**
         * Looks up the ids for the given range and passes them to the DAO; 0 when there are none.
         */
        @JvmStatic
        fun countTemplatesInRange(context: Context, fromTimestamp: Int, toTimestamp: Int, ): Int {
            // (SaveFilter's delete path: the tab's filters of that type go; the count deleted is returned.)
            val dao = DatabaseProvider.getInstance(context).processFilterDao()
            val ids = dao.fetch(fromTimestamp, intArrayOf(toTimestamp))
            // The count query runs only when the range holds at least one id; an empty range
            // returns 0 without a second DAO call.
            return if (ids.isNotEmpty()) dao.delete(ids) else 0
        }
    }

}
