package com.dormeren.smartms.lib.core.data.db.room.dao

import androidx.room.RoomDatabase

/** DAO of the category table; callers run their own queries through its database. */
class CategoryDao(@JvmField val database: RoomDatabase)
