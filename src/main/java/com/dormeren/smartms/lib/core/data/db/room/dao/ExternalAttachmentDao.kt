package com.dormeren.smartms.lib.core.data.db.room.dao

import androidx.room.RoomDatabase
import app.db.insert.MultiTableInsertAdapter
import app.db.insert.SqlStatements

/** DAO of the external_attachments table; the database fills its adapters when it creates it. */
class ExternalAttachmentDao {
    lateinit var db: RoomDatabase
    lateinit var insertAdapter: MultiTableInsertAdapter
    lateinit var statement: SqlStatements
}
