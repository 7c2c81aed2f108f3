/*
 * Keeps one shared provider that looks up VOIP channel items by group session id, using two
 * in-memory item caches in front of the local database. getInstance builds the instance and its
 * caches under a class lock. getVoipChannelByGroupId normalizes the id and checks the cache keyed
 * by session id. On a miss it queries the voip_channel table and, on success, stores the row in
 * both caches.
 */
package com.dormeren.smartms.lib.core.data.provider;

import android.database.Cursor;
import android.os.Build;
import android.util.Pair;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import kotlin.jvm.internal.Intrinsics;
import com.dormeren.smartms.lib.core.data.item.VoipChannelItem;
import com.dormeren.smartms.lib.core.data.provider.cache.ItemCache;
import com.dormeren.smartms.lib.logger.Logger;

import app.contacts.LocalDao;
import app.di.PreferenceStore;
import app.media.StringUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;
import database.QueryBuilder;
import core.SdkEnvironment;
import database.DatabaseProvider;


public final class CacheHolder {
    /**
     * Cache keyed by item id; holder, state and helper are typed Object, so each use casts them.
     */
    public Object holder;
    /**
     * Cache keyed by channel session id, read first by the lookup below.
     */
    public Object state;
    public Object helper;

    public static CacheHolder instance;

    /**
     * Get instance of the data provider
     */
    public static CacheHolder getInstance() {
        // The class-level lock ensures concurrent first calls create only one instance; all fields
        // are set before it is published to instance.
        synchronized (CacheHolder.class) {
            if (CacheHolder.instance == null) {
                CacheHolder cacheHolder = new CacheHolder();
                cacheHolder.holder = new ItemCache<>(VoipChannelItem.class,
                        100L);
                cacheHolder.state = new ItemCache<>(VoipChannelItem.class,
                        100L);
                cacheHolder.helper = new LocalDao(1);
                CacheHolder.instance = cacheHolder;
            }
        }

        return CacheHolder.instance;
    }


    public VoipChannelItem getVoipChannelByGroupId(String sessionId) {
        // A blank id logs a warning and returns null without touching cache or database.
        if (StringUtil.isBlank(sessionId)) {
            Logger.w(Pair.create("VoipChannelDataProvider", "getVoipChannelByGroupId"),
                    "VOIP|VOIP_CHANNEL_DB_OPERATION", "getVoipChannelByGroupId : sessionId can not be null!");
            return null;
        }

        // strip the group prefix and replace the company id suffix with -1
        String companyId = PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getString("companyId", "");
        // Example: "group:abc-42" with companyId "42" becomes "abc-1"; replace changes every
        // occurrence, not only a trailing one.
        sessionId = sessionId.replace("group:", "");
        if (!StringUtil.isBlank(companyId)) {
            sessionId = sessionId.replace(Intrinsics.stringPlus("-", companyId), String.valueOf(-1));
        }
        VoipChannelItem voipChannelItem = null;
        if (((ItemCache) state).containsKey(sessionId)) {
            voipChannelItem = (VoipChannelItem) ((ItemCache) state).get(sessionId);
        }
        // if not retrieved from the memory cache, we fetch the voip channel from the Data Base by session id
        if (voipChannelItem == null) {
            VoipChannelItem dbItem = null;
            // Normalizing can leave a blank id, e.g. input "group:", which skips the query.
            if (StringUtil.isBlank(sessionId)) {
                Logger.w(Pair.create("VoipChannelDao", "queryVoipChannelBySessionId"), "VOIP|VOIP_CHANNEL_DB_OPERATION",
                        "sessionId is empty");
            } else {
                SupportSQLiteDatabase database = DatabaseProvider.getDatabase();
                String[] selectionArgs = {sessionId};
                QueryBuilder queryBuilder = new QueryBuilder("voip_channel");
                queryBuilder.columns = LocalDao.voipChannelColumns;
                queryBuilder.selection = "channel_session_id=?";
                queryBuilder.selectionArgs = selectionArgs;
                Cursor cursor = database.query(queryBuilder.build());
                if (cursor != null) {
                    // Only the first matching row is read, and the cursor is closed after reading.
                    if (cursor.moveToNext()) {
                        dbItem = new VoipChannelItem(cursor);
                    }
                    cursor.close();
                }
            }
            // A miss caches nothing, so later calls for the same id query the database again.
            if (dbItem != null) {
                // update memory cache
                ((ItemCache) holder).put(dbItem.getId(), dbItem);
                ((ItemCache) state).put(String.valueOf(dbItem.getChannelSessionId()), dbItem);
            }
            voipChannelItem = dbItem;
        }
        return voipChannelItem;
    }


    /**
     * A directly constructed instance has null caches; lookups need the instance from getInstance.
     */
    public CacheHolder() {}
}
