/*
 * Provides the encrypted Room database, opened through SQLCipher, along with its DatabaseDao.
 * getInstance hands out one shared SmartMSDB and builds it on first use through buildDatabase.
 * buildDatabase seeds from an older database file when one exists, gets the passphrase from
 * DataSecretProvider, installs the SQLCipher open helper, the creation callback and the
 * migrations, then builds.
 */
package com.dormeren.smartms.lib.core.data.db.room;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.codes.RequestCodes;

import impl.sdk.lib.core.common.data.db.room.SqlCipherErrorHandler;
import impl.sdk.lib.core.common.data.db.room.dao.DatabaseDao;
import impl.sdk.lib.core.common.data.db.room.entity.AlphaEntity;
import impl.sdk.lib.core.common.data.db.room.entity.BetaEntity;
import impl.sdk.lib.core.common.data.db.room.entity.GammaEntity;
import impl.sdk.lib.core.common.data.db.room.entity.DeltaEntity;
import impl.sdk.lib.core.common.data.db.room.entity.EpsilonEntity;
import impl.sdk.lib.core.common.data.db.room.entity.ZetaEntity;
import impl.sdk.lib.core.common.data.db.room.entity.EtaEntity;
import impl.sdk.lib.core.common.data.db.room.entity.ThetaEntity;
import impl.sdk.lib.core.common.data.db.room.entity.IotaEntity;
import impl.sdk.lib.core.common.data.db.room.entity.KappaEntity;
import impl.sdk.lib.core.common.data.db.room.entity.LambdaEntity;
import impl.sdk.lib.core.common.data.db.room.entity.MuEntity;
import impl.sdk.lib.core.common.data.db.room.entity.NuEntity;
import impl.sdk.lib.core.common.data.db.room.entity.XiEntity;
import impl.sdk.lib.core.common.data.db.room.entity.OmicronEntity;
import impl.sdk.lib.core.common.data.db.room.entity.PiEntity;
import impl.sdk.lib.core.common.data.db.room.entity.RhoEntity;
import impl.sdk.lib.core.common.data.db.room.entity.SigmaEntity;
import impl.sdk.lib.core.common.data.db.room.entity.TauEntity;
import impl.sdk.lib.core.common.data.db.room.entity.UpsilonEntity;
import impl.sdk.lib.core.common.data.db.room.entity.PhiEntity;
import impl.sdk.lib.core.common.data.db.room.entity.ChiEntity;
import impl.sdk.lib.core.common.data.db.room.migration.DatabaseMigrations;
import impl.sdk.lib.core.security.crypto.secret.DataSecretProvider;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SupportFactory;

/**
 * Schema version 44 with exportSchema on. A database stored at an older version must reach 44
 * through the migrations added in buildDatabase, or Room refuses to open it.
 */
@Database(entities = arrayOf(
        AlphaEntity::class,
        BetaEntity::class,
        GammaEntity::class,
        DeltaEntity::class,
        EpsilonEntity::class,
        ZetaEntity::class,
        ThetaEntity::class,
        IotaEntity::class,
        KappaEntity::class,
        LambdaEntity::class,
        MuEntity::class,
        NuEntity::class,
        XiEntity::class,
        OmicronEntity::class,
        PiEntity::class,
        RhoEntity::class,
        SigmaEntity::class,
        TauEntity::class,
        UpsilonEntity::class,
        PhiEntity::class,
        ChiEntity::class,
        EtaEntity::class
        ), exportSchema = true, version = 44)
abstract class SmartMSDB : RoomDatabase() {

    companion object {
        /**
         * File name that Room uses in the app's database directory.
         */
        private const val ROOM_DB_NAME = "smartms_room_db.db"

        /**
         * Volatile, so a thread reading it outside the lock sees a fully built instance; JvmField
         * exposes it to Java as a plain static field.
         */
        @JvmField
        @Volatile
        var INSTANCE: SmartMSDB? = null

        /**
         * Double-checked locking: the first unsynchronized read serves the common case. The null
         * check is repeated inside the lock, so two threads racing on first use build only one
         * database.
         */
        fun getInstance(context: Context): SmartMSDB {
            val tempInstance = INSTANCE

            return if (tempInstance != null) {
                tempInstance
            } else {
                synchronized(lock = this) {
                    INSTANCE?.let {
                        it
                    } ?: buildDatabase(context).also { INSTANCE = it }
                }
            }
        }

        /**
         * Builds a new database on every call; callers wanting the shared one must go through
         * getInstance.
         */
        fun buildDatabase(context: Context): SmartMSDB {
            val builder = Room.databaseBuilder(
                    context.applicationContext,
                    SmartMSDB::class.java,
                    ROOM_DB_NAME
            )

            // migrate old encrypted database to new Room DB if user has it
            val oldDatabase = context.getDatabasePath("enc_smartms.db")

            // createFromFile makes Room copy this file as its starting database only when Room
            // first creates its own database; after that the old file is not read here.
            if (oldDatabase.exists()) builder.createFromFile(oldDatabase)

            // Every open must produce the same secret, or SQLCipher cannot decrypt the existing
            // file.
            val password = DataSecretProvider(context).getOrCreateDataSecret().asString

            // SQLCipher's getBytes turns the characters into the byte array that SupportFactory
            // takes.
            val passphrase = SQLiteDatabase.getBytes(password.toCharArray())

            // SupportFactory makes Room open the file through SQLCipher with this passphrase;
            // SqlCipherErrorHandler is passed as its second argument.
            builder.openHelperFactory(SupportFactory(passphrase, SqlCipherErrorHandler()))

            // Without this, Room throws when a query runs on the main thread.
            builder.allowMainThreadQueries()

            builder.addCallback(DatabaseCallback())

            // Room chains migrations by their start and end versions, so an old database walks
            // step by step toward 44 only if every step on the way is registered.
            builder.addMigrations(DatabaseMigrations.MIGRATION_38_39)
            builder.addMigrations(DatabaseMigrations.MIGRATION_39_40)
            builder.addMigrations(DatabaseMigrations.MIGRATION_40_41)
            builder.addMigrations(RequestCodes.CODE_41)
            builder.addMigrations(RequestCodes.CODE_42)
            builder.addMigrations(RequestCodes.CODE_43)

            return builder.build()
        }
    }

    /**
     * Room generates the implementation that returns the DAO.
     */
    abstract fun getDao(): DatabaseDao
}
