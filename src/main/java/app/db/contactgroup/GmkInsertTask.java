/*
 * Binds one set of gmk values to a statement borrowed from the owner DAO's statement pool, runs it
 * inside a transaction and returns the Integer from executeUpdate. Parameters are bound in a fixed
 * order: contactGroupId at 1, the five strings at 2 to 6 and id at 7. That order must match the
 * SQL the pool compiles. The statement goes back to the pool in the outer finally, whether the
 * update succeeds or throws.
 */
package app.db.contactgroup;

import persistence.Database;

import sqlite.SqlStatement;

import app.db.insert.SqlStatements;

import java.util.concurrent.Callable;

public final class
GmkInsertTask implements
        Callable {
    public final GmkDao owner;
    public final long contactGroupId;
    public final String imessage;
    public final String value;
    public final String gmkId;
    public final String rand;
    public final String csbId;
    /**
     * Bound last, at index 7, after being widened to long.
     */
    public final int id;

    public GmkInsertTask(
            GmkDao gmk,
            long contactGroupId,
            String imessage,
            String value,
            String gmkId,
            String rand,
            String csbId,
            int id
    ) {
        super();
        this.owner = gmk;
        this.contactGroupId = contactGroupId;
        this.imessage = imessage;
        this.value = value;
        this.gmkId = gmkId;
        this.rand = rand;
        this.csbId = csbId;
        this.id = id;
    }

    @Override
    public final Object call() {
        SqlStatements statements = (SqlStatements) this.owner.statements;
        // Released in the outer finally once the update has run or thrown.
        SqlStatement statement = statements.acquire();
        Database database = (Database) this.owner.database;
        statement.bindLong(1, this.contactGroupId);
        // Null strings are bound with bindNull, so each of indexes 2 to 6 is set on every call.
        if (this.imessage == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, this.imessage);
        }
        if (this.value == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, this.value);
        }
        if (this.gmkId == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, this.gmkId);
        }
        if (this.rand == null) {
            statement.bindNull(5);
        } else {
            statement.bindString(5, this.rand);
        }
        if (this.csbId == null) {
            statement.bindNull(6);
        } else {
            statement.bindString(6, this.csbId);
        }
        statement.bindLong(7, (long) this.id);
        try {
            // beginTransaction sits inside the outer try so that a failure to begin still releases
            // the statement; setTransactionSuccessful runs only after executeUpdate returns.
            database.beginTransaction();
            try {
                Integer result = statement.executeUpdate();
                database.setTransactionSuccessful();
                return result;
            } finally {
                database.closeTransaction();
            }
        } finally {
            statements.release(statement);
        }


    }
}
