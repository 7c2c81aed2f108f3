package database

import android.content.Context
import androidx.room.Room
import androidx.sqlite.db.SupportSQLiteDatabase
import app.data.entity.AttachmentEntity
import app.data.entity.PhoneWithContact
import com.dormeren.smartms.lib.core.api_ktx.contact.ContactApiHelper
import app.codes.RequestCodes
import cipher.SqlCipherHook
import com.dormeren.smartms.lib.core.data.db.room.AbstractSmartMSDB
import com.dormeren.smartms.lib.core.data.db.room.DatabaseCallback
import com.dormeren.smartms.lib.crypto.crypto.data.DataSecretProvider
import core.SdkEnvironment
import helper.OpenHelperFactoryWrapper
import net.zetetic.database.sqlcipher.SupportOpenHelperFactory

class DatabaseProvider {

    companion object {

        /**
         * Volatile so the unsynchronized first read in getInstance sees an instance fully
         * published by another thread.
         */
        @Volatile
        private var instance: AbstractSmartMSDB? = null

        /**
         * Each call builds a new database object; use getInstance to share one.
         */
        fun buildDatabase(context: Context): AbstractSmartMSDB {
            val applicationContext = context.applicationContext

            return Room.databaseBuilder(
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
                // The encryption factory is wrapped rather than set directly.
                openHelperFactory(OpenHelperFactoryWrapper(encryptionFactory, 2))

                //use the encrypted legacy database (enc_smartms.db) if it exists
                val encryptedLegacyDatabasePath = context.getDatabasePath("enc_smartms.db")
                // Room copies this file only when the database does not exist yet, so the legacy
                // data is imported once.
                if (encryptedLegacyDatabasePath.exists())
                    createFromFile(encryptedLegacyDatabasePath)

                // Queries on the main thread are allowed, so blocking reads from UI code will not
                // throw.
                allowMainThreadQueries()
                addCallback(DatabaseCallback())
                // Room needs the full chain of migrations; a gap between the stored version and
                // the current one fails the open.
                addMigrations(
                    RequestCodes.CODE_41,
                    RequestCodes.CODE_42,
                    RequestCodes.CODE_43,
                    RequestCodes.CODE_44,
                    RequestCodes.CODE_45,
                    RequestCodes.CODE_46,
                    RequestCodes.CODE_47,
                    RequestCodes.CODE_48,
                    RequestCodes.CODE_49,
                    RequestCodes.CODE_50,
                    RequestCodes.CODE_51,
                    RequestCodes.CODE_52,
                    RequestCodes.CODE_53,
                    RequestCodes.CODE_54,
                    RequestCodes.CODE_55,
                    RequestCodes.CODE_56
                )
            }.build()
        }

        /**
         * Double-checked locking: the second null check stops two threads that both passed the
         * first check from building two databases.
         */
        @JvmStatic
        fun getInstance(context: Context): AbstractSmartMSDB =
            instance ?: synchronized(this) {
                instance ?: buildDatabase(context).also { instance = it }
            }

        @JvmStatic
        fun getDatabase(context: Context): AbstractSmartMSDB = getInstance(context)

        @JvmStatic
        fun database(context: Context): AbstractSmartMSDB = getInstance(context)

        @JvmStatic
        fun queryBuilder(table: String): QueryBuilder = QueryBuilder(table)

        @JvmStatic
        fun newQueryBuilder(table: String): QueryBuilder = QueryBuilder(table)

        @JvmStatic
        fun createQueryBuilder(table: String): QueryBuilder = QueryBuilder(table)

        @JvmStatic
        fun builder(table: String): QueryBuilder = QueryBuilder(table)

        @JvmStatic
        fun newQuery(table: String): QueryBuilder = QueryBuilder(table)

        /** The writable database of the shared instance, for the callers that run raw queries. */
        @JvmStatic
        fun getDatabase(): SupportSQLiteDatabase =
            getInstance(SdkEnvironment.sdkState.context).openHelper.writableDatabase

        @JvmStatic
        fun update(context: Context, attachment: AttachmentEntity): Int =
            getInstance(context).attachmentDao().updateAttachment(attachment)

        /** Loads SQLCipher's native library, which the encrypted database needs before it opens. */
        @JvmStatic
        fun load() {
            System.loadLibrary("sqlcipher")
        }

        /** Closes the shared database; the next getInstance builds it again. */
        @JvmStatic
        fun close() {
            synchronized(this) {
                instance?.close()
                instance = null
            }
        }

        @JvmField
        val provider: DatabaseHolder = DatabaseHolder

        @JvmStatic
        fun getProvider(): DatabaseHolder = DatabaseHolder

        @JvmField
        val databaseHolder: DatabaseHolder = DatabaseHolder

        /** The phone row with its contact for a number (ContactApiHelper.findContact). */
        @JvmStatic
        fun findContact(context: Context, number: String): PhoneWithContact? =
            ContactApiHelper.findContact(DatabaseHolder, context, number)
    }

    /** The same database, for callers that reach it through the holder. */
    object DatabaseHolder {
        @JvmStatic
        fun getInstance(context: Context): AbstractSmartMSDB = DatabaseProvider.getInstance(context)

        @JvmStatic
        fun getDatabase(context: Context): AbstractSmartMSDB = DatabaseProvider.getInstance(context)

        @JvmStatic
        fun get(context: Context): AbstractSmartMSDB = DatabaseProvider.getInstance(context)

        /** The phone row with its contact for a number, as ContactApiHelper.findContact looks it up. */
        @JvmStatic
        fun getLocalPhoneWithContact(context: Context, number: String): PhoneWithContact? =
            ContactApiHelper.findContact(this, context, number)
    }
}
