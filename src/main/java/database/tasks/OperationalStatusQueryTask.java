/*
 * Reads the rows of a prepared query from the Room database into OperationalStatusEntity objects.
 * The kind given at construction picks the result shape: 0 returns the entity built from the first
 * row, or null when there is none; 1, 2 and any other value walk every row and return an
 * ArrayList, empty when nothing matched. Each branch opens a cursor through O7.c_2.t on the
 * repository's database, finds the eight column positions by name, and maps each row to the same
 * eight constructor arguments. Each branch then cleans up in a finally block.
 */
package database.tasks;

import C1.E_2;
import androidx.room.RoomDatabase;

import Nl.g_2;

import android.database.Cursor;

import app.data.entity.OperationalStatusEntity;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Raw Callable, so callers get Object back and must cast it to OperationalStatusEntity or
 * ArrayList according to kind.
 */
public final class OperationalStatusQueryTask implements Callable {
    /**
     * 0 selects the single-row read; every other value, including negatives, selects a list read.
     */
    public final int kind;
    public final OperationalStatusStore repository;
    /**
     * Prepared query whose h method is called after its cursor closes, on every path through call.
     */
    public final E_2 query;

    public OperationalStatusQueryTask(OperationalStatusStore repository, E_2 query, int kind) {
        this.kind = kind;
        this.repository = repository;
        this.query = query;
    }

    @Override
    public final Object call() {
        // Each case returns from its own try block, so there is no fall-through; values other than
        // 0, 1 and 2 skip the switch and reach the list read after it.
        switch(this.kind) {
            case 0 :
                // The repository's database field must hold a RoomDatabase, or this cast throws
                // ClassCastException.
                RoomDatabase roomDB = (RoomDatabase)this.repository.database;
                final E_2 statement = this.query;
                // The cursor opened here belongs to this branch and is closed in its finally block
                // before h is called on the query.
                final Cursor cursor = O7.c_2.t(roomDB, statement, false);
                try {
                    // Positions are looked up by column name once, before any row is read, and
                    // used as cursor column indices below; the local serverId holds the position
                    // of _id and stwId the position of server_id.
                    int serverId = g_2.x(cursor, "_id");
                    int stwId = g_2.x(cursor, "server_id");
                    int code = g_2.x(cursor, "code");
                    int label = g_2.x(cursor, "Label");
                    int desc = g_2.x(cursor, "description");
                    int color = g_2.x(cursor, "color");
                    int defFilter = g_2.x(cursor, "default_filter");
                    int allowed = g_2.x(cursor, "allowed");
                    OperationalStatusEntity status;
                    // Only the first row is read; any further rows in the cursor are ignored.
                    if (cursor.moveToFirst()) {
                        Integer num;
                        // _id may be SQL NULL, so it maps to a null Integer; otherwise the stored
                        // int is boxed.
                        if (cursor.isNull(serverId)) {
                            num = null;
                        } else {
                            num = Integer.valueOf(cursor.getInt(serverId));
                        }
                        // server_id is read with getLong without a null check and becomes the
                        // entity's second, primitive long argument.
                        long id = cursor.getLong(stwId);
                        String codeStr;
                        if (cursor.isNull(code)) {
                            codeStr = null;
                        } else {
                            codeStr = cursor.getString(code);
                        }
                        String labelStr;
                        if (cursor.isNull(label)) {
                            labelStr = null;
                        } else {
                            labelStr = cursor.getString(label);
                        }
                        String descStr;
                        if (cursor.isNull(desc)) {
                            descStr = null;
                        } else {
                            descStr = cursor.getString(desc);
                        }
                        String colorStr;
                        if (cursor.isNull(color)) {
                            colorStr = null;
                        } else {
                            colorStr = cursor.getString(color);
                        }
                        // default_filter is the only nullable numeric column besides _id and maps
                        // to a nullable Long.
                        Long filter;
                        if (cursor.isNull(defFilter)) {
                            filter = null;
                        } else {
                            filter = cursor.getLong(defFilter);
                        }
                        // allowed is read as a plain int with no null check and passed as the last
                        // constructor argument.
                        int _allowed = cursor.getInt(allowed);
                        // Worked row: _id NULL, server_id 42, code A, Label Active, description
                        // NULL, color green, default_filter NULL, allowed 1 gives
                        // OperationalStatusEntity(null, 42, A, Active, null, green, null, 1).
                        status = new OperationalStatusEntity(num, id, codeStr, labelStr, descStr, colorStr, filter, _allowed);
                    } else {
                        // An empty result yields null, so callers of kind 0 must check for null.
                        status = null;
                    }
                    return status;
                } finally {
                    // The cursor is closed before h is called on the query; both run even if
                    // reading a column throws.
                    cursor.close();
                    statement.h();
                }
            // List read: the same column mapping as kind 0, but every row becomes an entity, in
            // cursor order.
            case 1 :
                RoomDatabase roomDB1 = (RoomDatabase)this.repository.database;
                final E_2 st1 = this.query;
                final Cursor cursor1 = O7.c_2.t(roomDB1, st1, false);
                try {
                    int serverId = g_2.x(cursor1, "_id");
                    int stwId = g_2.x(cursor1, "server_id");
                    int code = g_2.x(cursor1, "code");
                    int label = g_2.x(cursor1, "Label");
                    int desc = g_2.x(cursor1, "description");
                    int color = g_2.x(cursor1, "color");
                    int defFilter = g_2.x(cursor1, "default_filter");
                    int allowed = g_2.x(cursor1, "allowed");
                    // Capacity is set to the cursor's row count so the list does not grow while
                    // rows are added.
                    ArrayList<OperationalStatusEntity> statuses = new ArrayList<>(cursor1.getCount());
                    // moveToNext starts before the first row, so this loop visits each row once
                    // and an empty cursor leaves the list empty.
                    while (cursor1.moveToNext()) {
                        Integer num;
                        if (cursor1.isNull(serverId)) {
                            num = null;
                        } else {
                            num = cursor1.getInt(serverId);
                        }
                        long id = cursor1.getLong(stwId);
                        String codeStr;
                        if (cursor1.isNull(code)) {
                            codeStr = null;
                        } else {
                            codeStr = cursor1.getString(code);
                        }
                        String labelStr;
                        if (cursor1.isNull(label)) {
                            labelStr = null;
                        } else {
                            labelStr = cursor1.getString(label);
                        }
                        String descStr;
                        if (cursor1.isNull(desc)) {
                            descStr = null;
                        } else {
                            descStr = cursor1.getString(desc);
                        }
                        String colorStr;
                        if (cursor1.isNull(color)) {
                            colorStr = null;
                        } else {
                            colorStr = cursor1.getString(color);
                        }
                        Long filter;
                        if (cursor1.isNull(defFilter)) {
                            filter = null;
                        } else {
                            filter = cursor1.getLong(defFilter);
                        }
                        int _allowed = cursor1.getInt(allowed);
                        statuses.add(new OperationalStatusEntity(num, id, codeStr, labelStr, descStr, colorStr, filter, _allowed));
                    }
                    // The returned list may be empty but is never null.
                    return statuses;
                } finally {
                    cursor1.close();
                    st1.h();
                }
            // Same mapping and list result as kind 1; only local variable names differ.
            case 2 :
                RoomDatabase roomDB2 = (RoomDatabase)this.repository.database;
                final E_2 st2 = this.query;
                final Cursor cursor2 = O7.c_2.t(roomDB2, st2, false);
                try {
                    int serverId = g_2.x(cursor2, "_id");
                    int id_ = g_2.x(cursor2, "server_id");
                    int code = g_2.x(cursor2, "code");
                    int label = g_2.x(cursor2, "Label");
                    int desc = g_2.x(cursor2, "description");
                    int color = g_2.x(cursor2, "color");
                    int defFilter = g_2.x(cursor2, "default_filter");
                    int allowed = g_2.x(cursor2, "allowed");
                    ArrayList<OperationalStatusEntity> statuses = new ArrayList<>(cursor2.getCount());
                    while (cursor2.moveToNext()) {
                        Integer num;
                        if (cursor2.isNull(serverId)) {
                            num = null;
                        } else {
                            num = cursor2.getInt(serverId);
                        }
                        long id = cursor2.getLong(id_);
                        String code_;
                        if (cursor2.isNull(code)) {
                            code_ = null;
                        } else {
                            code_ = cursor2.getString(code);
                        }
                        String label_;
                        if (cursor2.isNull(label)) {
                            label_ = null;
                        } else {
                            label_ = cursor2.getString(label);
                        }
                        String desc_;
                        if (cursor2.isNull(desc)) {
                            desc_ = null;
                        } else {
                            desc_ = cursor2.getString(desc);
                        }
                        String color_;
                        if (cursor2.isNull(color)) {
                            color_ = null;
                        } else {
                            color_ = cursor2.getString(color);
                        }
                        Long defFilter_;
                        if (cursor2.isNull(defFilter)) {
                            defFilter_ = null;
                        } else {
                            defFilter_ = cursor2.getLong(defFilter);
                        }
                        int allowedTmp = cursor2.getInt(allowed);
                        statuses.add(new OperationalStatusEntity(num, id, code_, label_, desc_, color_, defFilter_, allowedTmp));
                    }
                    return statuses;
                } finally {
                    cursor2.close();
                    st2.h();
                }
        }

        // Reached for any kind other than 0, 1 or 2, and builds the same list as kinds 1 and 2.
        RoomDatabase roomDB3 = (RoomDatabase)this.repository.database;
        final E_2 st3 = this.query;
        final Cursor cursor3 = O7.c_2.t(roomDB3, st3, false);
        try {
            // Here the locals match the columns: id holds the position of _id and serverId that of
            // server_id.
            int id = g_2.x(cursor3, "_id");
            int serverId = g_2.x(cursor3, "server_id");
            int code = g_2.x(cursor3, "code");
            int label = g_2.x(cursor3, "Label");
            int desc = g_2.x(cursor3, "description");
            int color = g_2.x(cursor3, "color");
            int defFilter = g_2.x(cursor3, "default_filter");
            int allowed = g_2.x(cursor3, "allowed");
            ArrayList<OperationalStatusEntity> statuses = new ArrayList<>(cursor3.getCount());
            while (cursor3.moveToNext()) {
                Integer idInt;
                if (cursor3.isNull(id)) {
                    idInt = null;
                } else {
                    idInt = cursor3.getInt(id);
                }
                long serverId_ = cursor3.getLong(serverId);
                String code_;
                if (cursor3.isNull(code)) {
                    code_ = null;
                } else {
                    code_ = cursor3.getString(code);
                }
                String label_;
                if (cursor3.isNull(label)) {
                    label_ = null;
                } else {
                    label_ = cursor3.getString(label);
                }
                String desc_;
                if (cursor3.isNull(desc)) {
                    desc_ = null;
                } else {
                    desc_ = cursor3.getString(desc);
                }
                String color_;
                if (cursor3.isNull(color)) {
                    color_ = null;
                } else {
                    color_ = cursor3.getString(color);
                }
                Long defFilter_;
                if (cursor3.isNull(defFilter)) {
                    defFilter_ = null;
                } else {
                    defFilter_ = cursor3.getLong(defFilter);
                }
                int allowedTmp = cursor3.getInt(allowed);
                // Arguments follow the same order as the other branches: nullable _id, then
                // server_id, then the four nullable strings, the nullable Long, then allowed.
                statuses.add(new OperationalStatusEntity(idInt, serverId_, code_, label_, desc_, color_, defFilter_, allowedTmp));
            }
            return statuses;
        } finally {
            // Cleanup order matches the other branches: cursor first, then h on the query.
            cursor3.close();
            st3.h();
        }
    }
}
