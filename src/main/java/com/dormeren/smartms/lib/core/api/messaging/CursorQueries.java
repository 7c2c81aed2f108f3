/*
 * Orders a builder's query by the given clause and runs it, returning the cursor.
 */
package com.dormeren.smartms.lib.core.api.messaging;

import database.QueryBuilder;
import androidx.sqlite.db.SupportSQLiteDatabase;

import android.database.Cursor;

public abstract class CursorQueries {

    public static Cursor queryCursor(QueryBuilder queryBuilder, String query, SupportSQLiteDatabase database) {
        // The builder keeps this ordering afterwards.
        queryBuilder.orderBy = query;
        return database.query(queryBuilder.build());
    }
}
