package com.dormeren.smartms.lib.core.data.db.room.dao

import androidx.room.RoomDatabase

/** DAO of the sync table. */
class SyncDao(@JvmField val database: RoomDatabase)
