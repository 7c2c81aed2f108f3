package com.dormeren.smartms.lib.core.data.db.room.dao

import androidx.room.RoomDatabase
import app.db.insert.MultiTableInsertAdapter
import app.db.insert.SqlStatements

/** DAO of the tracking_rules table; the database fills its adapters when it creates it. */
class TrackingRuleDao {
    lateinit var db: RoomDatabase
    lateinit var insertAdapter: MultiTableInsertAdapter
    lateinit var alternateInsertAdapter: MultiTableInsertAdapter
    lateinit var statement: SqlStatements
}
