/*
 * Room callback that SmartMSDB.buildDatabase registers; its onCreate adds nothing to the default
 * behaviour.
 */
package com.dormeren.smartms.lib.core.data.db.room;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

class DatabaseCallback : RoomDatabase.Callback() {
    override fun onCreate(db: SupportSQLiteDatabase) {
        super.onCreate(db)
    }
}
