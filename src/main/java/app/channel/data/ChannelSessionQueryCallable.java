/*
 * Turns the rows of a Room query about channel sessions into a list, choosing one of several read
 * paths by the integer mode given at construction. Most paths first gather each row's
 * channel_session_id into a LongSparseArray and hand that map to the repository's fetchRelations.
 * They then read each row into a VoipChannelEntity and pair it, inside a LiteVoipChannelApiHolder,
 * with the LiteGroupChannel stored under its key. Some of these paths run inside a database
 * transaction that is marked successful only after the whole list is built, and the others read
 * without one. Modes 3, 6 and 7 instead hand each row to BugReportBinding.mapRow.
 */
package app.channel.data;

import androidx.room.RoomDatabase;

import query.BuiltSqlQuery;
import androidx.room.RoomSQLiteQuery;

import androidx.room.util.CursorUtil;

import androidx.room.util.DBUtil;

import app.data.entity.LiteGroupChannel;
import app.data.entity.LiteVoipChannelApiHolder;
import app.data.entity.VoipChannelEntity;

import android.database.Cursor;

import androidx.collection.LongSparseArray;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * A Callable whose call() runs the stored query again on each invocation and returns an ArrayList.
 * No result is kept in a field, so calling it twice queries the database twice through the same
 * repository and query objects.
 */
public final class ChannelSessionQueryCallable implements Callable {
    // selects which query variant call() runs
    public final int mode;
    /**
     * Provides the RoomDatabase, read from its database field and cast on each use, plus the
     * fetchRelations and mapRow helpers. Every read path in this class goes through this one
     * object.
     */
    public final BugReportBinding repository;
    /**
     * The prepared statement passed as is to DBUtil.query on every path. This class only reads
     * through it: it never binds arguments and never releases it.
     */
    public final RoomSQLiteQuery query;

    /**
     * The mode is not checked here, so any int is accepted. Values other than 0 to 9, negatives
     * included, reach the default branch of call(), which reads with relations inside a
     * transaction.
     */
    public ChannelSessionQueryCallable(BugReportBinding repository, BuiltSqlQuery query, int mode) {
        this.mode = mode;
        this.repository = repository;
        this.query = query;
    }

    /**
     * Relation read without a transaction, used by mode 8. It takes the same steps as case 2 of
     * call(). Column indexes are resolved once before any row is read, and the cursor is walked
     * twice: first to collect session keys, then to build results. An empty result still calls
     * fetchRelations, with an empty map, and then returns an empty list.
     */
    private final Object readChannels() {
        BugReportBinding holder = this.repository;
        // Passes true as the third DBUtil.query argument, as every relation-loading path does. The
        // three mapRow paths pass false.
        Cursor cursor = DBUtil.query((RoomDatabase) holder.database, this.query, true);
        ArrayList channels;
        try {
            // Each lookup resolves a column by name once, so the loop below reads by position.
            // getColumnIndexOrThrow fails here, before any row is read, if the result has no
            // column of that name.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int channelSessionIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "channel_session_id");
            int startDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "last_activation_start_date");
            int endDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "last_activation_end_date");
            int activeChannelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "active_channel");
            int multiChannelLevelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "multi_channel_level");
            int visitorChannelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "visitor_channel");
            int favoriteChannelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "favorite_channel");
            int sharedChannelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_shared_channel");
            // collect the session keys first so the related groups are loaded in one pass
            LongSparseArray groupsBySession = new LongSparseArray();
            // LongSparseArray.put overwrites a repeated key, so duplicates collapse. For example,
            // session ids 7, 7 and 9 across three rows leave two keys, 7 and 9, each holding null
            // when the map is passed to fetchRelations.
            while (cursor.moveToNext()) {
                groupsBySession.put(cursor.getLong(channelSessionIdIndex), null);
            }
            // Rewinds to before the first row. Without this, the second loop's first moveToNext
            // would find the cursor already past the end, and the returned list would be empty
            // even when rows exist.
            cursor.moveToPosition(-1);
            // fetchRelations gets the map after every key is in it and before any holder is built.
            // The lookups in the second loop therefore see whatever it stored under each session
            // id.
            holder.fetchRelations(groupsBySession);
            // Sized from getCount, the row count, so three rows give capacity 3 and the list never
            // grows while rows are added.
            channels = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // Only _id and the two activation date columns go through isNull and may come out
                // null. The other columns are read straight into primitives. An index of -1 skips
                // the read and yields null or zero.
                Integer id = idIndex != -1 && !cursor.isNull(idIndex) ? cursor.getInt(idIndex) : null;
                long channelSessionId = channelSessionIdIndex == -1 ? 0L : cursor.getLong(channelSessionIdIndex);
                String startDate = startDateIndex != -1 && !cursor.isNull(startDateIndex) ? cursor.getString(startDateIndex) : null;
                String endDate = endDateIndex != -1 && !cursor.isNull(endDateIndex) ? cursor.getString(endDateIndex) : null;
                long activeChannel = activeChannelIndex == -1 ? 0L : cursor.getLong(activeChannelIndex);
                long multiLevel = multiChannelLevelIndex == -1 ? 0L : cursor.getLong(multiChannelLevelIndex);
                int visitor = visitorChannelIndex == -1 ? 0 : cursor.getInt(visitorChannelIndex);
                int favorite = favoriteChannelIndex == -1 ? 0 : cursor.getInt(favoriteChannelIndex);
                int shared = sharedChannelIndex == -1 ? 0 : cursor.getInt(sharedChannelIndex);
                VoipChannelEntity entity = new VoipChannelEntity(id, channelSessionId, startDate, endDate, activeChannel, multiLevel, visitor, favorite, shared);
                // The lookup key is read from the same column the first loop stored, so with the
                // rows 7, 7 and 9 above, both rows for 7 receive the same group object. A key
                // whose entry is still null gives a holder with a null group.
                LiteGroupChannel group = (LiteGroupChannel) groupsBySession.get(cursor.getLong(channelSessionIdIndex));
                channels.add(new LiteVoipChannelApiHolder(entity, group));
            }
        } finally {
            // Closed in finally, so a failure while building a row or inside fetchRelations still
            // releases the cursor before the exception reaches the caller of call().
            cursor.close();
        }
        return channels;
    }

    /**
     * Relation read inside a transaction, used by mode 9. It takes the same steps as case 0 of
     * call(). The query, the fetchRelations call and the building of the list all run between
     * beginTransaction and endTransaction on the repository's database.
     */
    private final Object readChannelsInTransaction() {
        BugReportBinding holder = this.repository;
        RoomDatabase database = (RoomDatabase) holder.database;
        // Opening the transaction before the query puts the cursor and the fetchRelations call
        // inside it. The nested finally blocks close the cursor first and end the transaction
        // second.
        database.beginTransaction();
        try {
            Cursor cursor = DBUtil.query(database, this.query, true);
            try {
                try {
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
                    int channelSessionIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "channel_session_id");
                    int startDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "last_activation_start_date");
                    int endDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "last_activation_end_date");
                    int activeChannelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "active_channel");
                    int multiChannelLevelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "multi_channel_level");
                    int visitorChannelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "visitor_channel");
                    int favoriteChannelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "favorite_channel");
                    int sharedChannelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_shared_channel");
                    LongSparseArray groupsBySession = new LongSparseArray();
                    while (cursor.moveToNext()) {
                        groupsBySession.put(cursor.getLong(channelSessionIdIndex), (Object) null);
                    }
                    // Rewinds so the building loop starts from the first row again. Without it
                    // that loop would add nothing.
                    cursor.moveToPosition(-1);
                    holder.fetchRelations(groupsBySession);
                    ArrayList channels = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        Integer id = idIndex != -1 && !cursor.isNull(idIndex) ? cursor.getInt(idIndex) : null;
                        long channelSessionId = channelSessionIdIndex == -1 ? 0L : cursor.getLong(channelSessionIdIndex);
                        String startDate = startDateIndex != -1 && !cursor.isNull(startDateIndex) ? cursor.getString(startDateIndex) : null;
                        String endDate = endDateIndex != -1 && !cursor.isNull(endDateIndex) ? cursor.getString(endDateIndex) : null;
                        long activeChannel = activeChannelIndex == -1 ? 0L : cursor.getLong(activeChannelIndex);
                        long multiLevel = multiChannelLevelIndex == -1 ? 0L : cursor.getLong(multiChannelLevelIndex);
                        int visitor = visitorChannelIndex == -1 ? 0 : cursor.getInt(visitorChannelIndex);
                        int favorite = favoriteChannelIndex == -1 ? 0 : cursor.getInt(favoriteChannelIndex);
                        int shared = sharedChannelIndex == -1 ? 0 : cursor.getInt(sharedChannelIndex);
                        VoipChannelEntity entity = new VoipChannelEntity(id, channelSessionId, startDate, endDate, activeChannel, multiLevel, visitor, favorite, shared);
                        LiteGroupChannel group = (LiteGroupChannel) groupsBySession.get(cursor.getLong(channelSessionIdIndex));
                        channels.add(new LiteVoipChannelApiHolder(entity, group));
                    }
                    // Marked successful only after the last row is added. If any step above
                    // throws, this line is skipped and endTransaction ends the transaction without
                    // committing.
                    database.setTransactionSuccessful();
                    return channels;
                } finally {
                    // Runs before the outer finally, so the cursor is always closed while the
                    // transaction is still open, both on success and on failure.
                    cursor.close();
                }
            } finally {
                // Paired with beginTransaction above. It runs after the return value has been
                // evaluated, so the list reaches the caller only after the transaction has ended.
                database.endTransaction();
            }
        } catch (Throwable thrown) {
            // Rethrows whatever was caught, unchanged, so callers see the original exception type
            // and stack trace rather than a wrapper.
            throw thrown;
        }
    }

    /**
     * Every case either returns its list or lets an exception out, so no case falls through into
     * the next.
     */
    @Override
    public final Object call() {
        try {
            // Mode map: 0, 1, 4, 5, 9 and the default read with relations inside a transaction.
            // Modes 2 and 8 read with relations but no transaction. Modes 3, 6 and 7 map each row
            // through mapRow with no transaction. For example, mode 12 or -1 lands on the default
            // branch.
            switch (this.mode) {
                // Mode 0 takes the same steps as readChannelsInTransaction. The cursor is closed
                // before endTransaction, and the transaction is marked successful only once the
                // last holder is in the list.
                case 0:
                    BugReportBinding holder0 = this.repository;
                    RoomDatabase database0 = (RoomDatabase) holder0.database;
                    database0.beginTransaction();
                    try {
                        Cursor cursor0 = DBUtil.query(database0, this.query, true);
                        try {
                            try {
                                int idIndex = CursorUtil.getColumnIndexOrThrow(cursor0, "_id");
                                int channelSessionIdIndex = CursorUtil.getColumnIndexOrThrow(cursor0, "channel_session_id");
                                int startDateIndex = CursorUtil.getColumnIndexOrThrow(cursor0, "last_activation_start_date");
                                int endDateIndex = CursorUtil.getColumnIndexOrThrow(cursor0, "last_activation_end_date");
                                int activeChannelIndex = CursorUtil.getColumnIndexOrThrow(cursor0, "active_channel");
                                int multiChannelLevelIndex = CursorUtil.getColumnIndexOrThrow(cursor0, "multi_channel_level");
                                int visitorChannelIndex = CursorUtil.getColumnIndexOrThrow(cursor0, "visitor_channel");
                                int favoriteChannelIndex = CursorUtil.getColumnIndexOrThrow(cursor0, "favorite_channel");
                                int sharedChannelIndex = CursorUtil.getColumnIndexOrThrow(cursor0, "is_shared_channel");
                                LongSparseArray groupsBySession = new LongSparseArray();
                                while (cursor0.moveToNext()) {
                                    // Repeated session ids overwrite the same key, so
                                    // fetchRelations sees each distinct id once, however many rows
                                    // share it.
                                    groupsBySession.put(cursor0.getLong(channelSessionIdIndex), (Object) null);
                                }
                                cursor0.moveToPosition(-1);
                                holder0.fetchRelations(groupsBySession);
                                ArrayList channels = new ArrayList(cursor0.getCount());
                                while (cursor0.moveToNext()) {
                                    Integer id = idIndex != -1 && !cursor0.isNull(idIndex) ? cursor0.getInt(idIndex) : null;
                                    long channelSessionId = channelSessionIdIndex == -1 ? 0L : cursor0.getLong(channelSessionIdIndex);
                                    String startDate = startDateIndex != -1 && !cursor0.isNull(startDateIndex) ? cursor0.getString(startDateIndex) : null;
                                    String endDate = endDateIndex != -1 && !cursor0.isNull(endDateIndex) ? cursor0.getString(endDateIndex) : null;
                                    long activeChannel = activeChannelIndex == -1 ? 0L : cursor0.getLong(activeChannelIndex);
                                    long multiLevel = multiChannelLevelIndex == -1 ? 0L : cursor0.getLong(multiChannelLevelIndex);
                                    int visitor = visitorChannelIndex == -1 ? 0 : cursor0.getInt(visitorChannelIndex);
                                    int favorite = favoriteChannelIndex == -1 ? 0 : cursor0.getInt(favoriteChannelIndex);
                                    int shared = sharedChannelIndex == -1 ? 0 : cursor0.getInt(sharedChannelIndex);
                                    VoipChannelEntity entity = new VoipChannelEntity(id, channelSessionId, startDate, endDate, activeChannel, multiLevel, visitor, favorite, shared);
                                    LiteGroupChannel group = (LiteGroupChannel) groupsBySession.get(cursor0.getLong(channelSessionIdIndex));
                                    channels.add(new LiteVoipChannelApiHolder(entity, group));
                                }
                                database0.setTransactionSuccessful();
                                return channels;
                            } finally {
                                cursor0.close();
                            }
                        } finally {
                            database0.endTransaction();
                        }
                    } catch (Throwable thrown) {
                        throw thrown;
                    }
                // Mode 1 takes the mode 0 steps in the same order, so the two give the same list
                // for the same query and database contents.
                case 1:
                    BugReportBinding holder1 = this.repository;
                    RoomDatabase database1 = (RoomDatabase) holder1.database;
                    database1.beginTransaction();
                    try {
                        Cursor cursor1 = DBUtil.query(database1, this.query, true);
                        try {
                            try {
                                int idIndex = CursorUtil.getColumnIndexOrThrow(cursor1, "_id");
                                int channelSessionIdIndex = CursorUtil.getColumnIndexOrThrow(cursor1, "channel_session_id");
                                int startDateIndex = CursorUtil.getColumnIndexOrThrow(cursor1, "last_activation_start_date");
                                int endDateIndex = CursorUtil.getColumnIndexOrThrow(cursor1, "last_activation_end_date");
                                int activeChannelIndex = CursorUtil.getColumnIndexOrThrow(cursor1, "active_channel");
                                int multiChannelLevelIndex = CursorUtil.getColumnIndexOrThrow(cursor1, "multi_channel_level");
                                int visitorChannelIndex = CursorUtil.getColumnIndexOrThrow(cursor1, "visitor_channel");
                                int favoriteChannelIndex = CursorUtil.getColumnIndexOrThrow(cursor1, "favorite_channel");
                                int sharedChannelIndex = CursorUtil.getColumnIndexOrThrow(cursor1, "is_shared_channel");
                                LongSparseArray groupsBySession = new LongSparseArray();
                                while (cursor1.moveToNext()) {
                                    groupsBySession.put(cursor1.getLong(channelSessionIdIndex), (Object) null);
                                }
                                cursor1.moveToPosition(-1);
                                holder1.fetchRelations(groupsBySession);
                                ArrayList channels = new ArrayList(cursor1.getCount());
                                while (cursor1.moveToNext()) {
                                    Integer id = idIndex != -1 && !cursor1.isNull(idIndex) ? cursor1.getInt(idIndex) : null;
                                    long channelSessionId = channelSessionIdIndex == -1 ? 0L : cursor1.getLong(channelSessionIdIndex);
                                    String startDate = startDateIndex != -1 && !cursor1.isNull(startDateIndex) ? cursor1.getString(startDateIndex) : null;
                                    String endDate = endDateIndex != -1 && !cursor1.isNull(endDateIndex) ? cursor1.getString(endDateIndex) : null;
                                    long activeChannel = activeChannelIndex == -1 ? 0L : cursor1.getLong(activeChannelIndex);
                                    long multiLevel = multiChannelLevelIndex == -1 ? 0L : cursor1.getLong(multiChannelLevelIndex);
                                    int visitor = visitorChannelIndex == -1 ? 0 : cursor1.getInt(visitorChannelIndex);
                                    int favorite = favoriteChannelIndex == -1 ? 0 : cursor1.getInt(favoriteChannelIndex);
                                    int shared = sharedChannelIndex == -1 ? 0 : cursor1.getInt(sharedChannelIndex);
                                    VoipChannelEntity entity = new VoipChannelEntity(id, channelSessionId, startDate, endDate, activeChannel, multiLevel, visitor, favorite, shared);
                                    LiteGroupChannel group = (LiteGroupChannel) groupsBySession.get(cursor1.getLong(channelSessionIdIndex));
                                    channels.add(new LiteVoipChannelApiHolder(entity, group));
                                }
                                database1.setTransactionSuccessful();
                                return channels;
                            } finally {
                                cursor1.close();
                            }
                        } finally {
                            database1.endTransaction();
                        }
                    } catch (Throwable thrown) {
                        throw thrown;
                    }
                // Mode 2 is the relation read without a transaction and matches readChannels. Keys
                // are collected, fetchRelations is called, and each row is paired with its group,
                // with only the cursor close in finally.
                case 2:
                    BugReportBinding holder2 = this.repository;
                    // No beginTransaction here, so there is no success flag to set and no
                    // transaction to end. A failure only closes the cursor.
                    Cursor cursor2 = DBUtil.query((RoomDatabase) holder2.database, this.query, true);
                    try {
                        int idIndex = CursorUtil.getColumnIndexOrThrow(cursor2, "_id");
                        int channelSessionIdIndex = CursorUtil.getColumnIndexOrThrow(cursor2, "channel_session_id");
                        int startDateIndex = CursorUtil.getColumnIndexOrThrow(cursor2, "last_activation_start_date");
                        int endDateIndex = CursorUtil.getColumnIndexOrThrow(cursor2, "last_activation_end_date");
                        int activeChannelIndex = CursorUtil.getColumnIndexOrThrow(cursor2, "active_channel");
                        int multiChannelLevelIndex = CursorUtil.getColumnIndexOrThrow(cursor2, "multi_channel_level");
                        int visitorChannelIndex = CursorUtil.getColumnIndexOrThrow(cursor2, "visitor_channel");
                        int favoriteChannelIndex = CursorUtil.getColumnIndexOrThrow(cursor2, "favorite_channel");
                        int sharedChannelIndex = CursorUtil.getColumnIndexOrThrow(cursor2, "is_shared_channel");
                        LongSparseArray groupsBySession = new LongSparseArray();
                        while (cursor2.moveToNext()) {
                            groupsBySession.put(cursor2.getLong(channelSessionIdIndex), (Object) null);
                        }
                        cursor2.moveToPosition(-1);
                        holder2.fetchRelations(groupsBySession);
                        ArrayList channels = new ArrayList(cursor2.getCount());
                        while (cursor2.moveToNext()) {
                            Integer id = idIndex != -1 && !cursor2.isNull(idIndex) ? cursor2.getInt(idIndex) : null;
                            long channelSessionId = channelSessionIdIndex == -1 ? 0L : cursor2.getLong(channelSessionIdIndex);
                            String startDate = startDateIndex != -1 && !cursor2.isNull(startDateIndex) ? cursor2.getString(startDateIndex) : null;
                            String endDate = endDateIndex != -1 && !cursor2.isNull(endDateIndex) ? cursor2.getString(endDateIndex) : null;
                            long activeChannel = activeChannelIndex == -1 ? 0L : cursor2.getLong(activeChannelIndex);
                            long multiLevel = multiChannelLevelIndex == -1 ? 0L : cursor2.getLong(multiChannelLevelIndex);
                            int visitor = visitorChannelIndex == -1 ? 0 : cursor2.getInt(visitorChannelIndex);
                            int favorite = favoriteChannelIndex == -1 ? 0 : cursor2.getInt(favoriteChannelIndex);
                            int shared = sharedChannelIndex == -1 ? 0 : cursor2.getInt(sharedChannelIndex);
                            VoipChannelEntity entity = new VoipChannelEntity(id, channelSessionId, startDate, endDate, activeChannel, multiLevel, visitor, favorite, shared);
                            LiteGroupChannel group = (LiteGroupChannel) groupsBySession.get(cursor2.getLong(channelSessionIdIndex));
                            channels.add(new LiteVoipChannelApiHolder(entity, group));
                        }
                        return channels;
                    } finally {
                        cursor2.close();
                    }
                // Mode 3 skips the column lookups and the relation step. It hands the cursor,
                // positioned on each row in turn, to BugReportBinding.mapRow and adds whatever
                // comes back to the list as is.
                case 3:
                    BugReportBinding holder3 = this.repository;
                    // Passes false as the third DBUtil.query argument, unlike the relation paths,
                    // and opens no transaction around the read.
                    Cursor cursor3 = DBUtil.query((RoomDatabase) holder3.database, this.query, false);
                    try {
                        ArrayList channels = new ArrayList(cursor3.getCount());
                        while (cursor3.moveToNext()) {
                            // mapRow is called once per row, with the cursor already on that row.
                            // Only the loop advances the cursor, so a move inside mapRow would
                            // make the loop skip or repeat rows.
                            channels.add(BugReportBinding.mapRow(holder3, cursor3));
                        }
                        return channels;
                    } finally {
                        cursor3.close();
                    }
                // Mode 4 follows the transactional relation steps of mode 0, including closing the
                // cursor before endTransaction.
                case 4:
                    BugReportBinding holder4 = this.repository;
                    RoomDatabase database4 = (RoomDatabase) holder4.database;
                    database4.beginTransaction();
                    try {
                        Cursor cursor4 = DBUtil.query(database4, this.query, true);
                        try {
                            try {
                                int idIndex = CursorUtil.getColumnIndexOrThrow(cursor4, "_id");
                                int channelSessionIdIndex = CursorUtil.getColumnIndexOrThrow(cursor4, "channel_session_id");
                                int startDateIndex = CursorUtil.getColumnIndexOrThrow(cursor4, "last_activation_start_date");
                                int endDateIndex = CursorUtil.getColumnIndexOrThrow(cursor4, "last_activation_end_date");
                                int activeChannelIndex = CursorUtil.getColumnIndexOrThrow(cursor4, "active_channel");
                                int multiChannelLevelIndex = CursorUtil.getColumnIndexOrThrow(cursor4, "multi_channel_level");
                                int visitorChannelIndex = CursorUtil.getColumnIndexOrThrow(cursor4, "visitor_channel");
                                int favoriteChannelIndex = CursorUtil.getColumnIndexOrThrow(cursor4, "favorite_channel");
                                int sharedChannelIndex = CursorUtil.getColumnIndexOrThrow(cursor4, "is_shared_channel");
                                LongSparseArray groupsBySession = new LongSparseArray();
                                while (cursor4.moveToNext()) {
                                    groupsBySession.put(cursor4.getLong(channelSessionIdIndex), (Object) null);
                                }
                                cursor4.moveToPosition(-1);
                                holder4.fetchRelations(groupsBySession);
                                ArrayList channels = new ArrayList(cursor4.getCount());
                                while (cursor4.moveToNext()) {
                                    Integer id = idIndex != -1 && !cursor4.isNull(idIndex) ? cursor4.getInt(idIndex) : null;
                                    long channelSessionId = channelSessionIdIndex == -1 ? 0L : cursor4.getLong(channelSessionIdIndex);
                                    String startDate = startDateIndex != -1 && !cursor4.isNull(startDateIndex) ? cursor4.getString(startDateIndex) : null;
                                    String endDate = endDateIndex != -1 && !cursor4.isNull(endDateIndex) ? cursor4.getString(endDateIndex) : null;
                                    long activeChannel = activeChannelIndex == -1 ? 0L : cursor4.getLong(activeChannelIndex);
                                    long multiLevel = multiChannelLevelIndex == -1 ? 0L : cursor4.getLong(multiChannelLevelIndex);
                                    int visitor = visitorChannelIndex == -1 ? 0 : cursor4.getInt(visitorChannelIndex);
                                    int favorite = favoriteChannelIndex == -1 ? 0 : cursor4.getInt(favoriteChannelIndex);
                                    int shared = sharedChannelIndex == -1 ? 0 : cursor4.getInt(sharedChannelIndex);
                                    VoipChannelEntity entity = new VoipChannelEntity(id, channelSessionId, startDate, endDate, activeChannel, multiLevel, visitor, favorite, shared);
                                    LiteGroupChannel group = (LiteGroupChannel) groupsBySession.get(cursor4.getLong(channelSessionIdIndex));
                                    channels.add(new LiteVoipChannelApiHolder(entity, group));
                                }
                                database4.setTransactionSuccessful();
                                return channels;
                            } finally {
                                cursor4.close();
                            }
                        } finally {
                            database4.endTransaction();
                        }
                    } catch (Throwable thrown) {
                        throw thrown;
                    }
                // Mode 5 is again the transactional relation read, in the same order:
                // beginTransaction, query, key collection, rewind, fetchRelations, list building,
                // setTransactionSuccessful, cursor close, endTransaction.
                case 5:
                    BugReportBinding holder5 = this.repository;
                    RoomDatabase database5 = (RoomDatabase) holder5.database;
                    database5.beginTransaction();
                    try {
                        Cursor cursor5 = DBUtil.query(database5, this.query, true);
                        try {
                            try {
                                int idIndex = CursorUtil.getColumnIndexOrThrow(cursor5, "_id");
                                int channelSessionIdIndex = CursorUtil.getColumnIndexOrThrow(cursor5, "channel_session_id");
                                int startDateIndex = CursorUtil.getColumnIndexOrThrow(cursor5, "last_activation_start_date");
                                int endDateIndex = CursorUtil.getColumnIndexOrThrow(cursor5, "last_activation_end_date");
                                int activeChannelIndex = CursorUtil.getColumnIndexOrThrow(cursor5, "active_channel");
                                int multiChannelLevelIndex = CursorUtil.getColumnIndexOrThrow(cursor5, "multi_channel_level");
                                int visitorChannelIndex = CursorUtil.getColumnIndexOrThrow(cursor5, "visitor_channel");
                                int favoriteChannelIndex = CursorUtil.getColumnIndexOrThrow(cursor5, "favorite_channel");
                                int sharedChannelIndex = CursorUtil.getColumnIndexOrThrow(cursor5, "is_shared_channel");
                                LongSparseArray groupsBySession = new LongSparseArray();
                                while (cursor5.moveToNext()) {
                                    groupsBySession.put(cursor5.getLong(channelSessionIdIndex), (Object) null);
                                }
                                cursor5.moveToPosition(-1);
                                holder5.fetchRelations(groupsBySession);
                                ArrayList channels = new ArrayList(cursor5.getCount());
                                while (cursor5.moveToNext()) {
                                    Integer id = idIndex != -1 && !cursor5.isNull(idIndex) ? cursor5.getInt(idIndex) : null;
                                    long channelSessionId = channelSessionIdIndex == -1 ? 0L : cursor5.getLong(channelSessionIdIndex);
                                    String startDate = startDateIndex != -1 && !cursor5.isNull(startDateIndex) ? cursor5.getString(startDateIndex) : null;
                                    String endDate = endDateIndex != -1 && !cursor5.isNull(endDateIndex) ? cursor5.getString(endDateIndex) : null;
                                    long activeChannel = activeChannelIndex == -1 ? 0L : cursor5.getLong(activeChannelIndex);
                                    long multiLevel = multiChannelLevelIndex == -1 ? 0L : cursor5.getLong(multiChannelLevelIndex);
                                    int visitor = visitorChannelIndex == -1 ? 0 : cursor5.getInt(visitorChannelIndex);
                                    int favorite = favoriteChannelIndex == -1 ? 0 : cursor5.getInt(favoriteChannelIndex);
                                    int shared = sharedChannelIndex == -1 ? 0 : cursor5.getInt(sharedChannelIndex);
                                    VoipChannelEntity entity = new VoipChannelEntity(id, channelSessionId, startDate, endDate, activeChannel, multiLevel, visitor, favorite, shared);
                                    LiteGroupChannel group = (LiteGroupChannel) groupsBySession.get(cursor5.getLong(channelSessionIdIndex));
                                    channels.add(new LiteVoipChannelApiHolder(entity, group));
                                }
                                database5.setTransactionSuccessful();
                                return channels;
                            } finally {
                                cursor5.close();
                            }
                        } finally {
                            database5.endTransaction();
                        }
                    } catch (Throwable thrown) {
                        throw thrown;
                    }
                // Mode 6 uses the same row-by-row mapRow loop as mode 3, with no transaction and
                // false as the third query argument.
                case 6:
                    BugReportBinding holder6 = this.repository;
                    Cursor cursor6 = DBUtil.query((RoomDatabase) holder6.database, this.query, false);
                    try {
                        ArrayList channels = new ArrayList(cursor6.getCount());
                        while (cursor6.moveToNext()) {
                            channels.add(BugReportBinding.mapRow(holder6, cursor6));
                        }
                        return channels;
                    } finally {
                        cursor6.close();
                    }
                // Mode 7 runs the same mapRow loop as modes 3 and 6, so all three give the same
                // list for the same query.
                case 7:
                    BugReportBinding holder7 = this.repository;
                    Cursor cursor7 = DBUtil.query((RoomDatabase) holder7.database, this.query, false);
                    try {
                        ArrayList channels = new ArrayList(cursor7.getCount());
                        while (cursor7.moveToNext()) {
                            channels.add(BugReportBinding.mapRow(holder7, cursor7));
                        }
                        return channels;
                    } finally {
                        cursor7.close();
                    }
                // Modes 8 and 9 hand off to the private helpers, giving the same results as modes
                // 2 and 0 respectively.
                case 8:
                    return readChannels();
                case 9:
                    return readChannelsInTransaction();
                // Reached by any mode not listed above, negatives included. It runs the
                // transactional relation read.
                default:
                    BugReportBinding holder = this.repository;
                    RoomDatabase database = (RoomDatabase) holder.database;
                    database.beginTransaction();
                    try {
                        Cursor cursor = DBUtil.query(database, this.query, true);
                        try {
                            try {
                                int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
                                int channelSessionIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "channel_session_id");
                                int startDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "last_activation_start_date");
                                int endDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "last_activation_end_date");
                                int activeChannelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "active_channel");
                                int multiChannelLevelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "multi_channel_level");
                                int visitorChannelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "visitor_channel");
                                int favoriteChannelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "favorite_channel");
                                int sharedChannelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_shared_channel");
                                LongSparseArray groupsBySession = new LongSparseArray();
                                while (cursor.moveToNext()) {
                                    groupsBySession.put(cursor.getLong(channelSessionIdIndex), (Object) null);
                                }
                                cursor.moveToPosition(-1);
                                // Called inside the transaction, after all keys are collected and
                                // before any holder is built, so each group lookup below sees what
                                // fetchRelations stored.
                                holder.fetchRelations(groupsBySession);
                                ArrayList channels = new ArrayList(cursor.getCount());
                                while (cursor.moveToNext()) {
                                    Integer id = idIndex != -1 && !cursor.isNull(idIndex) ? cursor.getInt(idIndex) : null;
                                    long channelSessionId = channelSessionIdIndex == -1 ? 0L : cursor.getLong(channelSessionIdIndex);
                                    String startDate = startDateIndex != -1 && !cursor.isNull(startDateIndex) ? cursor.getString(startDateIndex) : null;
                                    String endDate = endDateIndex != -1 && !cursor.isNull(endDateIndex) ? cursor.getString(endDateIndex) : null;
                                    long activeChannel = activeChannelIndex == -1 ? 0L : cursor.getLong(activeChannelIndex);
                                    long multiLevel = multiChannelLevelIndex == -1 ? 0L : cursor.getLong(multiChannelLevelIndex);
                                    int visitor = visitorChannelIndex == -1 ? 0 : cursor.getInt(visitorChannelIndex);
                                    int favorite = favoriteChannelIndex == -1 ? 0 : cursor.getInt(favoriteChannelIndex);
                                    int shared = sharedChannelIndex == -1 ? 0 : cursor.getInt(sharedChannelIndex);
                                    VoipChannelEntity entity = new VoipChannelEntity(id, channelSessionId, startDate, endDate, activeChannel, multiLevel, visitor, favorite, shared);
                                    LiteGroupChannel group = (LiteGroupChannel) groupsBySession.get(cursor.getLong(channelSessionIdIndex));
                                    channels.add(new LiteVoipChannelApiHolder(entity, group));
                                }
                                database.setTransactionSuccessful();
                                return channels;
                            } finally {
                                cursor.close();
                            }
                        } finally {
                            // As in the other transactional branches, this ends the transaction on
                            // both success and failure. It commits only if
                            // setTransactionSuccessful was reached.
                            database.endTransaction();
                        }
                    } catch (Throwable thrown) {
                        throw thrown;
                    }
            }
        } catch (Throwable thrown) {
            // This outer catch also rethrows unchanged. Together with the inner catches, no
            // exception in call() is swallowed or converted into another type.
            throw thrown;
        }
    }
}
