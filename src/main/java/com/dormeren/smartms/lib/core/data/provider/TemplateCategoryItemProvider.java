package com.dormeren.smartms.lib.core.data.provider;

import app.contacts.LocalDao;

import database.DatabaseProvider;

import database.QueryBuilder;

import androidx.sqlite.db.SupportSQLiteDatabase;

import app.media.StringUtil;

import com.dormeren.smartms.lib.core.data.item.TemplateCategoryItem;
import com.dormeren.smartms.lib.core.data.provider.cache.ItemCache;
import com.dormeren.smartms.lib.logger.Logger;

import android.database.Cursor;
import android.util.Pair;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The template category role of the R8-merged template category data provider (whose other roles are
 * emoji processing, input content, a future callback and a view binding that nothing uses): the
 * category item cache by id, the category UUID to id index, and the lookup by UUID. Bodies as in
 * the merged class.
 */
public final class TemplateCategoryItemProvider {

    /**
     * Shared instance, only assigned inside getInstance under the class lock.
     */
    public static TemplateCategoryItemProvider instance;

    /**
     * first holds the DAO, second the id-to-item cache, third maps category UUID to id (the names
     * the merged class gave them, which its callers read).
     */
    public Object first;
    public Object second;
    public Object third;

    public TemplateCategoryItemProvider() {
    }

    /**
     * A thread safe version.
     *
     * @return an instance of the Provider.
     */
    public static TemplateCategoryItemProvider getInstance() {
        // Locking on the class makes the null check and assignment atomic, so concurrent callers
        // never build two instances.
        synchronized (TemplateCategoryItemProvider.class) {
            if (instance == null) {
                TemplateCategoryItemProvider provider = new TemplateCategoryItemProvider();
                // In the singleton, second holds the id-to-item cache, third maps category UUID to
                // id, and first holds the DAO.
                provider.second = new ItemCache<>(TemplateCategoryItem.class, 100L);
                provider.third = new ConcurrentHashMap<>();
                provider.first = new LocalDao(1);
                // Published only after all three fields are set, so other threads never see a
                // half-built provider.
                instance = provider;
            }
        }

        return instance;
    }

    /**
     * Looks up by UUID, first through the UUID-to-id map and id cache or the id query, then by
     * querying category_uuid directly. Returns null for a blank UUID or when no row matches.
     */
    public TemplateCategoryItem getTemplateCategory(String templateCategoryUUID) {
        TemplateCategoryItem templateCategoryItem = null;

        if (StringUtil.isBlank(templateCategoryUUID)) {
            Logger.w(Pair.create("TemplateCategoryDataProvider", "getTemplateCategoryByCategoryUUID"),
                    "MY_BUSINESSDB_OPERATION",
                    "cannot retrieve templateCategoryItem because templateCategoryUUID is null");
            return null;
        }

        ConcurrentHashMap templateCategoryUUIDCache = (ConcurrentHashMap) this.third;
        String[] columns = LocalDao.categoryColumns;

        // try to retrieve templateCategoryItem from uuid cache when it contained
        if (templateCategoryUUIDCache.containsKey(templateCategoryUUID)) {
            // A UUID mapped to a blank id is logged and falls through to the UUID query below.
            String categoryId = (String) templateCategoryUUIDCache.get(templateCategoryUUID);
            TemplateCategoryItem cachedItem;
            if (StringUtil.isBlank(categoryId)) {
                Logger.w(Pair.create("TemplateCategoryDataProvider", "getTemplateCategoryByCategoryId"),
                        "MY_BUSINESSDB_OPERATION",
                        "cannot retrieve templateCategoryItem because templateCategoryId is null");
                cachedItem = null;
            } else {
                // try to retrieve templateCategoryItem from id cache when it contained
                ItemCache templateCategoryCache = (ItemCache) this.second;
                if (templateCategoryCache.containsKey(categoryId)) {
                    cachedItem = (TemplateCategoryItem) templateCategoryCache.get(categoryId);
                } else {
                    // retrieve templateCategoryItem from database
                    if (!StringUtil.isBlank(categoryId)) {
                        SupportSQLiteDatabase database = DatabaseProvider.getDatabase();
                        String[] selectionArgs = {categoryId};
                        QueryBuilder builder = new QueryBuilder("category");
                        builder.columns = columns;
                        builder.selection = "_id = ?";
                        builder.selectionArgs = selectionArgs;
                        Cursor cursor = database.query(builder.build());
                        if (cursor != null) {
                            // Only the first matching row is used; the cursor is closed whether or
                            // not a row was found.
                            cachedItem = cursor.moveToNext() ? new TemplateCategoryItem(cursor) : null;
                            cursor.close();
                        } else {
                            cachedItem = null;
                        }
                    } else {
                        cachedItem = null;
                    }
                    // caches item in case it did not exist in cache before
                    this.cacheTemplateCategory(cachedItem);
                }
            }
            // A cache miss here still falls through to the UUID query, so a stale mapping cannot
            // hide a row that is still stored.
            if (cachedItem != null) {
                return cachedItem;
            }
        }

        if (!StringUtil.isBlank(templateCategoryUUID)) {
            SupportSQLiteDatabase database = DatabaseProvider.getDatabase();
            String[] selectionArgs = {templateCategoryUUID};
            QueryBuilder builder = new QueryBuilder("category");
            builder.columns = columns;
            builder.selection = "category_uuid = ?";
            builder.selectionArgs = selectionArgs;
            Cursor cursor = database.query(builder.build());
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    templateCategoryItem = new TemplateCategoryItem(cursor);
                }
                cursor.close();
            }
        }

        // caches item in case it did not exist in cache before
        this.cacheTemplateCategory(templateCategoryItem);

        return templateCategoryItem;
    }

    /**
     * Null items are ignored. The id entry is written before the UUID entry, so a UUID mapping
     * never points at an id that was not cached first.
     */
    public void cacheTemplateCategory(TemplateCategoryItem templateCategoryItem) {
        if (templateCategoryItem == null) {
            return;
        }

        if (!StringUtil.isBlank(templateCategoryItem.getId())) {
            ((ItemCache) this.second).put(templateCategoryItem.getId(), templateCategoryItem);
        }

        // cache uuid to id
        if (!StringUtil.isBlank(templateCategoryItem.getCategoryUUID())) {
            ((ConcurrentHashMap) this.third).put(templateCategoryItem.getCategoryUUID(), templateCategoryItem.getId());
        }
    }
}
