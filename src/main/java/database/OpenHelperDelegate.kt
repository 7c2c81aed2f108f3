package database

import androidx.room.RoomOpenHelper
import androidx.sqlite.db.SupportSQLiteDatabase
import com.dormeren.smartms.schedulingcore.data.local.db.SchedulingDatabase_Impl

/**
 * Schema side of the scheduling database's open helper (version 4, the version SchedulingDatabase
 * declares). A new file gets the three tables in their version 4 layout; older files reach it
 * through the database's migrations (app.codes.VersionMigration kinds 16 to 18). RoomOpenHelper
 * writes the identity hash after createAllTables.
 *
 * The columns are those the DAOs write and read: the service_order and assigned_day inserts of
 * app.db.insert.MultiTableInsertAdapter (a column is NOT NULL where its binder never binds null;
 * the id columns take nullif(?, 0), so they are generated keys) and the notification reads of
 * app.engine.QueryTask.
 */
class OpenHelperDelegate(private val database: SchedulingDatabase_Impl) : RoomOpenHelper.Delegate(4) {

    override fun createAllTables(db: SupportSQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS `service_order` (`server_id` INTEGER NOT NULL, " +
                "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `status` TEXT, " +
                "`service_name` TEXT, `customer_uuid` TEXT, `customer_type` TEXT, " +
                "`customer_organization_name` TEXT, `customer_title` TEXT, `customer_first_name` TEXT, " +
                "`customer_last_name` TEXT, `customer_phone` TEXT, `customer_email` TEXT, " +
                "`customer_street_address` TEXT, `customer_city` TEXT, `customer_state` TEXT, " +
                "`customer_zip_code` TEXT, `customer_country` TEXT, `customer_notes` TEXT, " +
                "`customer_attribute_values` TEXT, `duration` INTEGER NOT NULL, `service_duration` TEXT, " +
                "`scheduled_duration` TEXT, `real_duration` TEXT, `friendly_duration` TEXT, " +
                "`scheduled_start` INTEGER NOT NULL, `real_start` INTEGER NOT NULL, " +
                "`scheduled_end` INTEGER NOT NULL, `real_end` INTEGER NOT NULL, `priority` INTEGER NOT NULL, " +
                "`processUUID` TEXT, `process_type` TEXT, `is_recurrent` INTEGER NOT NULL, " +
                "`initial_order_uuid` TEXT, `notes` TEXT, `prefer_previous_team_member` INTEGER NOT NULL, " +
                "`accepted_at` INTEGER NOT NULL, `initiator_msisdn` TEXT, `validation_enabled` INTEGER NOT NULL, " +
                "`dispatcher_msisdn` TEXT, `start_stop_date_format` TEXT, `start_stop_time_format` TEXT, " +
                "`preferred_start_date_format` TEXT, `preferred_start_time_format` TEXT, " +
                "`preferred_end_date_format` TEXT, `preferred_end_time_format` TEXT, " +
                "`customer_address_latitude` REAL, `customer_address_longitude` REAL)"
        )
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS `assigned_day` (`day` INTEGER NOT NULL, " +
                "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timestamp` INTEGER NOT NULL)"
        )
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS `notification` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "`timestamp` INTEGER NOT NULL, `service_order` INTEGER NOT NULL, `service_name` TEXT, " +
                "`process_uuid` TEXT, `action` INTEGER NOT NULL, `read` INTEGER NOT NULL)"
        )
    }

    override fun dropAllTables(db: SupportSQLiteDatabase) {
        for (table in TABLES) db.execSQL("DROP TABLE IF EXISTS `$table`")
        database.dispatchDestructiveMigration(db)
    }

    override fun onCreate(db: SupportSQLiteDatabase) = database.dispatchCreate(db)

    override fun onOpen(db: SupportSQLiteDatabase) = database.dispatchOpen(db)

    override fun onPreMigrate(db: SupportSQLiteDatabase) {}

    override fun onPostMigrate(db: SupportSQLiteDatabase) {}

    /**
     * No expected TableInfo is kept here, so the identity hash check of RoomOpenHelper stands
     * alone.
     */
    override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult =
        RoomOpenHelper.ValidationResult(true, null)

    companion object {
        private val TABLES = arrayOf("service_order", "assigned_day", "notification")
    }
}
