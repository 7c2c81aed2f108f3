package com.dormeren.smartms.lib.core.api.messaging;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteDatabase;

import database.QueryBuilder;

/**
 * Runs a query of a QueryBuilder with the given ORDER BY clause (which may end with a LIMIT whose
 * values are the last selection arguments).
 */
public final class OrderedQueryRunner {
    private OrderedQueryRunner() {
    }

    public static Cursor query(QueryBuilder builder, String orderBy, SupportSQLiteDatabase database) {
        builder.orderBy = orderBy;
        return database.query(builder.build());
    }
}
