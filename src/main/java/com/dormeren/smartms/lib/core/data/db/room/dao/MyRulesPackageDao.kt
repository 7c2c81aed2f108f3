package com.dormeren.smartms.lib.core.data.db.room.dao

import androidx.room.RoomDatabase

/** DAO of the my_rules_package table. */
class MyRulesPackageDao(@JvmField val database: RoomDatabase)
