/*
 * Builds and caches one Room database, opened through SQLCipher with a key taken from
 * DataSecretProvider's data secret. getInstance builds the database lazily, using double-checked
 * locking on the volatile instance so that concurrent first calls still create a single database.
 * buildDatabase sets up encryption first, optionally seeds from the legacy encrypted file, and
 * then registers a callback and sixteen migrations.
 */
package database

import android.content.Context
import app.codes.RequestCodes
import cipher.SqlCipherHook
import com.dormeren.smartms.lib.core.data.db.room.AbstractSmartMSDB
import com.dormeren.smartms.lib.crypto.crypto.data.DataSecretProvider
import dbutil.DbUtil
import helper.OpenHelperFactoryWrapper
import net.zetetic.database.sqlcipher.SupportOpenHelperFactory

class SmartMSDatabaseProvider {

    companion object {

        @Volatile
        private var instance: AbstractSmartMSDB? = null

        fun buildDatabase(context: Context): AbstractSmartMSDB {
            val applicationContext = context.applicationContext

            return DbUtil.databaseBuilder(
                applicationContext,
                AbstractSmartMSDB::class.java,
                "smartms_room_db.db"
            ).apply {
                //encryption
                val encryptionFactory = SupportOpenHelperFactory(
                    DataSecretProvider(context).getOrCreateDataSecret().asString()!!.toByteArray(),
                    SqlCipherHook(),
                    false
                )
                // The SQLCipher factory is wrapped rather than set directly. The key is the
                // secret's string form as bytes, and a null string throws at the !! above.
                setOpenHelperFactory(OpenHelperFactoryWrapper(encryptionFactory, 2))

                //use the encrypted legacy database (enc_smartms.db) if it exists
                val encryptedLegacyDatabasePath = context.getDatabasePath("enc_smartms.db")
                if (encryptedLegacyDatabasePath.exists())
                    // Room copies a prepackaged file only when it creates the database, so an
                    // existing smartms_room_db.db is opened as it is.
                    createFromFile(encryptedLegacyDatabasePath)

                allowMainThreadQueries()
                addCallback(AddressWidget())
                addMigrations(
                    RequestCodes.MIGRATION_1,
                    RequestCodes.MIGRATION_2,
                    RequestCodes.MIGRATION_3,
                    RequestCodes.MIGRATION_4,
                    RequestCodes.MIGRATION_5,
                    RequestCodes.MIGRATION_6,
                    RequestCodes.MIGRATION_7,
                    RequestCodes.MIGRATION_8,
                    RequestCodes.MIGRATION_9,
                    RequestCodes.MIGRATION_10,
                    RequestCodes.MIGRATION_11,
                    RequestCodes.MIGRATION_12,
                    RequestCodes.MIGRATION_13,
                    RequestCodes.MIGRATION_14,
                    RequestCodes.MIGRATION_15,
                    RequestCodes.MIGRATION_16
                )
            }.build()
        }

        /**
         * Once built, the instance is returned whatever context later calls pass. The second null
         * check inside the lock stops a thread that was waiting for the lock from building the
         * database again.
         */
        fun getInstance(context: Context): AbstractSmartMSDB =
            instance ?: synchronized(this) {
                instance ?: buildDatabase(context).also { instance = it }
            }
    }
}
