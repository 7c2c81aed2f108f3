package com.dormeren.smartms.lib.core.data.db.room.dao

import androidx.room.RoomDatabase
import app.db.insert.MultiTableInsertAdapter

/** DAO of the failed_requests table; the database fills its insert adapter when it creates it. */
class FailedRequestDao {
    lateinit var db: RoomDatabase
    lateinit var insertAdapter: MultiTableInsertAdapter
}
