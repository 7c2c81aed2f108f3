/*
 * Implements the database contract: it opens the SQLite file through Room's open helper, names the
 * tables Room watches, empties every table on request and hands out one lazily created DAO per
 * accessor. While building the database, Room calls createOpenHelper, createInvalidationTracker
 * and the migration and converter queries. The open helper's events return through dispatchCreate,
 * dispatchOpen and dispatchDestructiveMigration, and the invalidation tracker is started only in
 * dispatchOpen. Each DAO is cached in a field on first request and shared by all later callers.
 * Every accessor locks on the class instance.
 */
package com.dormeren.smartms.lib.core.data.db.room

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration

import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper

import com.dormeren.smartms.lib.core.data.db.room.dao.MultiTableDeleteOrUpdateAdapter
import app.db.insert.MultiTableInsertAdapter
import com.dormeren.smartms.lib.core.data.db.room.dao.RoleIconDao
import app.db.insert.SqlStatements

import com.dormeren.smartms.lib.core.data.db.room.dao.AttachmentUploadDao
import com.dormeren.smartms.lib.core.data.db.room.dao.DeliveryDao
import com.dormeren.smartms.lib.core.data.db.room.dao.ExternalAttachmentDao
import com.dormeren.smartms.lib.core.data.db.room.dao.FileInfoDao
import com.dormeren.smartms.lib.core.data.db.room.dao.TrackingRuleDao

import com.dormeren.smartms.lib.core.data.db.room.dao.GmkDao

import com.dormeren.smartms.lib.core.data.db.room.dao.SysFavoriteContactDao
import com.dormeren.smartms.lib.core.data.db.room.dao.SubscriberDao
import com.dormeren.smartms.lib.core.data.db.room.dao.AsyncHttpRequestDao
import com.dormeren.smartms.lib.core.data.db.room.dao.ThreadDao

import com.dormeren.smartms.lib.core.data.db.room.dao.CategoryDao
import com.dormeren.smartms.lib.core.data.db.room.dao.ProcessFilterDao

import com.dormeren.smartms.lib.core.data.db.room.dao.MessageDao
import app.message.db.SqlStatement
import com.dormeren.smartms.lib.core.data.db.room.dao.VoipChannelDao

import app.database.queries.AttachmentDao
import com.dormeren.smartms.lib.core.data.db.room.dao.ContactDao
import com.dormeren.smartms.lib.core.data.db.room.dao.PhoneDao
import app.category.RoomCoroutineHelper
import com.dormeren.smartms.lib.core.data.db.room.dao.SyncDao

import com.dormeren.smartms.lib.core.data.db.room.dao.MyRulesPackageDao

import com.dormeren.smartms.lib.core.data.db.room.dao.ProcessDao

import com.dormeren.smartms.lib.core.data.db.room.dao.FailedRequestDao
import com.dormeren.smartms.lib.core.data.db.room.dao.GeolocationDataDao
import com.dormeren.smartms.lib.core.data.db.room.dao.GeolocationDao
import com.dormeren.smartms.lib.core.data.db.room.dao.TemplateDao

import com.dormeren.smartms.lib.core.data.db.room.dao.PckDao

import com.dormeren.smartms.lib.core.data.db.room.dao.OperationalStatusDao

import com.dormeren.smartms.lib.core.data.db.room.dao.VoipSessionDao

import java.util.Collections

@Suppress("UNCHECKED_CAST", "LocalVariableName", "ReplaceManualRangeWithIndicesCalls")
class AbstractSmartMSDB_Impl : AbstractSmartMSDB() {

    /**
     * Deletes every row of every entity table in one transaction, then compacts the file. The
     * table list here must match the one in createInvalidationTracker, because a table left out
     * would keep its rows after a clear.
     */
    override fun clearAllTables() {
        // Throws when called on the main thread unless main-thread queries were allowed on the
        // builder, so callers must run this from a background thread.
        assertNotMainThread()
        val _db = openHelper.writableDatabase
        try {
            // Room's beginTransaction works on the open helper's writable database, the same _db.
            // The deletes below therefore commit together: if any execSQL throws,
            // setTransactionSuccessful is skipped and endTransaction rolls all of them back.
            beginTransaction()
            _db.execSQL("DELETE FROM `attachments`")
            _db.execSQL("DELETE FROM `attachment_upload`")
            _db.execSQL("DELETE FROM `contacts`")
            _db.execSQL("DELETE FROM `delivery`")
            _db.execSQL("DELETE FROM `external_attachments`")
            _db.execSQL("DELETE FROM `failed_requests`")
            _db.execSQL("DELETE FROM `messages`")
            _db.execSQL("DELETE FROM `my_rules_package`")
            _db.execSQL("DELETE FROM `operational_status`")
            _db.execSQL("DELETE FROM `phones`")
            _db.execSQL("DELETE FROM `process_attachments`")
            _db.execSQL("DELETE FROM `category`")
            _db.execSQL("DELETE FROM `process`")
            _db.execSQL("DELETE FROM `process_filter`")
            _db.execSQL("DELETE FROM `process_templates`")
            _db.execSQL("DELETE FROM `role_icon`")
            _db.execSQL("DELETE FROM `sync`")
            _db.execSQL("DELETE FROM `threads`")
            _db.execSQL("DELETE FROM `tracking_rules`")
            _db.execSQL("DELETE FROM `voip_channel`")
            _db.execSQL("DELETE FROM `voip_session`")
            _db.execSQL("DELETE FROM `mb_async_http_request`")
            _db.execSQL("DELETE FROM `geolocation_data`")
            _db.execSQL("DELETE FROM `gmk`")
            _db.execSQL("DELETE FROM `sys_favorite_contact`")
            _db.execSQL("DELETE FROM `file_info`")
            _db.execSQL("DELETE FROM `pck`")
            _db.execSQL("DELETE FROM `geolocation`")
            setTransactionSuccessful()
        } finally {
            // Runs whether or not the deletes succeeded. It commits only if
            // setTransactionSuccessful was reached and otherwise rolls back. Any exception then
            // continues to the caller after the steps below.
            endTransaction()
            _db.query("PRAGMA wal_checkpoint(FULL)").close()
            // SQLite refuses VACUUM while a transaction is open, which is the case when this
            // method was called from inside an outer transaction. The check then skips compaction
            // instead of throwing, and the deleted rows' space stays in the file.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM")
            }
        }
    }

    /**
     * Lists the tables Room watches so that observable queries on them run again after writes. It
     * is the same set that clearAllTables empties. An entity table missing from this list would
     * never notify its observers.
     */
    override fun createInvalidationTracker(): InvalidationTracker {
        // Both maps are empty: no table has shadow tables, and no database views are tracked.
        val _shadowTablesMap = HashMap<String, String>(0)
        val _viewTables = HashMap<String, Set<String>>(0)
        return InvalidationTracker(
            this,
            _shadowTablesMap,
            _viewTables,
            "attachments",
            "attachment_upload",
            "contacts",
            "delivery",
            "external_attachments",
            "failed_requests",
            "messages",
            "my_rules_package",
            "operational_status",
            "phones",
            "process_attachments",
            "category",
            "process",
            "process_filter",
            "process_templates",
            "role_icon",
            "sync",
            "threads",
            "tracking_rules",
            "voip_channel",
            "voip_session",
            "mb_async_http_request",
            "geolocation_data",
            "gmk",
            "sys_favorite_contact",
            "file_info",
            "pck",
            "geolocation"
        )
    }

    /** Hands the open helper's events to the registered callbacks (SchemaCallback cannot reach them). */
    internal fun dispatchCreate(db: SupportSQLiteDatabase) {
        // The ?. turns this into a no-op when mCallbacks is null.
        mCallbacks?.forEach { it.onCreate(db) }
    }

    /** Keeps the opened file and starts the invalidation tracker before the callbacks run. */
    internal fun dispatchOpen(db: SupportSQLiteDatabase) {
        mDatabase = db
        internalInitInvalidationTracker(db)
        mCallbacks?.forEach { it.onOpen(db) }
    }

    /**
     * Tells the registered callbacks that the tables were dropped and recreated instead of
     * migrated. Nothing else is reset here, so DAOs already cached in the fields below stay in
     * use.
     */
    internal fun dispatchDestructiveMigration(db: SupportSQLiteDatabase) {
        mCallbacks?.forEach { it.onDestructiveMigration(db) }
    }

    /**
     * Builds the SupportSQLiteOpenHelper that Room opens the file through. RoomOpenHelper sits
     * between the SQLite open events and SchemaCallback(this), which receives this database
     * instance.
     */
    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // RoomOpenHelper checks these two strings against the schema identity recorded in an
        // existing file when it opens it, so they have to change whenever the tables or columns
        // change.
        val _openCallback = RoomOpenHelper(
            config,
            SchemaCallback(this),
            "a95a248f60124a0c1fb3caff6e4610f9",
            "3e8a95e1214ca905ebc300916e22846b"
        )
        // config.name gives the file name. A null name, as with an in-memory builder, makes the
        // helper keep the database in memory.
        val _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(_openCallback)
                .build()
        // The factory comes from the configuration, so an SQLite implementation set on the builder
        // takes effect here. The framework-backed factory is used otherwise.
        return config.sqliteOpenHelperFactory.create(_sqliteConfig)
    }

    /**
     * Returns a new empty list and ignores the specs passed in. This database has no
     * auto-migrations, so a schema upgrade needs a Migration from the builder or a destructive
     * fallback.
     */
    override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>):
            List<Migration> {
        return ArrayList()
    }

    /**
     * Empty for the same reason, so Room expects no AutoMigrationSpec instances from the builder.
     */
    override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> = HashSet()

    /**
     * Maps each class that may ask for type converters to the converter classes it needs. Every
     * list is empty, so Room demands no converter from the builder. Classes without a key, such as
     * TemplateDao or GeolocationDao, require nothing either. A DAO that starts using a converter
     * needs its class listed here.
     */
    override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
        val _typeConvertersMap = HashMap<Class<*>, List<Class<*>>>()
        _typeConvertersMap.put(AttachmentUploadDao::class.java, Collections.emptyList())
        _typeConvertersMap.put(TrackingRuleDao::class.java, Collections.emptyList())
        _typeConvertersMap.put(DeliveryDao::class.java, Collections.emptyList())
        _typeConvertersMap.put(ProcessDao::class.java, Collections.emptyList())
        _typeConvertersMap.put(VoipChannelDao::class.java, Collections.emptyList())
        _typeConvertersMap.put(MessageDao::class.java, Collections.emptyList())
        _typeConvertersMap.put(MyRulesPackageDao::class.java, Collections.emptyList())
        _typeConvertersMap.put(OperationalStatusDao::class.java, Collections.emptyList())
        _typeConvertersMap.put(VoipSessionDao::class.java, Collections.emptyList())
        _typeConvertersMap.put(PckDao::class.java, Collections.emptyList())
        _typeConvertersMap.put(AttachmentDao::class.java, Collections.emptyList())
        _typeConvertersMap.put(PhoneDao::class.java, Collections.emptyList())
        _typeConvertersMap.put(ContactDao::class.java, Collections.emptyList())
        _typeConvertersMap.put(SyncDao::class.java, Collections.emptyList())
        // RoomCoroutineHelper is a key here although no accessor in this class returns it; its
        // empty list requires nothing.
        _typeConvertersMap.put(RoomCoroutineHelper::class.java, Collections.emptyList())
        _typeConvertersMap.put(FailedRequestDao::class.java, Collections.emptyList())
        _typeConvertersMap.put(RoleIconDao::class.java, Collections.emptyList())
        _typeConvertersMap.put(SysFavoriteContactDao::class.java, Collections.emptyList())
        _typeConvertersMap.put(ProcessFilterDao::class.java, Collections.emptyList())
        _typeConvertersMap.put(GeolocationDataDao::class.java, Collections.emptyList())
        _typeConvertersMap.put(FileInfoDao::class.java, Collections.emptyList())
        _typeConvertersMap.put(GmkDao::class.java, Collections.emptyList())
        _typeConvertersMap.put(CategoryDao::class.java, Collections.emptyList())
        _typeConvertersMap.put(ExternalAttachmentDao::class.java, Collections.emptyList())
        _typeConvertersMap.put(ThreadDao::class.java, Collections.emptyList())
        return _typeConvertersMap
    }

    override fun attachmentDao(): AttachmentDao {
        return if (_attachmentDao != null) {
            _attachmentDao!!
        } else {
            synchronized(this) {
                if (_attachmentDao == null) {
                    _attachmentDao = AttachmentDao(this, MultiTableInsertAdapter(this, 1), MultiTableDeleteOrUpdateAdapter(this, 4), MultiTableDeleteOrUpdateAdapter(this, 5))
                }
                _attachmentDao!!
            }
        }
    }

    override fun attachmentUploadDao(): AttachmentUploadDao {
        return if (_attachmentUploadDao != null) {
            _attachmentUploadDao!!
        } else {
            synchronized(this) {
                if (_attachmentUploadDao == null) {
                    _attachmentUploadDao = AttachmentUploadDao(this)
                }
                _attachmentUploadDao!!
            }
        }
    }

    /**
     * Unlike the DAOs built through a constructor, this one is wired through properties. It is
     * stored in _trackingRuleDao only after db, both insert adapters and statement are set, so a
     * thread on the unlocked path never receives a DAO with unset dependencies.
     */
    override fun trackingRuleDao(): TrackingRuleDao {
        return if (_trackingRuleDao != null) {
            _trackingRuleDao!!
        } else {
            synchronized(this) {
                if (_trackingRuleDao == null) {
                    val dao = TrackingRuleDao()
                    dao.db = this
                    dao.insertAdapter = MultiTableInsertAdapter(this, 4)
                    // This is the only MultiTableInsertAdapter here built with the three-argument
                    // constructor, with false in the middle.
                    dao.alternateInsertAdapter = MultiTableInsertAdapter(this, false, 5)
                    dao.statement = SqlStatements(this, 8)
                    _trackingRuleDao = dao
                }
                _trackingRuleDao!!
            }
        }
    }

    override fun contactDao(): ContactDao {
        return if (_contactDao != null) {
            _contactDao!!
        } else {
            synchronized(this) {
                if (_contactDao == null) {
                    _contactDao = ContactDao(this)
                }
                _contactDao!!
            }
        }
    }

    override fun phoneDao(): PhoneDao {
        return if (_phoneDao != null) {
            _phoneDao!!
        } else {
            synchronized(this) {
                if (_phoneDao == null) {
                    _phoneDao = PhoneDao(this)
                }
                _phoneDao!!
            }
        }
    }

    /**
     * Follows the same publish-last order as trackingRuleDao: db, insertAdapter and statement are
     * set before the field is written.
     */
    override fun externalAttachmentDao(): ExternalAttachmentDao {
        return if (_externalAttachmentDao != null) {
            _externalAttachmentDao!!
        } else {
            synchronized(this) {
                if (_externalAttachmentDao == null) {
                    val dao = ExternalAttachmentDao()
                    dao.db = this
                    dao.insertAdapter = MultiTableInsertAdapter(this, 6)
                    dao.statement = SqlStatements(this, 9)
                    _externalAttachmentDao = dao
                }
                _externalAttachmentDao!!
            }
        }
    }

    override fun templateDao(): TemplateDao {
        return if (_templateDao != null) {
            _templateDao!!
        } else {
            synchronized(this) {
                if (_templateDao == null) {
                    _templateDao = TemplateDao(this)
                }
                _templateDao!!
            }
        }
    }

    override fun geolocationDao(): GeolocationDao {
        return if (_geolocationDao != null) {
            _geolocationDao!!
        } else {
            synchronized(this) {
                if (_geolocationDao == null) {
                    _geolocationDao = GeolocationDao(this)
                }
                _geolocationDao!!
            }
        }
    }

    override fun geolocationDataDao(): GeolocationDataDao {
        return if (_geolocationDataDao != null) {
            _geolocationDataDao!!
        } else {
            synchronized(this) {
                if (_geolocationDataDao == null) {
                    _geolocationDataDao = GeolocationDataDao(this)
                }
                _geolocationDataDao!!
            }
        }
    }

    /**
     * Gets separate insertion, deletion and update adapters, and the DAO is still assigned to the
     * field only after all three are set.
     */
    override fun operationalStatusDao(): OperationalStatusDao {
        return if (_operationalStatusDao != null) {
            _operationalStatusDao!!
        } else {
            synchronized(this) {
                if (_operationalStatusDao == null) {
                    val dao = OperationalStatusDao()
                    dao.db = this
                    dao.insertAdapter = MultiTableInsertAdapter(this, 22)
                    dao.deletionAdapter = MultiTableDeleteOrUpdateAdapter(this, 2)
                    dao.updateAdapter = MultiTableDeleteOrUpdateAdapter(this, 3)
                    // created without being kept by the DAO
                    SqlStatements(this, 2)
                    _operationalStatusDao = dao
                }
                _operationalStatusDao!!
            }
        }
    }

    override fun processFilterDao(): ProcessFilterDao {
        return if (_processFilterDao != null) {
            _processFilterDao!!
        } else {
            synchronized(this) {
                if (_processFilterDao == null) {
                    _processFilterDao = ProcessFilterDao(this)
                }
                _processFilterDao!!
            }
        }
    }

    override fun roleIconDao(): RoleIconDao {
        return if (_roleIconDao != null) {
            _roleIconDao!!
        } else {
            synchronized(this) {
                if (_roleIconDao == null) {
                    _roleIconDao = RoleIconDao(this)
                }
                _roleIconDao!!
            }
        }
    }

    override fun processDao(): ProcessDao {
        return if (_processDao != null) {
            _processDao!!
        } else {
            synchronized(this) {
                if (_processDao == null) {
                    _processDao = ProcessDao(this)
                }
                _processDao!!
            }
        }
    }

    override fun messageDao(): MessageDao {
        return if (_messageDao != null) {
            _messageDao!!
        } else {
            synchronized(this) {
                if (_messageDao == null) {
                    _messageDao = MessageDao(this)
                }
                _messageDao!!
            }
        }
    }

    /**
     * ThreadDao needs only db and one insert adapter before it is published.
     */
    override fun threadDao(): ThreadDao {
        return if (_threadDao != null) {
            _threadDao!!
        } else {
            synchronized(this) {
                if (_threadDao == null) {
                    val dao = ThreadDao()
                    dao.db = this
                    dao.insertAdapter = MultiTableInsertAdapter(this, 16)
                    _threadDao = dao
                }
                _threadDao!!
            }
        }
    }

    override fun syncDao(): SyncDao {
        return if (_syncDao != null) {
            _syncDao!!
        } else {
            synchronized(this) {
                if (_syncDao == null) {
                    _syncDao = SyncDao(this)
                }
                _syncDao!!
            }
        }
    }

    override fun pckDao(): PckDao {
        return if (_pckDao != null) {
            _pckDao!!
        } else {
            synchronized(this) {
                if (_pckDao == null) {
                    _pckDao = PckDao(this)
                }
                _pckDao!!
            }
        }
    }

    override fun gmkDao(): GmkDao {
        return if (_gmkDao != null) {
            _gmkDao!!
        } else {
            synchronized(this) {
                if (_gmkDao == null) {
                    _gmkDao = GmkDao(this)
                }
                _gmkDao!!
            }
        }
    }

    override fun deliveryDao(): DeliveryDao {
        return if (_deliveryDao != null) {
            _deliveryDao!!
        } else {
            synchronized(this) {
                if (_deliveryDao == null) {
                    _deliveryDao = DeliveryDao(this)
                }
                _deliveryDao!!
            }
        }
    }

    override fun failedRequestDao(): FailedRequestDao {
        return if (_failedRequestDao != null) {
            _failedRequestDao!!
        } else {
            synchronized(this) {
                if (_failedRequestDao == null) {
                    val dao = FailedRequestDao()
                    dao.db = this
                    dao.insertAdapter = MultiTableInsertAdapter(this, 26)
                    // created without being kept by the DAO
                    MultiTableDeleteOrUpdateAdapter(this, 25)
                    // This is SqlStatement from app.message.db, a different class from the
                    // SqlStatements used by the other DAOs.
                    SqlStatement(this, 14)
                    _failedRequestDao = dao
                }
                _failedRequestDao!!
            }
        }
    }

    override fun myRulesPackageDao(): MyRulesPackageDao {
        return if (_myRulesPackageDao != null) {
            _myRulesPackageDao!!
        } else {
            synchronized(this) {
                if (_myRulesPackageDao == null) {
                    _myRulesPackageDao = MyRulesPackageDao(this)
                }
                _myRulesPackageDao!!
            }
        }
    }

    override fun fileInfoDao(): FileInfoDao {
        return if (_fileInfoDao != null) {
            _fileInfoDao!!
        } else {
            synchronized(this) {
                if (_fileInfoDao == null) {
                    _fileInfoDao = FileInfoDao(this)
                }
                _fileInfoDao!!
            }
        }
    }

    override fun subscriberDao(): SubscriberDao {
        synchronized(this) {
            return _subscriberDao ?: SubscriberDao(this).also { _subscriberDao = it }
        }
    }

    override fun asyncHttpRequestDao(): AsyncHttpRequestDao {
        synchronized(this) {
            return _asyncHttpRequestDao ?: AsyncHttpRequestDao(this).also { _asyncHttpRequestDao = it }
        }
    }

    /**
     * Sets five dependencies (db, an insert adapter, two SqlStatements and a delete adapter)
     * before publishing the DAO to the field.
     */
    override fun sysFavoriteContactDao(): SysFavoriteContactDao {
        return if (_sysFavoriteContactDao != null) {
            _sysFavoriteContactDao!!
        } else {
            synchronized(this) {
                if (_sysFavoriteContactDao == null) {
                    val dao = SysFavoriteContactDao()
                    dao.db = this
                    dao.insertAdapter = MultiTableInsertAdapter(this, 3)
                    dao.statement = SqlStatements(this, 15)
                    dao.otherStatement = SqlStatements(this, 16)
                    dao.deleteAdapter = MultiTableDeleteOrUpdateAdapter(this, 6)
                    _sysFavoriteContactDao = dao
                }
                _sysFavoriteContactDao!!
            }
        }
    }

    override fun voipChannelDao(): VoipChannelDao {
        return if (_voipChannelDao != null) {
            _voipChannelDao!!
        } else {
            synchronized(this) {
                if (_voipChannelDao == null) {
                    _voipChannelDao = VoipChannelDao(this)
                }
                _voipChannelDao!!
            }
        }
    }

    override fun voipSessionDao(): VoipSessionDao {
        return if (_voipSessionDao != null) {
            _voipSessionDao!!
        } else {
            synchronized(this) {
                if (_voipSessionDao == null) {
                    _voipSessionDao = VoipSessionDao(this)
                }
                _voipSessionDao!!
            }
        }
    }

    override fun categoryDao(): CategoryDao {
        return if (_categoryDao != null) {
            _categoryDao!!
        } else {
            synchronized(this) {
                if (_categoryDao == null) {
                    _categoryDao = CategoryDao(this)
                }
                _categoryDao!!
            }
        }
    }

    @Volatile
    var _attachmentDao: AttachmentDao? = null

    @Volatile
    var _attachmentUploadDao: AttachmentUploadDao? = null

    @Volatile
    var _trackingRuleDao: TrackingRuleDao? = null

    @Volatile
    var _contactDao: ContactDao? = null

    @Volatile
    var _phoneDao: PhoneDao? = null

    @Volatile
    var _externalAttachmentDao: ExternalAttachmentDao? = null

    @Volatile
    var _geolocationDataDao: GeolocationDataDao? = null

    @Volatile
    var _geolocationDao: GeolocationDao? = null

    @Volatile
    var _templateDao: TemplateDao? = null

    @Volatile
    var _operationalStatusDao: OperationalStatusDao? = null

    @Volatile
    var _processFilterDao: ProcessFilterDao? = null

    @Volatile
    var _roleIconDao: RoleIconDao? = null

    @Volatile
    var _processDao: ProcessDao? = null

    @Volatile
    var _messageDao: MessageDao? = null

    @Volatile
    var _threadDao: ThreadDao? = null

    @Volatile
    var _syncDao: SyncDao? = null

    @Volatile
    var _pckDao: PckDao? = null

    @Volatile
    var _gmkDao: GmkDao? = null

    @Volatile
    var _deliveryDao: DeliveryDao? = null

    @Volatile
    var _failedRequestDao: FailedRequestDao? = null

    @Volatile
    var _myRulesPackageDao: MyRulesPackageDao? = null

    @Volatile
    var _fileInfoDao: FileInfoDao? = null

    @Volatile
    var _sysFavoriteContactDao: SysFavoriteContactDao? = null
    private var _subscriberDao: SubscriberDao? = null
    private var _asyncHttpRequestDao: AsyncHttpRequestDao? = null

    @Volatile
    var _voipChannelDao: VoipChannelDao? = null

    @Volatile
    var _voipSessionDao: VoipSessionDao? = null

    @Volatile
    var _categoryDao: CategoryDao? = null
}
