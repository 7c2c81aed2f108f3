/*
 * Declares the Room database for service orders, tasks and attachments, exposes its three DAOs,
 * and keeps a single process-wide instance that callers set explicitly.
 */
package com.dormeren.smartms.scheduling.data.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import ri.ServiceOrderDao
import ri.SlotDao
import ri.TaskDao

import app.data.entity.AttachmentEntity
import com.dormeren.smartms.schedulingcore.domain.api.model.ServiceOrder
import si.Task

@Database(entities = [ServiceOrder::class, Task::class, AttachmentEntity::class], version = 1)
abstract class SchedulingDatabase : RoomDatabase() {

    abstract fun getTaskDao(): TaskDao
    abstract fun getSlotDao(): SlotDao
    abstract fun getStatusDao(): ServiceOrderDao


    companion object {

        /**
         * Volatile so that a value written under the lock in setInstance is seen by threads that
         * read INSTANCE without locking.
         */
        @Volatile
        var INSTANCE: SchedulingDatabase? = null


        fun setInstance(instance: SchedulingDatabase) = synchronized(this) {
            INSTANCE = instance
        }


        /**
         * Room calls onCreate once, when the database file is first created, and it acts only if
         * INSTANCE has already been set.
         */
        class DatabaseCallback(private val scope: CoroutineScope) : RoomDatabase.Callback() {

            override fun onCreate(db: SupportSQLiteDatabase) {
                super.onCreate(db)
                INSTANCE?.let {
                    scope.launch(Dispatchers.IO) {
                    }
                }
            }
        }
    }

}
