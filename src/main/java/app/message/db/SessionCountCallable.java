/*
 * Runs one of two pooled Room statements held by the owning ConversationDao, with firstId and
 * secondId bound to parameters 1 and 2, inside a transaction. It returns the number of rows
 * changed. Mode 0 uses countStatements, and any other mode uses updateStatements.
 */
package app.message.db;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.SharedSQLiteStatement;
import androidx.room.RoomDatabase;



import java.util.concurrent.Callable;

public final class SessionCountCallable implements Callable<Integer> {
  public final int mode;
  public final int firstId;
  public final int secondId;
  public final ConversationDao owner;

  /**
   * The last argument becomes the mode, so 0 selects countStatements and any other value selects
   * updateStatements.
   */
  public SessionCountCallable(ConversationDao owner, int firstId, int secondId, int i2) {
    this.mode = i2;
    this.owner = owner;
    this.firstId = firstId;
    this.secondId = secondId;
  }

  @Override
  public final Integer call() {
    int i = this.mode;
    if (i == 0) {
      SharedSQLiteStatement pool = (SqlStatement) this.owner.countStatements;
      RoomDatabase roomDatabase = (RoomDatabase) this.owner.database;
      // The statement comes from a shared pool. Releasing it in the outer finally returns it to
      // the pool even when the transaction throws.
      SupportSQLiteStatement statement = pool.acquire();
      statement.bindLong(1, this.firstId);
      statement.bindLong(2, this.secondId);
      Integer updatedCount;
      try {
        roomDatabase.beginTransaction();
        try {
          updatedCount = statement.executeUpdateDelete();
          // If executeUpdateDelete throws, this line is skipped, so endTransaction rolls the
          // change back.
          roomDatabase.setTransactionSuccessful();
        } finally {
          roomDatabase.endTransaction();
        }
      } finally {
        pool.release(statement);
      }
      return updatedCount;
    }
    SharedSQLiteStatement pool = (SqlStatement) this.owner.updateStatements;
    RoomDatabase roomDatabase2 = (RoomDatabase) this.owner.database;
    SupportSQLiteStatement statement = pool.acquire();
    statement.bindLong(1, this.firstId);
    statement.bindLong(2, this.secondId);

    Integer updatedCount;
    try {
      roomDatabase2.beginTransaction();
      try {
        updatedCount = statement.executeUpdateDelete();
        roomDatabase2.setTransactionSuccessful();
      } finally {
        roomDatabase2.endTransaction();
      }
    } finally {
      pool.release(statement);
    }
    return updatedCount;
  }
}
