package com.dormeren.smartms.lib.core.data.db.room.dao

import androidx.room.RoomDatabase

/** DAO of the delivery table. */
class DeliveryDao(@JvmField val database: RoomDatabase)
