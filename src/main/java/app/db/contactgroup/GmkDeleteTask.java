/*
 * Runs one of two write operations on the owner DAO's database inside a transaction, chosen by
 * queryKind. Kind 0 deletes the gmk rows whose contact_group_id is in the given list and returns
 * the affected-row count as an Integer. Every other kind hands the list to the DAO's insert
 * adapter and returns its InsertResult.
 */
package app.db.contactgroup;

import persistence.Database;

import sqlite.SqlStatement;

import helpers.ActivityHelper;

import text.StringFormatter;

import results.InsertResult;

import app.db.insert.MultiTableInsertAdapter;

import java.util.List;
import java.util.concurrent.Callable;

public final class
GmkDeleteTask implements
        Callable {
    public final int queryKind;
    public final GmkDao owner;
    /**
     * For kind 0, each element must be a Long or null, because it is cast to Long when bound; for
     * other kinds the list goes to insertAll as it is.
     */
    public final List ids;
    public GmkDeleteTask(GmkDao owner, List ids, int queryKind) {
        this.queryKind = queryKind;
        this.owner = owner;
        this.ids = ids;
    }

    @Override
    public final Object call() {
        switch (queryKind) {
            case 0: {
                Object result;
                List list = this.ids;
                StringBuilder sb = StringFormatter.newBuilder("DELETE from gmk where contact_group_id IN (");
                // One placeholder per element keeps binds aligned: with ids [4, 9] the statement
                // gets two placeholders, bound at indexes 1 and 2.
                ActivityHelper.appendPlaceholders(list.size(), sb);
                sb.append(")");
                String sql = sb.toString();
                SqlStatement statement = ((Database) owner.database).compileStatement(sql);
                // SQLite bind indexes start at 1.
                int index = 1;
                for (Object cugId : list) {
                    if (cugId == null) {
                        statement.bindNull(index);
                    } else {
                        statement.bindLong(index, (long) (Long) cugId);
                    }
                    index += 1;
                }
                Database database = (Database) owner.database;
                // The statement is compiled and bound before the transaction begins, so only the
                // execution is inside it; a throw from executeUpdate skips
                // setTransactionSuccessful.
                database.beginTransaction();
                try {
                    result = Integer.valueOf(statement.executeUpdate());
                    database.setTransactionSuccessful();
                    return result;
                } finally {
                    database.endTransaction();
                }
            }
            default: {
                GmkDao dao = owner;
                Database database = (Database) dao.database;
                database.beginTransaction();
                InsertResult insertResult;
                try {
                    // insertAll receives the same ids list; a throw skips setTransactionSuccessful
                    // but still reaches closeTransaction.
                    insertResult = ((MultiTableInsertAdapter) dao.insertAdapter).insertAll(this.ids);
                    database.setTransactionSuccessful();
                } finally {
                    database.closeTransaction();
                }
                return insertResult;
            }

        }
    }
}
