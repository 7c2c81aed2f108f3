package com.dormeren.smartms.lib.core.data.db.room.dao

import androidx.room.RoomDatabase

/** DAO of the process_filter table. */
class ProcessFilterDao(@JvmField val database: RoomDatabase)
