/*
 * Gives callers one singleton API for MyBusiness templates and template categories. One-shot reads
 * are suspend calls to TemplateRepository or the DAO. Reactive reads wrap DAO Flow or LiveData
 * results, turning each row into an STWTemplate or STWTemplateCategory. Favorite changes load the
 * template entity, change its favorite fields, shift the other favorites' ranks through the DAO,
 * save the entity, drop the template from AudioOutputItemBinding and then notify
 * FavoriteListNotifier. Reordering also queues a request on SipManager once local ranks are saved.
 * Failures reach the caller as MyBusinessError values on the given listener or lambda, not as
 * exceptions.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.Pair
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import androidx.sqlite.db.SupportSQLiteQueryBuilder
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.OperationListener
import com.dormeren.smartms.lib.core.api_ktx.events.ObservableApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.template.STWTemplate
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.template.STWTemplateCategory
import com.dormeren.smartms.lib.core.data.provider.AudioOutputItemBinding
import com.dormeren.smartms.lib.core.data.provider.cache.ProcessTemplateIconCache
import com.dormeren.smartms.lib.logger.Logger
import database.DatabaseProvider
import app.template.download.TaskExecutor
import core.SdkEnvironment
import app.process.FavoriteListNotifier
import app.util6.getImageSizeDirectory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import app.mybusiness.MyBusinessManager
import app.di.PreferenceStore
import app.mybusiness.process.MyBusinessCallbacks
import app.mybusiness.process.SendFavoriteTemplatesCallback
import com.dormeren.smartms.lib.core.internal_ktx.mybusiness.ProcessManager
import app.mybusiness.process.TemplateIconLoader
import app.provider.ContentProviderHelper
import query.templatesByCategoryQuery
import query.templatesQuery
import app.flow.TemplateRepository
import account.response.ResponseResolver
import app.sip.RequestContext
import app.sip.SipManager
import app.media.DateUtil
import java.util.ArrayList
import java.util.Date

/**
 * Singleton ObservableApi, so every caller shares the same state and the same
 * ProcessManager-backed observer registration.
 */
object STWTemplatesApi : ObservableApi() {

    /**
     * Observer registration inherited from ObservableApi is handed on to ProcessManager.
     */
    override val observableManager get() = ProcessManager

    suspend fun geTemplateIcon(
        iconName: String?, iconType: Int
    ): Bitmap? {
        // The icon is loaded on the IO dispatcher; a missing name reads as empty, which the loader
        // rejects with null.
        return withContext(Dispatchers.IO) { TemplateIconLoader(iconName.orEmpty(), iconType).load() }
    }

    suspend fun getAllTemplates(
        context: Context,
        categoryUUID: String? = null,
        searchKeyword: String? = null
    ): List<STWTemplate> {
        // A null from the repository becomes an empty list, so callers never get null; null
        // category and keyword are passed on unchanged.
        return TemplateRepository.instance.loadTemplatesByCategory(context, categoryUUID, searchKeyword).orEmpty()
    }

    suspend fun getFavoriteTemplateList(context: Context): List<STWTemplate> {
        return TemplateRepository.instance.loadFavoriteTemplates(context).orEmpty()
    }

    suspend fun getRecentUsedTemplateList(context: Context): List<STWTemplate> {
        return TemplateRepository.instance.loadRecentTemplates(context).orEmpty()
    }

    fun getTemplateIconUri(
        templateIconName: String,
        iconType: Int
    ): Uri {
        return Uri.Builder()
            .scheme(ContentResolver.SCHEME_CONTENT)
            .authority(ContentProviderHelper.authority)
            .appendPath("template")
            .appendPath(templateIconName)
            .appendPath(iconType.toString())
            .build()
    }

    /**
     * Returns true only when a stored template's downloaded version equals its declared version;
     * an empty UUID, a missing row or a version mismatch all return false.
     */
    fun isTemplateAvailable(context: Context, templateUuid: String): Boolean {
        if (templateUuid.isEmpty()) {
            STWLoggerHelper.LOGGER.w(
                Pair.create("TemplateManager", "isTemplateAvailable"),
                "MY_BUSINESS",
                "templateUuid is empty!"
            )
            return false
        }
        // We check if we can access process resources
        val t =
            DatabaseProvider.getInstance(context).templateDao().getTemplateByUuid(templateUuid)?.templateEntity
        return if (t != null) {
            val downloadedVersion = t.downloadedVersion
            val version = t.version
            // A null version counts as unavailable; for example a declared version of 3 with
            // downloadedVersion 2 fails this check and queues a download of version 3.
            if (version == null || downloadedVersion != version.toInt()) {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("TemplateManager", "isTemplateAvailable"),
                    "MY_BUSINESS",
                    "Template is downloading : can not open process, and retry to download it"
                )
                // Without a declared version there is nothing to download, so the method only logs
                // and returns false.
                if (version != null) {
                    TaskExecutor.getInstance().downloadTemplate(
                        context,
                        version.toInt(),
                        templateUuid
                    )
                }
                false
            } else {
                true
            }
        } else {
            STWLoggerHelper.LOGGER.w(
                Pair.create("TemplateManager", "isTemplateAvailable"),
                "MY_BUSINESS",
                "No template with templateUuid $templateUuid is found!"
            )
            false
        }
    }

    /**
     * Makes the template the first favorite (rank 0), persists it, and reports through the
     * optional callback; empty or unknown UUIDs fail with code 1.
     */
    fun addTemplateToFavorite(
        context: Context,
        templateUuid: String,
        callback: OperationListener<MyBusinessError>?
    ) {
        if (templateUuid.isEmpty()) {
            STWLoggerHelper.LOGGER.w(
                Pair.create("TemplateManager", "addTemplateToFavorite"),
                "MY_BUSINESS",
                "templateUuid is empty!"
            )
            callback?.error(MyBusinessError(1, "templateUuid is empty!", null))
            return
        }

        // Get the template associated to templateUuid and set favorite properties
        val t =
            DatabaseProvider.getInstance(context).templateDao().getTemplateByUuid(templateUuid)?.templateEntity
        if (t != null) {
            t.favoriteSet = 1
            // Rank 0 puts the new favorite first, because the favorite queries order by
            // favorite_rank ascending.
            t.favoriteRank = 0L
            // Update the ranks of the other favorite templates
            DatabaseProvider.getInstance(context).templateDao().updateFavoriteRanksOnAdd()
            // The ranks are shifted before this entity is saved, so the shift runs on the rows as
            // they stood before this template became a favorite.
            DatabaseProvider.getInstance(context).templateDao().updateTemplate(t)
            // The same removal follows every entity update in this object, after the database
            // write.
            AudioOutputItemBinding.getInstance().removeTemplate(null, t.templateUuid)

            // We get sorted list from database after update
            val sortedFavoriteList =
                DatabaseProvider.getInstance(context).templateDao().getFavoriteTemplates()

            // Error : sortedList is empty => list should contain at least given template
            if (sortedFavoriteList.isEmpty()) {
                STWLoggerHelper.LOGGER.w(
                    Pair.create("TemplateManager", "addTemplateToFavorite"),
                    "MY_BUSINESS",
                    "sortedFavoriteList is empty!"
                )
                // Code 4 is used only for this empty-list case; the other failures here use code
                // 1.
                callback?.error(MyBusinessError(4, "Favorite list is empty!", null))
                return
            }

            // Success : Update the affected templates
            FavoriteListNotifier.getInstance().notifyFavoriteListUpdated()
            // Success is reported only after the database update and the listener notification.
            callback?.success()
            return
        }

        STWLoggerHelper.LOGGER.w(
            Pair.create("TemplateManager", "addTemplateToFavorite"),
            "MY_BUSINESS",
            "No template with templateUuid $templateUuid is found!"
        )
        // Code 1 is reused for a missing template, so callers cannot tell it from an empty UUID by
        // the code alone.
        callback?.error(
            MyBusinessError(
                1,
                "No template with templateUuid $templateUuid is found!",
                null
            )
        )
    }

    /**
     * Clears the template's favorite flag and rank, closes the rank gap it leaves, evicts its icon
     * from the icon cache and notifies listeners.
     */
    fun removeTemplateFromFavorite(
        context: Context,
        templateUuid: String,
        callback: OperationListener<MyBusinessError>?
    ) {
        if (templateUuid.isEmpty()) {
            STWLoggerHelper.LOGGER.w(
                Pair.create("TemplateManager", "removeTemplateFromFavorite"),
                "MY_BUSINESS",
                "templateUuid is empty!"
            )
            callback?.error(MyBusinessError(1, "templateUuid is empty!", null))
            return
        }

        // It should update the cache and DB : firstly we get the template associated to templateUuid
        val t =
            DatabaseProvider.getInstance(context).templateDao().getTemplateByUuid(templateUuid)?.templateEntity
        if (t != null) {
            // Update favorite_set field in database
            val previousFavoriteRank = t.favoriteRank
            t.favoriteSet = 0

            // -1 is the rank given to a template that is no longer a favorite.
            t.favoriteRank = -1L
            // Update the ranks of the favorite templates that followed the removed one
            DatabaseProvider.getInstance(context).templateDao().updateFavoriteRanksOnRemove(previousFavoriteRank)
            DatabaseProvider.getInstance(context).templateDao().updateTemplate(t)
            AudioOutputItemBinding.getInstance().removeTemplate(null, t.templateUuid)
            // The cache key is the size directory for the value 3 joined with the template's icon
            // name plus ".png"; it is then evicted from ProcessTemplateIconCache.
            val iconPath: String = getImageSizeDirectory("3".toInt(), t.icon + ".png")
            ProcessTemplateIconCache.getInstance().clearProcessTemplateIconFromCache(iconPath)
            FavoriteListNotifier.getInstance().notifyFavoriteListUpdated()
            callback?.success()
            return
        }

        STWLoggerHelper.LOGGER.w(
            Pair.create("TemplateManager", "removeTemplateFromFavorite"),
            "MY_BUSINESS",
            "No template with templateUuid $templateUuid is found!"
        )
        callback?.error(
            MyBusinessError(
                1,
                "No template with templateUuid $templateUuid is found!",
                null
            )
        )
    }

    /**
     * Rejects an empty UUID locally with code 1; otherwise delegates to MyBusinessManager and
     * adapts its callback to the optional lambdas.
     */
    fun downloadTemplatePreview(
        templateUUID: String,
        onSuccess: (() -> Unit)? = null,
        onError: ((MyBusinessError) -> Unit)? = null
    ) {
        if (templateUUID.isEmpty()) {
            STWLoggerHelper.LOGGER.w(
                Pair.create("TemplateManager", "downloadTemplatePreview"),
                "MY_BUSINESS",
                "templateUuid is empty!"
            )
            onError?.invoke(MyBusinessError(1, "templateUuid is empty!"))
            return
        }
        MyBusinessManager.getInstance().downloadTemplatePreview(
            templateUUID,
            object : com.dormeren.smartms.lib.core.api.STWOperationCallback<com.dormeren.smartms.lib.core.api.mybusiness.MyBusinessError> {
                override fun onSuccess() {
                    onSuccess?.invoke()
                }

                override fun onError(error: com.dormeren.smartms.lib.core.api.mybusiness.MyBusinessError) {
                    // The core-API error is copied into this package's MyBusinessError with the
                    // same code and message.
                    onError?.invoke(MyBusinessError(error.code, error.message))
                }
            }
        )
    }

    /**
     * Saves each template's list index as its favorite rank, then queues the full ordered UUID
     * list to be sent through SipManager.
     */
    fun changeTemplateFavoriteListOrder(
        context: Context,
        sortedList: List<STWTemplate?>?,
        callback: OperationListener<MyBusinessError>?
    ) {

        // It should update database order and favorite_orders changed or not : if the favorites
        // list is empty it is better don't send by sip
        if (sortedList == null || sortedList.isEmpty()) {
            STWLoggerHelper.LOGGER.w(
                Pair.create("TemplateManager", "changeTemplateFavoriteListOrder"),
                "MY_BUSINESS",
                "sortedList is empty!"
            )
            callback?.error(MyBusinessError(1, "sortedList is empty", null))
            return
        }
        val templateUUIDs: MutableList<String> = ArrayList()
        // For example, with A at rank 1 and B at rank 0 listed as [A, B], A is saved with rank 0
        // and B with rank 1; a template whose rank already equals its index is not written.
        for (i in sortedList.indices) {
            // Null entries and null UUIDs are skipped, but the index still advances, so later
            // templates keep their list position as their rank.
            val t = sortedList[i] ?: continue
            val templateUUID =
                t.templateUUID ?: continue
            templateUUIDs.add(templateUUID)

            // Only templates with different ranks will be updated in database
            if (t.favoriteRank != i.toLong()) {
                // Update template at the favorite_rank position
                val entity =
                    DatabaseProvider.getInstance(context).templateDao()
                        .getTemplateByUuid(templateUUID)?.templateEntity
                if (entity != null) {
                    entity.favoriteRank = i.toLong()
                    DatabaseProvider.getInstance(context).templateDao()
                        .updateTemplate(entity)
                    AudioOutputItemBinding.getInstance().removeTemplate(null, templateUUID)
                }
            }
        }
        // The request carries the current time as an ISO 8601 UTC string.
        val currentDate: String = DateUtil.formatIso8601Utc(Date(System.currentTimeMillis()))
        // Send update order to server and fill responseResolver and callback when receiving a response.
        val request =
            com.facebook.imagepipeline.nativecode.b_2.templateFavoritesRequest(context, currentDate, ArrayList<Any?>(templateUUIDs))
        val responseResolver = ResponseResolver(false)
        val callbacks =
            SendFavoriteTemplatesCallback(24)
        val requestContext = RequestContext(
            request,
            callbacks,
            responseResolver
        )
        // The request is only queued; the server reply goes to SendFavoriteTemplatesCallback and
        // the response resolver, not to the caller.
        SipManager.getInstance().addRequest(requestContext)
        // Success is reported as soon as the request is queued, before any server response.
        callback?.success()
    }

    /**
     * With a category the category query is used, otherwise the all-templates query; both take the
     * optional search keyword.
     */
    fun getAllTemplatesAsFlow(
        context: Context,
        categoryUUID: String? = null,
        searchKeyword: String? = null
    ): Flow<List<STWTemplate>> {
        val query = categoryUUID?.let { templatesByCategoryQuery(it, searchKeyword) }
            ?: templatesQuery(searchKeyword)
        return DatabaseProvider.getInstance(context)
            .templateDao()
            .getTemplatesAsFlow(query)
            .distinctUntilChanged()
            .map {
                // distinctUntilChanged above skips re-emissions of an identical row list before
                // this mapping, and flowOn moves the query and the mapping onto the IO dispatcher.
                it.map { STWTemplate(it) }
            }.flowOn(Dispatchers.IO)
    }

    /**
     * Same query choice as the Flow variant, but with no duplicate filtering, so an identical
     * result set is mapped and delivered again.
     */
    fun getAllTemplatesAsLiveData(
        context: Context,
        categoryUUID: String? = null,
        searchKeyword: String? = null
    ): LiveData<List<STWTemplate>> {
        val query = categoryUUID?.let { templatesByCategoryQuery(it, searchKeyword) }
            ?: templatesQuery(searchKeyword)
        return DatabaseProvider.getInstance(context)
            .templateDao()
            .getTemplatesAsLiveData(query)
            .map {
                it.map { STWTemplate(it) }
            }
    }

    /**
     * Lists only rows with favorite_set = 1, with favorite_rank 0 first, matching the ranks
     * written by the add, remove and reorder methods.
     */
    fun getFavoriteTemplateListAsLiveData(context: Context): LiveData<List<STWTemplate>> {
        val query = SupportSQLiteQueryBuilder.builder("process_templates")
            .columns(
                arrayOf(
                    "process_templates._id", "template_uuid", "label", "description", "ref_category_uuid",
                    "version", "icon", "can_repeat", "favorite_set", "favorite_rank", "downloaded_version",
                    "system_creation_date", "system_modification_date", "last_usage_date"
                )
            )
            .selection("favorite_set = 1", null)
            .orderBy("favorite_rank ASC")
            .create()
        return DatabaseProvider.getInstance(context)
            .templateDao()
            .getTemplatesAsLiveData(query)
            .map {
                it.map { STWTemplate(it) }
            }
    }

    /**
     * Reads the stored recent-list limit through PreferenceStore with the same arguments the
     * recent-template queries use for their LIMIT.
     */
    fun getRecentTemplateMaxSize(context: Context): Int {
        val previousMaxResultValue = PreferenceStore.getPreferences(context)
            .getInt(
                SdkEnvironment.myBusinessConfiguration
                    .defaultMaxNumberOfRecentUsedTemplate, "process_template_max_recent"
            )
        return previousMaxResultValue
    }

    fun getRecentUsedTemplateListAsLiveData(context: Context): LiveData<List<STWTemplate>> {
        // The limit is turned into a String because SupportSQLiteQueryBuilder.limit takes its
        // value as text; for example 10 becomes "10".
        val maxRecent = PreferenceStore.getPreferences(context)
            .getInt(
                SdkEnvironment.myBusinessConfiguration
                    .defaultMaxNumberOfRecentUsedTemplate, "process_template_max_recent"
            ).toString()
        // Templates never used (null last_usage_date) are left out, and the newest usage comes
        // first, so a limit of 10 yields the ten most recently used.
        val query = SupportSQLiteQueryBuilder.builder("process_templates")
            .columns(
                arrayOf(
                    "process_templates._id", "template_uuid", "label", "description", "ref_category_uuid",
                    "version", "icon", "can_repeat", "favorite_set", "favorite_rank", "downloaded_version",
                    "system_creation_date", "system_modification_date", "last_usage_date"
                )
            )
            .selection("last_usage_date IS NOT NULL ", null)
            .orderBy("last_usage_date DESC ")
            .limit(maxRecent)
            .create()
        return DatabaseProvider.getInstance(context)
            .templateDao()
            .getTemplatesAsLiveData(query)
            .map {
                it.map { STWTemplate(it) }
            }
    }

    /**
     * Builds the same limited, newest-first query as the LiveData variant, but adds duplicate
     * filtering and runs the query and mapping on the IO dispatcher.
     */
    fun getRecentUsedTemplateListAsFlow(context: Context): Flow<List<STWTemplate>> {
        val maxRecent = PreferenceStore.getPreferences(context)
            .getInt(
                SdkEnvironment.myBusinessConfiguration
                    .defaultMaxNumberOfRecentUsedTemplate, "process_template_max_recent"
            ).toString()
        val query = SupportSQLiteQueryBuilder.builder("process_templates")
            .columns(
                arrayOf(
                    "process_templates._id", "template_uuid", "label", "description", "ref_category_uuid",
                    "version", "icon", "can_repeat", "favorite_set", "favorite_rank", "downloaded_version",
                    "system_creation_date", "system_modification_date", "last_usage_date"
                )
            )
            .selection("last_usage_date IS NOT NULL ", null)
            .orderBy("last_usage_date DESC ")
            .limit(maxRecent)
            .create()
        return DatabaseProvider.getInstance(context)
            .templateDao()
            .getTemplatesAsFlow(query)
            .distinctUntilChanged()
            .map {
                it.map { STWTemplate(it) }
            }.flowOn(Dispatchers.IO)
    }

    /**
     * Maps every category row from the DAO LiveData into STWTemplateCategory, with no filtering or
     * ordering here.
     */
    fun getTemplateCategoriesAsLiveData(context: Context): LiveData<List<STWTemplateCategory>> {
        return DatabaseProvider.getInstance(context)
            .categoryDao()
            .all
            .map {
                it.map { STWTemplateCategory(it) }
            }
    }

    /**
     * The Flow variant drops repeated identical lists and does its mapping on the IO dispatcher.
     */
    fun getTemplateCategoriesAsFlow(context: Context): Flow<List<STWTemplateCategory>> {
        return DatabaseProvider.getInstance(context)
            .categoryDao()
            .getAllAsFlow()
            .distinctUntilChanged()
            .map {
                it.map { STWTemplateCategory(it) }
            }.flowOn(Dispatchers.IO)
    }

    suspend fun getTemplateCategories(context: Context): List<STWTemplateCategory> {
        // A null from the repository becomes an empty list.
        return TemplateRepository.instance.loadAllCategories(context).orEmpty()
    }


    suspend fun getTemplateCategoryByUUID(context: Context, categoryUUID: String): STWTemplateCategory? {
        // Returns null as given by the repository when no category is found.
        return TemplateRepository.instance.loadTemplateCategory(context, categoryUUID)
    }

    /**
     * A null or empty UUID logs a warning and returns null without a database read; otherwise the
     * DAO row is wrapped in STWTemplate, or null if no row matches.
     */
    suspend fun getTemplateByUUID(context: Context, templateUUID: String?): STWTemplate? {
        var template: STWTemplate? = null
        if (!templateUUID.isNullOrEmpty()) {
            // The DAO is called directly with no dispatcher switch, so it runs on the caller's
            // context.
            template = DatabaseProvider.getInstance(context).templateDao()
                .getTemplateByUuid(templateUUID)?.let { STWTemplate(it) }
        } else {
            Logger.w(
                Pair.create("TemplateDataProviderKt", "getTemplateByTemplateUUID"),
                "MY_BUSINESSDB_OPERATION",
                " templateUUID is null"
            )
        }
        return template
    }
}
