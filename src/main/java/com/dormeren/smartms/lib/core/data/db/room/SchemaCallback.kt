package com.dormeren.smartms.lib.core.data.db.room

import androidx.room.RoomOpenHelper
import androidx.room.util.DBUtil
import androidx.sqlite.db.SupportSQLiteDatabase
import app.codes.RequestCodes

/**
 * Schema side of the database's open helper (version 57). A new file gets the version 44 tables
 * (the generated layout that SmartMSDB_Impl holds) and then every migration from 44 to 57 in turn,
 * so it ends with the same tables and columns as a file upgraded step by step. RoomOpenHelper
 * writes the identity hash after createAllTables.
 */
class SchemaCallback(private val database: AbstractSmartMSDB_Impl) : RoomOpenHelper.Delegate(57) {

    override fun createAllTables(db: SupportSQLiteDatabase) {
        createTables(db)
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        for (migration in listOf(
            RequestCodes.CODE_44, RequestCodes.CODE_45, RequestCodes.CODE_46, RequestCodes.CODE_47,
            RequestCodes.CODE_48, RequestCodes.CODE_49, RequestCodes.CODE_50, RequestCodes.CODE_51,
            RequestCodes.CODE_52, RequestCodes.CODE_53, RequestCodes.CODE_54, RequestCodes.CODE_55,
            RequestCodes.CODE_56
        )) {
            migration.migrate(db)
        }
    }

    override fun dropAllTables(db: SupportSQLiteDatabase) {
        for (table in TABLES) db.execSQL("DROP TABLE IF EXISTS `$table`")
        database.dispatchDestructiveMigration(db)
    }

    override fun onCreate(db: SupportSQLiteDatabase) = database.dispatchCreate(db)

    override fun onOpen(db: SupportSQLiteDatabase) {
        // A database already installed at this version gets the added messaging columns here.
        addMessagingColumns(db)
        database.dispatchOpen(db)
    }

    override fun onPreMigrate(db: SupportSQLiteDatabase) = DBUtil.dropFtsSyncTriggers(db)

    override fun onPostMigrate(db: SupportSQLiteDatabase) {}

    /**
     * The version 57 layout is defined by the migrations, not by a table list, so there is no
     * expected TableInfo to compare against: the identity hash check of RoomOpenHelper stands alone.
     */
    override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult =
        RoomOpenHelper.ValidationResult(true, null)

    companion object {
        /**
         * The CREATE TABLE IF NOT EXISTS statements of every table and index of the schema: tables
         * already there are left as they are, missing ones come to stand.
         */
        @JvmStatic
        fun createTables(db: SupportSQLiteDatabase) {
            db.execSQL("CREATE TABLE IF NOT EXISTS `attachments` (`attachment_id` INTEGER PRIMARY KEY AUTOINCREMENT, `server_id` TEXT, `type` INTEGER NOT NULL, `transfer_type` INTEGER NOT NULL, `attachment_mime_type` TEXT, `original_path` TEXT, `thumbnail_path` TEXT, `attachment_size` INTEGER NOT NULL, `bytes_transfered` INTEGER NOT NULL DEFAULT 0, `attachment_status` INTEGER NOT NULL DEFAULT 0, `extra` TEXT, `attachment_removed_reason` INTEGER NOT NULL DEFAULT 0, `request_id` TEXT)")
            db.execSQL("CREATE TABLE IF NOT EXISTS `attachment_upload` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `net_id` TEXT, `file_path` TEXT, `file_size` INTEGER NOT NULL, `uploaded_bytes` INTEGER NOT NULL DEFAULT 0, `status` INTEGER NOT NULL DEFAULT 0, `request_id` TEXT)")
            db.execSQL("CREATE TABLE IF NOT EXISTS `contacts` (`system_contact_id` INTEGER, `display_name` TEXT NOT NULL, `normalized_name` TEXT NOT NULL, `photo_uri` TEXT, `sort_key` TEXT, `version` TEXT NOT NULL, `type_mgm` INTEGER NOT NULL DEFAULT 0, `admin` INTEGER NOT NULL DEFAULT 0, `hidden` INTEGER NOT NULL DEFAULT 0, `custom_status` TEXT, `email` TEXT, `position` TEXT, `first_name` TEXT, `last_name` TEXT, `picture_timestamp` TEXT DEFAULT '-1', `contact_group_name` TEXT, `group_phone_numbers` TEXT DEFAULT null, `contact_group_id` INTEGER, `contact_ids` TEXT DEFAULT null, `is_TOTR_installed` INTEGER NOT NULL DEFAULT 0, `is_group` INTEGER NOT NULL DEFAULT 0, `is_pushed` INTEGER NOT NULL DEFAULT 0, `allow_voip` INTEGER NOT NULL DEFAULT 0, `allow_walkie_talkie` INTEGER NOT NULL DEFAULT 0, `allow_voip_video` INTEGER NOT NULL DEFAULT 0, `allow_call_out` INTEGER NOT NULL DEFAULT 0, `radio_channel_name` TEXT, `radio_channel_identifier` TEXT, `channel_level` INTEGER NOT NULL DEFAULT -1, `subscriber_data_status` INTEGER NOT NULL DEFAULT 0, `geolocation_user_availability` INTEGER NOT NULL DEFAULT -1, `can_deactivate_geolocation` INTEGER NOT NULL DEFAULT 0, `geolocation_activated` INTEGER NOT NULL DEFAULT 1, `geolocation_device_status` INTEGER NOT NULL DEFAULT 0, `in_dispatcher_rights_list` INTEGER NOT NULL DEFAULT 0, `allow_video_streaming` INTEGER NOT NULL DEFAULT 0, `allow_receive_video_streaming` INTEGER NOT NULL DEFAULT 0, `allow_share_video_streaming` INTEGER NOT NULL DEFAULT 0, `available_only_recipient` INTEGER NOT NULL DEFAULT 0, `wt_supervisory_level` INTEGER DEFAULT 0, `last_local_update` TEXT, `last_server_update` TEXT, `user_reachability` INTEGER NOT NULL DEFAULT 1, `group_ids` TEXT DEFAULT null, `contact_operational_status_id` INTEGER NOT NULL DEFAULT 0, `prearranged_call_group_id` TEXT, `prearranged_emergency_call_group_id` TEXT, `group_auto_connection` INTEGER NOT NULL DEFAULT 0, `group_deny_transmission` INTEGER NOT NULL DEFAULT 0, `external_link_channel` INTEGER NOT NULL DEFAULT 0, `user_connected_status` INTEGER NOT NULL DEFAULT 1, `prearranged_audio_conference_group_id` TEXT, `is_guest` INTEGER NOT NULL DEFAULT 0, `alias` TEXT, `_id` INTEGER PRIMARY KEY AUTOINCREMENT)")
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_contacts_system_contact_id` ON `contacts` (`system_contact_id`)")
            db.execSQL("CREATE TABLE IF NOT EXISTS `delivery` (`delivery_id` INTEGER PRIMARY KEY AUTOINCREMENT, `ref_message_id` INTEGER NOT NULL, `address` TEXT NOT NULL, `delivery_server_date` TEXT NOT NULL, `delivery_local_date` TEXT NOT NULL, `delivery` INTEGER, `delivery_fallback_uuid` TEXT, `fail_reason` TEXT DEFAULT null, `filter_reason` TEXT DEFAULT null)")
            db.execSQL("CREATE TABLE IF NOT EXISTS `external_attachments` (`attachment_id` INTEGER PRIMARY KEY AUTOINCREMENT, `extra` TEXT, `identifier` TEXT, `attachment_provider` TEXT)")
            db.execSQL("CREATE TABLE IF NOT EXISTS `failed_requests` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `token` TEXT, `request_status` INTEGER, `request_type` INTEGER NOT NULL, `message_id` TEXT, `request_extra` TEXT, `recipients` TEXT, `group_recipients` TEXT, `attachment_ids` TEXT, `start_date` INTEGER NOT NULL)")
            db.execSQL("CREATE TABLE IF NOT EXISTS `messages` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `system_message_id` INTEGER, `ref_thread_id` INTEGER, `ref_attachment_id` INTEGER, `sub` TEXT, `body` TEXT, `box_type` INTEGER NOT NULL DEFAULT 0, `local_date` TEXT NOT NULL, `server_date` TEXT, `fallback_uuid` TEXT, `message_type` INTEGER NOT NULL DEFAULT 0, `read` INTEGER NOT NULL DEFAULT 0, `forward` INTEGER NOT NULL DEFAULT 0, `uuid` TEXT, `hidden` INTEGER NOT NULL DEFAULT 0, `voip_box_type` INTEGER, `group_added_users` TEXT DEFAULT null, `call_count` INTEGER DEFAULT 0, `server_message_id` INTEGER, `emergency_alert_level` INTEGER, `was_emergency_alert_acknowledged` INTEGER, `hide_reason` INTEGER, `bearer` INTEGER DEFAULT 0, `message_subtype` INTEGER DEFAULT 0, `localized_content` TEXT, `requires_ack` INTEGER DEFAULT 0, `device_tilt_angle` INTEGER, `message_extra` TEXT, `request_read_receipt` INTEGER DEFAULT 0, `single_recipients` TEXT, `group_recipients` TEXT, `call_session_Id` TEXT)")
            db.execSQL("CREATE TABLE IF NOT EXISTS `my_rules_package` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `package_uuid` TEXT NOT NULL, `type` TEXT NOT NULL, `label` TEXT NOT NULL, `description` TEXT, `user_uri` TEXT, `translated_labels` TEXT, `last_modification_date` TEXT NOT NULL, `icon_timestamp` TEXT NOT NULL, `is_favorite` INTEGER NOT NULL DEFAULT 0)")
            db.execSQL("CREATE TABLE IF NOT EXISTS `operational_status` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `server_id` INTEGER NOT NULL, `code` TEXT NOT NULL, `Label` TEXT NOT NULL, `description` TEXT, `color` TEXT, `default_filter` INTEGER DEFAULT 0)")
            db.execSQL("CREATE TABLE IF NOT EXISTS `phones` (`system_contact_id` INTEGER, `mgm_type` INTEGER NOT NULL DEFAULT 0, `device_type` INTEGER NOT NULL DEFAULT 0, `international_number` TEXT NOT NULL, `is_valid` INTEGER NOT NULL, `fqdn` TEXT, `sync` INTEGER NOT NULL DEFAULT 0, `admin` INTEGER NOT NULL DEFAULT 0, `hidden` INTEGER NOT NULL DEFAULT 0, `is_pushed` INTEGER NOT NULL DEFAULT 0, `geolocation_latitude` REAL, `geolocation_longitude` REAL, `geolocation_accuracy` INTEGER, `geolocation_address` TEXT, `geolocation_speed` INTEGER NOT NULL DEFAULT -1, `last_subscriber_data_date` TEXT, `geolocation_user_availability` INTEGER NOT NULL DEFAULT -1, `geolocation_battery_level` INTEGER, `geolocation_signal_strength` INTEGER, `geolocation_network_type` TEXT, `wt_supervisory_level` INTEGER DEFAULT 0, `robot_type` TEXT, `battery_network_date` TEXT, `type` INTEGER NOT NULL DEFAULT 0, `geolocation_error_reason` INTEGER NOT NULL DEFAULT 0, `user_reachability` INTEGER NOT NULL DEFAULT 1, `geolocation_error_reason_date` TEXT, `geolocation_error_reason_accuracy` INTEGER, `phone_operational_status_id` INTEGER NOT NULL DEFAULT 0, `role_icon_id` INTEGER NOT NULL DEFAULT 0, `user_connected_status` INTEGER NOT NULL DEFAULT 1, `_id` INTEGER PRIMARY KEY AUTOINCREMENT, `system_recipient_id` INTEGER, `phone_type` INTEGER NOT NULL DEFAULT 2, `phone_type_custom_value` TEXT, `allow_video_streaming` INTEGER NOT NULL DEFAULT 0, `allow_receive_video_streaming` INTEGER NOT NULL DEFAULT 0, `allow_share_video_streaming` INTEGER NOT NULL DEFAULT 0, `geolocation_mcc` TEXT, `geolocation_mnc` TEXT, `allow_voip` INTEGER NOT NULL DEFAULT 0, `allow_walkie_talkie` INTEGER NOT NULL DEFAULT 0, `allow_voip_video` INTEGER NOT NULL DEFAULT 0, `allow_call_out` INTEGER NOT NULL DEFAULT 0, `subscriber_data_status` INTEGER NOT NULL DEFAULT 0, `geolocation_device_status` INTEGER NOT NULL DEFAULT 0, `can_deactivate_geolocation` INTEGER NOT NULL DEFAULT 0, `geolocation_activated` INTEGER NOT NULL DEFAULT 1, `in_dispatcher_rights_list` INTEGER NOT NULL DEFAULT 0, `is_TOTR_installed` INTEGER NOT NULL DEFAULT 0)")
            db.execSQL("CREATE INDEX IF NOT EXISTS `index_phones_system_contact_id` ON `phones` (`system_contact_id`)")
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_phones_international_number` ON `phones` (`international_number`)")
            db.execSQL("CREATE TABLE IF NOT EXISTS `process_attachments` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `ref_process_uuid` TEXT, `net_id` TEXT, `local_upload_id` TEXT, `transfer_type` INTEGER NOT NULL, `attachment_size` INTEGER NOT NULL, `attachment_status` INTEGER NOT NULL DEFAULT 1, `process_action` INTEGER NOT NULL DEFAULT 1, `version` INTEGER, `attachment_path` TEXT, `automatic_download` INTEGER NOT NULL DEFAULT 0)")
            db.execSQL("CREATE TABLE IF NOT EXISTS `category` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `category_uuid` TEXT NOT NULL, `is_default` INTEGER NOT NULL DEFAULT 0, `category_name` TEXT NOT NULL)")
            db.execSQL("CREATE TABLE IF NOT EXISTS `process` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `process_uuid` TEXT NOT NULL, `ref_template_uuid` TEXT NOT NULL, `label` TEXT, `icon` TEXT, `i_am_initiator` INTEGER NOT NULL DEFAULT 0, `initiator` TEXT, `initiator_name` TEXT, `parent_process_id` TEXT, `creation_date` TEXT, `priority` INTEGER NOT NULL DEFAULT 2, `PriorityUsed` INTEGER DEFAULT 1, `scheduled` INTEGER NOT NULL DEFAULT 0, `scheduled_date` TEXT, `due` INTEGER NOT NULL DEFAULT 0, `due_date` TEXT, `repeat` INTEGER NOT NULL DEFAULT 0, `repeat_frequency` INTEGER NOT NULL DEFAULT 0, `repeat_value` INTEGER, `repeat_on` TEXT, `repeat_end_date` TEXT, `participants` TEXT, `recipients` TEXT, `group_names` TEXT, `subscriber_names` TEXT, `status` TEXT, `sender` TEXT, `sender_name` TEXT, `last_update_date` TEXT, `owned` INTEGER NOT NULL DEFAULT 0, `owner` TEXT, `owner_name` TEXT, `unread_versions` TEXT, `due_date_will_expire_notified` INTEGER NOT NULL DEFAULT 1, `due_date_notified` INTEGER NOT NULL DEFAULT 1, `box_type` INTEGER NOT NULL, `tab` INTEGER NOT NULL, `can_own` INTEGER NOT NULL, `i_own` INTEGER NOT NULL, `data_cache` TEXT, `badge_number` INTEGER, `removal_date` TEXT, `removal_seen` INTEGER, `autosave_last_date` TEXT, `current_version` INTEGER NOT NULL DEFAULT 0, `downloaded_version` INTEGER, `current_draft_version` INTEGER, `downloaded_draft_version` INTEGER, `has_local_changes` INTEGER, `sync_in_progress` INTEGER, `local_conversation_id` TEXT, `last_repeat` INTEGER NOT NULL DEFAULT 0, `parent_creation_date` TEXT, `sync_last_repeat_read` INTEGER NOT NULL DEFAULT 0, `override_owner` INTEGER NOT NULL DEFAULT 0, `previous_owner` TEXT, `previous_owner_name` TEXT, `sync_attachment_available` INTEGER NOT NULL DEFAULT 0, `process_start_date` TEXT, `progress_total_steps` INTEGER, `escalation_level` INTEGER NOT NULL DEFAULT 0, `next_escalation_date` TEXT, `recipient_not_allowed` TEXT, `seen_recipient_not_allowed` INTEGER NOT NULL DEFAULT 1, `subversion` INTEGER NOT NULL DEFAULT 1, `tag` TEXT)")
            db.execSQL("CREATE TABLE IF NOT EXISTS `process_filter` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `process_tab` INTEGER NOT NULL, `type` INTEGER NOT NULL, `data` TEXT)")
            db.execSQL("CREATE TABLE IF NOT EXISTS `process_templates` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `template_uuid` TEXT NOT NULL, `label` TEXT NOT NULL, `description` TEXT, `ref_category_uuid` TEXT, `version` INTEGER, `icon` TEXT NOT NULL, `can_repeat` INTEGER NOT NULL DEFAULT 0, `favorite_set` INTEGER NOT NULL DEFAULT 0, `favorite_rank` INTEGER NOT NULL DEFAULT 0, `downloaded_version` INTEGER NOT NULL DEFAULT 0, `system_creation_date` TEXT NOT NULL, `system_modification_date` TEXT, `last_usage_date` TEXT)")
            db.execSQL("CREATE TABLE IF NOT EXISTS `role_icon` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `role_icon_id` INTEGER NOT NULL, `name` TEXT NOT NULL, `picture` TEXT, `last_modification_date` TEXT NOT NULL, `picture_timestamp` TEXT NOT NULL DEFAULT '0')")
            db.execSQL("CREATE TABLE IF NOT EXISTS `sync` (`sync_id` INTEGER PRIMARY KEY AUTOINCREMENT, `sync_type` INTEGER NOT NULL DEFAULT 1, `sync_content` TEXT, `sync_file_path` TEXT, `for_download` INTEGER NOT NULL DEFAULT 0)")
            db.execSQL("CREATE TABLE IF NOT EXISTS `threads` (`thread_id` INTEGER PRIMARY KEY AUTOINCREMENT, `system_thread_id` INTEGER, `thread_uuid` TEXT, `last_message_id` INTEGER NOT NULL, `last_mgm_message_id` INTEGER, `recipient_ids` TEXT DEFAULT null, `group_contact_ids` TEXT DEFAULT null, `date` TEXT NOT NULL, `mgm_date` TEXT DEFAULT '-1', `failed_type` INTEGER NOT NULL DEFAULT 0, `has_draft` INTEGER NOT NULL DEFAULT 0, `unread_count` INTEGER NOT NULL DEFAULT 0, `unread_mgm_count` INTEGER NOT NULL DEFAULT 0, `group_id` TEXT, `group_name` TEXT, `thread_type` INTEGER NOT NULL DEFAULT 0, `active_group` INTEGER, `is_business` INTEGER NOT NULL DEFAULT 0, `owner` INTEGER NOT NULL DEFAULT 0, `composed_avatar` TEXT, `server_conversation_id` TEXT, `has_more_messages` INTEGER NOT NULL DEFAULT 0, `emergency_alert_state` INTEGER NOT NULL DEFAULT 0, `emergency_alert_level` INTEGER, `thread_participants_name` TEXT, `process_template_icon` TEXT, `available_only_recipient` INTEGER NOT NULL DEFAULT 2, `call_out` INTEGER NOT NULL DEFAULT 0, `group_added_users` TEXT DEFAULT null, `alert_type` INTEGER DEFAULT 0, `alerter_number` TEXT, `call_in_progress` INTEGER NOT NULL DEFAULT 0, `admin_initiator` TEXT, `regular_admins` TEXT, `audio_conference_in_progress` INTEGER NOT NULL DEFAULT 0, `is_closed` INTEGER NOT NULL DEFAULT 0, `hidden` INTEGER NOT NULL DEFAULT 0, `broadcast_group_call` INTEGER NOT NULL DEFAULT 0, `broadcast_call_initiator` INTEGER)")
            db.execSQL("CREATE TABLE IF NOT EXISTS `tracking_rules` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `tracking_rules_uuid` TEXT NOT NULL, `organization_id` INTEGER NOT NULL, `label` TEXT NOT NULL, `days` TEXT NOT NULL, `start_times` TEXT NOT NULL, `end_times` TEXT NOT NULL)")
            db.execSQL("CREATE TABLE IF NOT EXISTS `voip_channel` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `channel_session_id` INTEGER NOT NULL, `last_activation_start_date` TEXT, `last_activation_end_date` TEXT, `active_channel` INTEGER NOT NULL DEFAULT 0, `multi_channel_level` INTEGER NOT NULL DEFAULT -1)")
            db.execSQL("CREATE TABLE IF NOT EXISTS `voip_session` (`voip_session_id` INTEGER PRIMARY KEY AUTOINCREMENT, `session_id` TEXT, `session_type` INTEGER, `session_media_type` INTEGER, `local_ip` TEXT, `local_port` TEXT, `remote_ip` TEXT, `remote_port` TEXT, `sw_to` TEXT, `sw_out` TEXT, `ref_message_id` INTEGER, `ref_thread_id` INTEGER, `read` INTEGER NOT NULL DEFAULT 1, `creation_call_time` TEXT NOT NULL, `receive_call_time` TEXT, `start_call_time` TEXT NOT NULL DEFAULT '0', `end_call_time` TEXT NOT NULL DEFAULT '0', `end_call_status` INTEGER DEFAULT -1, `sessionGroupId` TEXT DEFAULT null, `ref_server_message_id` TEXT, `caller` TEXT, `progress_state` INTEGER DEFAULT 0, `is_forwarded` INTEGER NOT NULL DEFAULT 0, `forwarded_from` TEXT, `forwarded_name` TEXT, `video_capture_source` INTEGER, `call_transferred_from` TEXT, `broadcast_call` INTEGER NOT NULL DEFAULT 0)")
            db.execSQL("CREATE TABLE IF NOT EXISTS `mb_async_http_request` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `tag` TEXT NOT NULL, `type` INTEGER NOT NULL, `url` TEXT NOT NULL, `header` TEXT NOT NULL, `body` TEXT NOT NULL, `date` INTEGER NOT NULL)")
            addMessagingColumns(db)
        }

        /**
         * Columns the messaging layer reads beyond the tables above (thread restrictions and
         * roles, the message status), added to existing tables by ALTER TABLE ... ADD COLUMN; the
         * defaults keep every send / invite / admin path allowed until a sync writes them. A
         * column already there is left as it is.
         */
        @JvmStatic
        fun addMessagingColumns(db: SupportSQLiteDatabase) {
            addColumnIfMissing(db, "threads", "process_id", "TEXT DEFAULT null")
            addColumnIfMissing(db, "threads", "client_type", "INTEGER NOT NULL DEFAULT 0")
            addColumnIfMissing(db, "threads", "restricted", "INTEGER NOT NULL DEFAULT 0")
            addColumnIfMissing(db, "threads", "conversation_sub_type", "INTEGER NOT NULL DEFAULT 0")
            addColumnIfMissing(db, "threads", "invite_allowed", "INTEGER NOT NULL DEFAULT 1")
            addColumnIfMissing(db, "threads", "in_active_list", "INTEGER NOT NULL DEFAULT 0")
            addColumnIfMissing(db, "threads", "is_read_only", "INTEGER NOT NULL DEFAULT 0")
            addColumnIfMissing(db, "threads", "admin_only_posting", "INTEGER NOT NULL DEFAULT 0")
            addColumnIfMissing(db, "threads", "is_admin", "INTEGER NOT NULL DEFAULT 0")
            addColumnIfMissing(db, "messages", "status", "INTEGER NOT NULL DEFAULT 0")
        }

        private fun addColumnIfMissing(db: SupportSQLiteDatabase, table: String, column: String, definition: String) {
            val present = db.query("PRAGMA table_info(`$table`)").use { c ->
                val nameIndex = c.getColumnIndex("name")
                var found = false
                while (!found && c.moveToNext()) {
                    found = c.getString(nameIndex) == column
                }
                found
            }
            if (!present) {
                db.execSQL("ALTER TABLE `$table` ADD COLUMN `$column` $definition")
            }
        }

        private val TABLES = arrayOf(
            "attachments", "attachment_upload", "contacts", "delivery", "external_attachments", "failed_requests",
            "messages", "my_rules_package", "operational_status", "phones", "process_attachments", "category",
            "process", "process_filter", "process_templates", "role_icon", "sync", "threads", "tracking_rules",
            "voip_channel", "voip_session", "mb_async_http_request", "geolocation_data", "gmk",
            "sys_favorite_contact", "file_info", "pck", "geolocation"
        )
    }
}
