/*
 * Reads process templates and template categories from the Room database as one-shot suspend
 * calls. Each template method builds or obtains a SupportSQLiteQuery, runs it through the process
 * template DAO's getTemplates, and maps every returned entity with ProcessTemplateMapper. The
 * category methods use the category DAO and TemplateCategoryMapper instead. A null DAO result
 * stays null rather than becoming an empty list. The favorite and recent queries select the same
 * fixed column list, so columns outside these arrays are not read by those two queries.
 */
package com.dormeren.smartms.lib.core.data.db.room.provider.mybusiness

import android.content.Context
import androidx.sqlite.db.SupportSQLiteQuery
import androidx.sqlite.db.SupportSQLiteQueryBuilder
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.template.TemplateCategoryMapper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.template.STWTemplate
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.template.STWTemplateCategory
import config.AppContext
import dao.ProcessTemplateQueries
import database.DatabaseProvider
import app.di.PreferenceStore
import templatemapping.ProcessTemplateMapper

object TemplateDataProviderKt {
    /**
     * A null filter goes straight to the all-templates query; lang is passed to whichever query
     * builder is used.
     */
    suspend fun getSuspendAllTemplates(context: Context?, filter: String?, lang: String?): List<STWTemplate>? {
        var query: SupportSQLiteQuery? = null
        if (filter != null) {
            query = ProcessTemplateQueries.filteredTemplatesQuery(filter, lang)
        }
        // Without a usable filter query, all templates are loaded
        if (query == null) query = ProcessTemplateQueries.allTemplatesQuery(lang)
        // The DAO result is mapped entity by entity, so the output keeps the order the query
        // returned.
        return DatabaseProvider.getDatabase(context).processTemplateDao().getTemplates(query)?.map { entity -> ProcessTemplateMapper.toTemplate(entity) }
    }

    suspend fun getSuspendFavoriteTemplateList(context: Context?): List<STWTemplate>? {
        // Only rows with favorite_set = 1 are selected, in ascending rank so that rank 1 comes
        // before rank 2; the selection has no bound arguments.
        val query = SupportSQLiteQueryBuilder.builder("process_templates")
                .columns(
                        arrayOf(
                                "process_templates._id",
                                "template_uuid",
                                "label",
                                "description",
                                "ref_category_uuid",
                                "version",
                                "icon",
                                "can_repeat",
                                "favorite_set",
                                "favorite_rank",
                                "downloaded_version",
                                "system_creation_date",
                                "system_modification_date",
                                "last_usage_date"
                        )
                )
                .selection("favorite_set = 1", null)
                .orderBy("favorite_rank ASC")
                .create()
        return DatabaseProvider.getDatabase(context).processTemplateDao().getTemplates(query)?.map { ProcessTemplateMapper.toTemplate(it) }
    }

    /**
     * Unlike the other template methods, this one needs a non-null Context because it reads
     * preferences.
     */
    suspend fun getSuspendRecentUsedTemplateList(context: Context): List<STWTemplate>? {

        val pref = PreferenceStore.getPreferences(context)
        val count = AppContext.getInstance().defaultMaxNumberOfRecentUsedTemplate

        // A stored process_template_max_recent value takes precedence over the app-wide default.
        // It is turned into text because the builder's limit takes a String, so a stored 5 yields
        // LIMIT 5.
        val maxNumberOfRecentUsedTemplate = pref.getInt("process_template_max_recent", count).toString()

        // Rows never used, with a null last_usage_date, are excluded, and the newest usage comes
        // first, so the limit keeps the most recently used templates.
        val query = SupportSQLiteQueryBuilder.builder("process_templates")
                .columns(
                        arrayOf(
                                "process_templates._id",
                                "template_uuid",
                                "label",
                                "description",
                                "ref_category_uuid",
                                "version",
                                "icon",
                                "can_repeat",
                                "favorite_set",
                                "favorite_rank",
                                "downloaded_version",
                                "system_creation_date",
                                "system_modification_date",
                                "last_usage_date"
                        )
                )
                .selection("last_usage_date IS NOT NULL ", null)
                .orderBy("last_usage_date DESC ")
                .limit(maxNumberOfRecentUsedTemplate)
                .create()
        return DatabaseProvider.getDatabase(context).processTemplateDao().getTemplates(query)?.map { ProcessTemplateMapper.toTemplate(it) }

    }

    /**
     * A null DAO result gives null and an empty one gives an empty list, with each category entity
     * mapped one to one.
     */
    suspend fun getSuspendTemplateCategories(context: Context?) = DatabaseProvider.getDatabase(context).templateCategoryDao().getCategories()?.map { TemplateCategoryMapper.toCategory(it) }


    /**
     * Returns null when the DAO returns null for the UUID; otherwise it returns the single mapped
     * category.
     */
    suspend fun getTemplateCategoryByUUID(context: Context?, categoryUUID: String?) = DatabaseProvider.getDatabase(context).templateCategoryDao().getCategoryByUuid(categoryUUID)?.let { TemplateCategoryMapper.toCategory(it) }

}
