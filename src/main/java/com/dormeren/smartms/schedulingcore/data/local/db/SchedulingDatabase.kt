/*
 * Room database over three tables: service orders, assigned days and notifications. The schema is
 * at version 4. The companion builds one shared instance lazily under double-checked locking,
 * registers a callback and chains the manual migrations from 1 up to 4. Both the service order and
 * the assigned day accessors return a MultiTaskHandler, while notifications use a ScreenBinding.
 */
package com.dormeren.smartms.schedulingcore.data.local.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.sqlite.db.SupportSQLiteDatabase
import app.engine.MultiTaskHandler
import app.engine.ScreenBinding
import app.entity.ServiceOrderEntity
import com.dormeren.smartms.schedulingcore.domain.api.model.AssignedDay
import com.dormeren.smartms.schedulingcore.domain.api.model.SONotification
import app.codes.VersionMigration

/**
 * exportSchema = true makes Room write the schema JSON at build time, which needs a schema
 * location configured for the annotation processor.
 */
@Database(
    entities = [ServiceOrderEntity::class, AssignedDay::class, SONotification::class],
    version = 4,
    exportSchema = true
)
@TypeConverters(value = [TimestampConverter::class, MapJsonConverter::class, APIsResponseConverter::class])
abstract class SchedulingDatabase : RoomDatabase() {

    abstract fun serviceOrderDao(): MultiTaskHandler
    abstract fun assignedDayDao(): MultiTaskHandler
    abstract fun notificationDao(): ScreenBinding

    companion object {
        val callback = object : RoomDatabase.Callback() {
            override fun onCreate(db: SupportSQLiteDatabase) {
                super.onCreate(db)
            }

            override fun onOpen(db: SupportSQLiteDatabase) {
                super.onOpen(db)
            }

            override fun onDestructiveMigration(db: SupportSQLiteDatabase) {
                super.onDestructiveMigration(db)
            }
        }

        @Volatile
        var instance: SchedulingDatabase? = null

        /** The one shared database, built on first use with the migrations below. */
        @JvmStatic
        fun getInstance(context: Context): SchedulingDatabase =
            instance ?: synchronized(this) {
                // The second null check inside the lock stops two racing threads from each
                // building a database. The application context keeps an Activity from being held
                // by the singleton.
                instance ?: Room.databaseBuilder(context.applicationContext, SchedulingDatabase::class.java, "scheduling_database")
                    .addCallback(callback)
                    .addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4)
                    .build().also { instance = it }
            }

        /**
         * Room chains these by version, so a device at version 1 runs 1→2, 2→3 and 3→4 in turn.
         * With no path and no destructive fallback, opening fails.
         */
        private val MIGRATION_1_2 = VersionMigration(1, 2, 16)


        private val MIGRATION_2_3 = VersionMigration(2, 3, 17)

        private val MIGRATION_3_4 = VersionMigration(3, 4, 18)


    }

}
