/*
 * Serves rules-package rows from the "my_rules_package" table and keeps the loaded items in a
 * shared static cache keyed by the string form of each item's integer id. getMyRulesPackageByUUID
 * queries the database through DatabaseProvider and QueryBuilder and caches any row it finds.
 * updateCache then keeps an already cached item in step with a ContentValues change set, so
 * callers pass it the same values they write to the table. Items never loaded by a lookup are not
 * added by updateCache.
 */
package com.dormeren.smartms.lib.core.data.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Pair;

import app.contacts.LocalDao;
import app.media.StringUtil;
import database.DatabaseProvider;
import database.QueryBuilder;
import com.dormeren.smartms.lib.core.data.item.MyRulesPackageItem;
import com.dormeren.smartms.lib.core.data.provider.cache.ItemCache;
import com.dormeren.smartms.lib.logger.Logger;

import java.util.regex.Pattern;

public final class MyRulesPackageDataProvider {
    /**
     * Shared by every instance, so items cached by one provider are seen by all; keys are
     * String.valueOf(getId()).
     */
    public static final ItemCache<MyRulesPackageItem> cache = new ItemCache<>(MyRulesPackageItem.class, 100);
    public static MyRulesPackageDataProvider instance;

    public final LocalDao localDao;

    /**
     * Creation happens under the class lock, so concurrent first calls build only one provider;
     * later calls return the stored instance.
     */
    public static MyRulesPackageDataProvider getInstance() {
        synchronized (MyRulesPackageDataProvider.class) {
            if (instance == null)
                instance = new MyRulesPackageDataProvider();
        }

        return instance;
    }

    public MyRulesPackageDataProvider() {
        localDao = new LocalDao(1);
    }

    /**
     * Merges only the keys present in values into the cached copy; columns absent from values keep
     * their cached value.
     */
    public static void updateCache(MyRulesPackageItem item, ContentValues values) {
        if (item == null) {
            Logger.w(Pair.create("MyRulesPackageDataProvider", "updateCache"), "MY_RULES|DB_OPERATION", "updateCache : My rules package item is null or values is null");
            return;
        }

        // Lookup uses the id of the argument; a changed "_id" in values moves the item from the
        // old key to the new one.
        MyRulesPackageItem cachedItem = cache.get(String.valueOf(item.getId()));
        // Only items already in the cache are refreshed; an uncached item is left for the next
        // database lookup to load.
        if (cachedItem == null) {
            return;
        }
        if (values.containsKey("_id")) {
            // Removing before setId matters: after setId the old key could no longer be computed,
            // and the stale entry would stay.
            cache.remove(String.valueOf(item.getId()));
            cachedItem.setId(values.getAsInteger("_id"));
        }
        if (values.containsKey("package_uuid")) {
            cachedItem.setPackageUuid(values.getAsString("package_uuid"));
        }
        if (values.containsKey("type")) {
            cachedItem.setType(values.getAsString("type"));
        }
        if (values.containsKey("label")) {
            cachedItem.setLabel(values.getAsString("label"));
        }
        if (values.containsKey("description")) {
            cachedItem.setDescription(values.getAsString("description"));
        }
        if (values.containsKey("user_uri")) {
            cachedItem.setUserUri(values.getAsString("user_uri"));
        }
        if (values.containsKey("translated_labels")) {
            cachedItem.setTranslatedLabels(values.getAsString("translated_labels"));
        }
        if (values.containsKey("last_modification_date")) {
            cachedItem.setLastModificationDate(values.getAsString("last_modification_date"));
        }
        if (values.containsKey("icon_timestamp")) {
            cachedItem.setIconTimestamp(values.getAsString("icon_timestamp"));
        }
        if (values.containsKey("is_favorite")) {
            // Stored as an integer flag: 1 makes the item a favorite, any other integer clears it.
            cachedItem.setFavorite(values.getAsInteger("is_favorite") == 1);
        }
        // Re-inserts under the current id, so the item lands under the new key after an "_id"
        // change, or under the same key otherwise.
        cache.put(String.valueOf(cachedItem.getId()), cachedItem);
    }

    /**
     * Returns null for a blank UUID or when no row matches; a found item is also put into the
     * cache.
     */
    public MyRulesPackageItem getMyRulesPackageByUUID(String packageUUID) {
        if (StringUtil.isBlank(packageUUID)) {
            Logger.w(Pair.create("MyRulesPackageDataProvider", "getMyRulesPackageByUUID"), "MY_RULES|DB_OPERATION",
                    "packageUUID is empty");
            return null;
        }
        MyRulesPackageItem myRulesPackage = null;
        if (StringUtil.isBlank(packageUUID)) {
            Logger.w(Pair.create("LocalMyRulesPackageDao", "queryMyRulesPackageByUUID"), "MY_RULES|DB_OPERATION",
                    "my rules package UUID is empty");
        } else {
            Logger.d(Pair.create("LocalMyRulesPackageDao", "queryMyRulesPackageByUUID"), "MY_RULES|DB_OPERATION",
                    "Get my rules package by UUID");
            androidx.sqlite.db.SupportSQLiteDatabase db = DatabaseProvider.getDatabase();
            String[] selectionArgs = {String.valueOf(packageUUID)};
            database.QueryBuilder builder = new QueryBuilder("my_rules_package");
            builder.columns = LocalDao.myRulesPackageColumns;
            // The UUID is bound as a LIKE pattern argument rather than compared with "=".
            builder.selection = "package_uuid LIKE ?";
            builder.selectionArgs = selectionArgs;
            Cursor cursor = db.query(builder.build());
            if (cursor == null) {
                Logger.w(Pair.create("LocalMyRulesPackageDao", "queryMyRulesPackageByUUID"), "MY_RULES|DB_OPERATION",
                        "Cursor is null");
            } else {
                // Only the first matching row is read, even if several rows match.
                if (cursor.moveToNext()) {
                    myRulesPackage = new MyRulesPackageItem(cursor);
                }
                cursor.close();
            }
        }
        if (myRulesPackage != null) {
            cache.put(String.valueOf(myRulesPackage.getId()), myRulesPackage);
        }
        return myRulesPackage;
    }

}
