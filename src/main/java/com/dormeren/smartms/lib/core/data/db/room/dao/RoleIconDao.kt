package com.dormeren.smartms.lib.core.data.db.room.dao

import androidx.room.RoomDatabase

/** DAO of the role_icon table. */
class RoleIconDao(@JvmField val database: RoomDatabase)
