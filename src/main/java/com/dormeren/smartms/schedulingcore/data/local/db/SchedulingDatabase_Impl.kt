/*
 * Concrete Room database for SchedulingDatabase. It builds the SQLite open helper, registers the
 * three tables with the invalidation tracker and clears them on request. It also hands out DAOs
 * that are created once and cached. OpenHelperDelegate receives this instance, and the dispatch
 * methods forward create, open and destructive-migration events to the callbacks registered
 * through the builder.
 */
package com.dormeren.smartms.schedulingcore.data.local.db

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import app.engine.MultiTaskHandler
import app.engine.ScreenBinding
import database.OpenHelperDelegate
import java.util.Collections

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class SchedulingDatabase_Impl : SchedulingDatabase() {
  @Volatile
  private var _serviceOrderDao: MultiTaskHandler? = null


  @Volatile
  private var _notificationDao: ScreenBinding? = null

  protected override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
    // The RoomOpenHelper is the SQLite callback. It delegates schema work to OpenHelperDelegate
    // and is given the two identity strings as they stand.
    val _openCallback = RoomOpenHelper(config, OpenHelperDelegate(this),
        "48c4fa694a6a59c19e82125d1c20964a", "1991509fdfbac2b54671a9f81a2930cc")
    val _helperConfiguration = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build()
    return config.sqliteOpenHelperFactory.create(_helperConfiguration)
  }

  /** Runs the registered callbacks' onCreate (OpenHelperDelegate.onCreate). */
  internal fun dispatchCreate(db: SupportSQLiteDatabase) {
    mCallbacks?.forEach { it.onCreate(db) }
  }

  /** Keeps the opened file and starts the invalidation tracker before the callbacks run. */
  internal fun dispatchOpen(db: SupportSQLiteDatabase) {
    // The open database is stored and the tracker started first, so that callbacks running in
    // onOpen can already query through this instance.
    mDatabase = db
    internalInitInvalidationTracker(db)
    mCallbacks?.forEach { it.onOpen(db) }
  }

  internal fun dispatchDestructiveMigration(db: SupportSQLiteDatabase) {
    mCallbacks?.forEach { it.onDestructiveMigration(db) }
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: HashMap<String, String> = HashMap(0)
    val _viewTables: HashMap<String, Set<String>> = HashMap(0)
    // These names must match the entities' table names. Writes to them notify observers, such as
    // Flow or LiveData queries, that watch these tables.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "service_order","assigned_day","notification")
  }

  public override fun clearAllTables() {
    // assertNotMainThread throws on the main thread unless main-thread queries were allowed on the
    // builder.
    super.assertNotMainThread()
    val _db = super.getOpenHelper().getWritableDatabase()
    try {
      // All three deletes share one transaction, so either every table is emptied or none is.
      super.beginTransaction()
      _db.execSQL("DELETE FROM `service_order`")
      _db.execSQL("DELETE FROM `assigned_day`")
      _db.execSQL("DELETE FROM `notification`")
      super.setTransactionSuccessful()
    } finally {
      super.endTransaction()
      // After the transaction ends, the WAL is checkpointed. VACUUM runs only if no outer
      // transaction is still open, because SQLite rejects VACUUM inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close()
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM")
      }
    }
  }

  protected override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
    val _typeConvertersMap: HashMap<Class<*>, List<Class<*>>> = HashMap()
    // Both DAO classes are listed with empty converter lists, so Room has no per-DAO converters to
    // check for them.
    _typeConvertersMap.put(ScreenBinding::class.java,
        Collections.emptyList())
    _typeConvertersMap.put(MultiTaskHandler::class.java,
        Collections.emptyList())
    return _typeConvertersMap
  }

  /**
   * No auto-migrations are declared here. Upgrades come only from the manual migrations added in
   * getInstance.
   */
  public override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: HashSet<Class<out AutoMigrationSpec>> = HashSet()
    return _autoMigrationSpecsSet
  }

  public override
      fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()

    return _autoMigrations
  }

  /**
   * The fast path reads the volatile field without locking. The recheck under the lock makes sure
   * one MultiTaskHandler is created per database, and assignedDayDao shares it.
   */
  public override fun serviceOrderDao(): MultiTaskHandler {
    _serviceOrderDao?.let { return it }
    synchronized(this) {
      if (_serviceOrderDao == null) {
        _serviceOrderDao = MultiTaskHandler(this)
      }
      return _serviceOrderDao!!
    }
  }

  /** The assigned-day queries and writes live in the service order DAO (MultiTaskHandler). */
  public override fun assignedDayDao(): MultiTaskHandler = serviceOrderDao()

  /**
   * Same locking pattern as serviceOrderDao, yielding one ScreenBinding per database.
   */
  public override fun notificationDao(): ScreenBinding {
    _notificationDao?.let { return it }
    synchronized(this) {
      if (_notificationDao == null) {
        _notificationDao = ScreenBinding(this)
      }
      return _notificationDao!!
    }
  }
}
