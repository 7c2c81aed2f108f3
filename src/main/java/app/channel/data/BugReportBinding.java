/*
 * Works both as an Android view binding and as a Room data-access object for voip channels, and
 * the constructor decides what the shared fields hold. The database methods cast root to
 * RoomDatabase, so they need an instance built with the database constructor. Reads turn cursor
 * rows into VoipChannel or ContactGroup values. updateChannel writes through the adapter in
 * firstChild inside a transaction.
 */
package app.channel.data;

import storage.SqlQuery;
import androidx.room.RoomDatabase;

import statements.SharedStatement;

import androidx.room.util.CursorUtil;

import entities.ContactGroup;
import entities.VoipChannel;

import queries.QueryFactory;

import android.database.Cursor;
import android.os.CancellationSignal;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.collection.h_2;
import androidx.constraintlayout.widget.ConstraintLayout;

import callbacks.DaoFunction;
import common.InsertAdapter;
import common.UpdateAdapter;
import kotlin.coroutines.Continuation;
import dbcoroutines.SuspendingQueries;
import dbutil.DbQueries;
import relations.RelationFetcher;
import sqlite.RawQuery;
import sqlutil.KeyBinder;
import androidx.viewbinding.ViewBinding;

import java.util.TreeMap;

import text.StringBuilders;

/**
 * Serves both as a view binding and, through the database constructor, as the voip channel DAO;
 * the fields hold views or database helpers depending on the constructor used.
 */
public final class BugReportBinding implements ViewBinding {

    /**
     * Picks the root's cast in getRoot: 1 means ConstraintLayout and any other value means
     * LinearLayout. The database constructor sets 0.
     */
    public final int kind;

    public final Object root;

    /**
     * In database mode this holds the UpdateAdapter built with code 26, which updateChannel writes
     * through.
     */
    public final Object firstChild;

    /**
     * In database mode the second to seventh children hold SharedStatement helpers built with
     * codes 16 to 21, in that order.
     */
    public final Object secondChild;

    public final Object thirdChild;

    public final Object fourthChild;

    public final Object fifthChild;

    public final Object sixthChild;

    public final Object seventhChild;

    public BugReportBinding(ViewGroup root, View firstChild, View secondChild, View thirdChild, View fourthChild, ImageView fifthChild, View sixthChild, View seventhChild, int kind) {
        this.kind = kind;
        this.root = root;
        this.firstChild = firstChild;
        this.secondChild = secondChild;
        this.thirdChild = thirdChild;
        this.fourthChild = fourthChild;
        this.fifthChild = fifthChild;
        this.sixthChild = sixthChild;
        this.seventhChild = seventhChild;
    }

    @Override
    public final View getRoot() {
        switch (this.kind) {
            case 1:
                return (ConstraintLayout) this.root;
            default:
                return (LinearLayout) this.root;
        }
    }

    public BugReportBinding(RoomDatabase database) {
        this.kind = 0;
        this.root = database;
        new InsertAdapter(database, 27);
        this.firstChild = new UpdateAdapter(database, 26);
        new SharedStatement(database, 15);
        this.secondChild = new SharedStatement(database, 16);
        this.thirdChild = new SharedStatement(database, 17);
        this.fourthChild = new SharedStatement(database, 18);
        this.fifthChild = new SharedStatement(database, 19);
        this.sixthChild = new SharedStatement(database, 20);
        this.seventhChild = new SharedStatement(database, 21);
    }

    /**
     * Each column is found by name, so the cursor may hold any subset of columns in any order. A
     * missing column gives null for the id and both dates, and 0 for every number. The id and
     * dates are also null on SQL NULL. A cursor with only _id and channel_session_id yields those
     * two values, null dates and zeros elsewhere.
     */
    public static VoipChannel channelFromCursor(BugReportBinding binding, Cursor cursor) {
        int idColumn = CursorUtil.getColumnIndex(cursor, "_id");
        int sessionIdColumn = CursorUtil.getColumnIndex(cursor, "channel_session_id");
        int startDateColumn = CursorUtil.getColumnIndex(cursor, "last_activation_start_date");
        int endDateColumn = CursorUtil.getColumnIndex(cursor, "last_activation_end_date");
        int activeColumn = CursorUtil.getColumnIndex(cursor, "active_channel");
        int levelColumn = CursorUtil.getColumnIndex(cursor, "multi_channel_level");
        int visitorColumn = CursorUtil.getColumnIndex(cursor, "visitor_channel");
        int favoriteColumn = CursorUtil.getColumnIndex(cursor, "favorite_channel");
        int sharedColumn = CursorUtil.getColumnIndex(cursor, "is_shared_channel");
        return new VoipChannel((idColumn == -1 || cursor.isNull(idColumn)) ? null : Integer.valueOf(cursor.getInt(idColumn)), sessionIdColumn == -1 ? 0L : cursor.getLong(sessionIdColumn), (startDateColumn == -1 || cursor.isNull(startDateColumn)) ? null : cursor.getString(startDateColumn), (endDateColumn == -1 || cursor.isNull(endDateColumn)) ? null : cursor.getString(endDateColumn), activeColumn == -1 ? 0L : cursor.getLong(activeColumn), levelColumn == -1 ? 0L : cursor.getLong(levelColumn), visitorColumn == -1 ? 0 : cursor.getInt(visitorColumn), favoriteColumn == -1 ? 0 : cursor.getInt(favoriteColumn), sharedColumn == -1 ? 0 : cursor.getInt(sharedColumn));
    }

    /**
     * groups maps contact group ids to values. Every id found in the contacts table gets its value
     * replaced by a freshly read ContactGroup, and ids with no row are left alone. An empty map
     * returns without touching the database.
     */
    public void fetchContactGroups(h_2 groups) {
        if (groups.isEmpty()) {
            return;
        }
        // Above 999 keys the work goes to RelationFetcher in batches, which keeps each query
        // within SQLite's traditional limit of 999 bound parameters.
        if (groups.size() > 999) {
            RelationFetcher.fetchInBatches(groups, false, new DaoFunction(this, 21));
            return;
        }
        StringBuilder sql = StringBuilders.create("SELECT `contact_group_id`,`contact_group_name`,`external_link_channel`,`group_auto_connection`,`group_deny_transmission`,`radio_channel_name`,`radio_channel_identifier` FROM `contacts` WHERE `contact_group_id` IN (");
        // The returned count sizes the pooled statement acquired next, so it has to match the
        // number of keys bound below.
        int argCount = KeyBinder.appendPlaceholders(groups, sql, ")");
        String query = sql.toString();
        TreeMap queryPool = SqlQuery.queryPool;
        SqlQuery statement = QueryFactory.acquire(argCount, query);
        // SQLite bind positions start at 1, and each bindKey call returns the position for the
        // next key.
        int argIndex = 1;
        for (int i = 0; i < groups.size(); i++) {
            argIndex = KeyBinder.bindKey(groups, i, statement, argIndex, argIndex, 1);
        }
        Cursor cursor = DbQueries.query((RoomDatabase) this.root, statement, false);
        try {
            int keyColumn = CursorUtil.getColumnIndex(cursor, "contact_group_id");
            // Without the key column no row can be matched, so the map stays as it was.
            if (keyColumn == -1) {
                return;
            }
            while (cursor.moveToNext()) {
                // Rows whose key is null, or is not among the requested ids, are skipped.
                Long key = cursor.isNull(keyColumn) ? null : Long.valueOf(cursor.getLong(keyColumn));
                if (key != null && groups.containsKey(key)) {
                    // Values are read by position 0 to 6, following the SELECT column order.
                    // Changing that list means changing these indices.
                    Long id = cursor.isNull(0) ? null : Long.valueOf(cursor.getLong(0));
                    String name = cursor.isNull(1) ? null : cursor.getString(1);
                    long externalLinkChannel = cursor.getLong(2);
                    long autoConnection = cursor.getLong(3);
                    long denyTransmission = cursor.getLong(4);
                    String radioChannelName = cursor.isNull(5) ? null : cursor.getString(5);
                    String radioChannelIdentifier = cursor.isNull(6) ? null : cursor.getString(6);
                    ContactGroup group = new ContactGroup();
                    group.id = id;
                    group.name = name;
                    group.externalLinkChannel = externalLinkChannel;
                    group.autoConnection = autoConnection;
                    group.denyTransmission = denyTransmission;
                    group.radioChannelName = radioChannelName;
                    group.radioChannelIdentifier = radioChannelIdentifier;
                    groups.put(key, group);
                }
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns the given session id when a voip_channel row holds it and null otherwise, so it acts
     * as an existence check that must run off the main thread.
     */
    public Long findChannelSessionId(long sessionId) {
        TreeMap queryPool = SqlQuery.queryPool;
        SqlQuery statement = QueryFactory.acquire(1, "SELECT channel_session_id FROM voip_channel WHERE channel_session_id =?");
        statement.bindLong(1, sessionId);
        RoomDatabase database = (RoomDatabase) this.root;
        database.assertNotMainThread();
        Cursor cursor = DbQueries.query(database, statement, false);
        try {
            return (cursor.moveToFirst() && !cursor.isNull(0)) ? Long.valueOf(cursor.getLong(0)) : null;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    /**
     * Runs the query through a ChannelQueryCallable of kind 2 with a fresh CancellationSignal,
     * passing the caller's continuation so the database work can suspend.
     */
    public Object rawQuery(RawQuery query, Continuation continuation) {
        CancellationSignal cancellationSignal = new CancellationSignal();
        ChannelQueryCallable callable = new ChannelQueryCallable(this, query, 2);
        return SuspendingQueries.execute((RoomDatabase) this.root, false, cancellationSignal, callable, continuation);
    }

    /**
     * Returns the count the UpdateAdapter reports. The transaction is marked successful only if
     * handle returns, so an exception leaves endTransaction to roll the change back. It must run
     * off the main thread.
     */
    public int updateChannel(VoipChannel channel) {
        RoomDatabase database = (RoomDatabase) this.root;
        database.assertNotMainThread();
        database.beginTransaction();
        try {
            int updated = ((UpdateAdapter) this.firstChild).handle(channel);
            database.setTransactionSuccessful();
            return updated;
        } finally {
            database.endTransaction();
        }
    }
}
