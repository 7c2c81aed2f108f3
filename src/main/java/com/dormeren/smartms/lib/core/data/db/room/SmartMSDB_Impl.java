/*
 * Opens, creates, checks and empties the app's SQLite database through Room for a fixed set of 22
 * tables. createOpenHelper wraps a RoomOpenHelper delegate, and the delegate's callbacks create or
 * drop the tables, compare each live table with an expected TableInfo, and start the invalidation
 * tracker when the database opens. The helper factory from the DatabaseConfiguration then builds
 * the real open helper around that delegate. createAllTables, dropAllTables, onValidateSchema,
 * createInvalidationTracker and clearAllTables each name the same 22 tables, so adding or removing
 * a table means editing all five together. getDao lazily builds one DatabaseDaoImpl per database
 * instance and returns it to every caller.
 */
package com.dormeren.smartms.lib.core.data.db.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.dormeren.smartms.lib.core.data.db.room.dao.Converters;
import com.dormeren.smartms.lib.core.data.db.room.dao.DatabaseDao;
import com.dormeren.smartms.lib.core.data.db.room.dao.DatabaseDaoImpl;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Final subclass of SmartMSDB that supplies the schema, the open helper, the invalidation tracker
 * and the DAO that SmartMSDB's abstract members require; nothing else may extend it.
 */
public final class SmartMSDB_Impl extends SmartMSDB {

  /**
   * Blank final that gets its value in the static block below rather than in the declaration. A
   * static final assigned that way is not a constant expression, so other classes read it at run
   * time instead of having 0 copied into their own code.
   */
  public static final int RESERVED_VALUE;

  /**
   * Holds the single DAO handed out by getDao. It is volatile so that a thread reading it outside
   * the lock in getDao sees either null or a fully built DatabaseDaoImpl, never a half-built one;
   * it stays null until the first getDao call.
   */
  public volatile DatabaseDao _databaseDao;

  static {
    // Runs once, when the class is initialised, and fixes RESERVED_VALUE at 0 for the lifetime of
    // the process.
    RESERVED_VALUE = 0;
  }

  /**
   * Builds the SupportSQLiteOpenHelper that Room uses for every connection. The RoomOpenHelper
   * callback handles create, upgrade and open for the schema below, and the factory in the
   * configuration turns it into the helper that actually opens the file. Room's builder supplies
   * the configuration, and SQLite touches the file only on the first readable or writable database
   * request, not here.
   */
  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 44 passed to the delegate is the schema version RoomOpenHelper works to: a file at a
    // lower version goes through the configured migrations or destructive fallback, while a new
    // file is built by createAllTables. The first hash string passed after the delegate must match
    // the value that createAllTables writes into room_master_table; RoomOpenHelper also accepts
    // the second string when it checks the stored value. A schema change that leaves these
    // untouched makes the stored and expected hashes disagree.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(44) {
      // Called on an empty database, and after dropAllTables during a destructive fallback. Every
      // statement uses IF NOT EXISTS, so running it again over tables that already exist changes
      // nothing. Each table definition here must match the TableInfo built for it in
      // onValidateSchema, column by column and default by default, or validation fails the next
      // time it runs.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Attachment rows. attachment_id is an INTEGER PRIMARY KEY with AUTOINCREMENT, so
        // inserting NULL there takes the next id, and SQLite never hands out an id that was used
        // before, even after rows are deleted. The three counters with DEFAULT 0 start at 0 when
        // an insert leaves them out, while type, transfer_type and attachment_size are NOT NULL
        // with no default and must be given on every insert.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `attachments` (`attachment_id` INTEGER PRIMARY KEY AUTOINCREMENT, `server_id` TEXT, `type` INTEGER NOT NULL, `transfer_type` INTEGER NOT NULL, `attachment_mime_type` TEXT, `original_path` TEXT, `thumbnail_path` TEXT, `attachment_size` INTEGER NOT NULL, `bytes_transfered` INTEGER NOT NULL DEFAULT 0, `attachment_status` INTEGER NOT NULL DEFAULT 0, `extra` TEXT, `attachment_removed_reason` INTEGER NOT NULL DEFAULT 0, `request_id` TEXT)");
        // Upload progress rows. file_size must be supplied because it is NOT NULL with no default.
        // uploaded_bytes and status fall back to 0, so a row inserted with only file_size and
        // file_path reads back with 0 uploaded bytes and status 0.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `attachment_upload` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `net_id` TEXT, `file_path` TEXT, `file_size` INTEGER NOT NULL, `uploaded_bytes` INTEGER NOT NULL DEFAULT 0, `status` INTEGER NOT NULL DEFAULT 0, `request_id` TEXT)");
        // Contact rows, 55 columns in all, with the _id key declared last; column order does not
        // affect the key, which is set by the PRIMARY KEY clause. display_name, normalized_name
        // and version are NOT NULL without defaults, so an insert that omits one of them fails.
        // TEXT defaults are written as SQL literals: picture_timestamp defaults to the text '-1',
        // while group_phone_numbers, contact_ids and group_ids use DEFAULT null, which stores SQL
        // NULL rather than the word null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `contacts` (`system_contact_id` INTEGER, `display_name` TEXT NOT NULL, `normalized_name` TEXT NOT NULL, `photo_uri` TEXT, `sort_key` TEXT, `version` TEXT NOT NULL, `type_mgm` INTEGER NOT NULL DEFAULT 0, `admin` INTEGER NOT NULL DEFAULT 0, `hidden` INTEGER NOT NULL DEFAULT 0, `custom_status` TEXT, `email` TEXT, `position` TEXT, `first_name` TEXT, `last_name` TEXT, `picture_timestamp` TEXT DEFAULT '-1', `contact_group_name` TEXT, `group_phone_numbers` TEXT DEFAULT null, `contact_group_id` INTEGER, `contact_ids` TEXT DEFAULT null, `is_TOTR_installed` INTEGER NOT NULL DEFAULT 0, `is_group` INTEGER NOT NULL DEFAULT 0, `is_pushed` INTEGER NOT NULL DEFAULT 0, `allow_voip` INTEGER NOT NULL DEFAULT 0, `allow_walkie_talkie` INTEGER NOT NULL DEFAULT 0, `allow_voip_video` INTEGER NOT NULL DEFAULT 0, `allow_call_out` INTEGER NOT NULL DEFAULT 0, `radio_channel_name` TEXT, `radio_channel_identifier` TEXT, `channel_level` INTEGER NOT NULL DEFAULT -1, `subscriber_data_status` INTEGER NOT NULL DEFAULT 0, `geolocation_user_availability` INTEGER NOT NULL DEFAULT -1, `can_deactivate_geolocation` INTEGER NOT NULL DEFAULT 0, `geolocation_activated` INTEGER NOT NULL DEFAULT 1, `geolocation_device_status` INTEGER NOT NULL DEFAULT 0, `in_dispatcher_rights_list` INTEGER NOT NULL DEFAULT 0, `allow_video_streaming` INTEGER NOT NULL DEFAULT 0, `allow_receive_video_streaming` INTEGER NOT NULL DEFAULT 0, `allow_share_video_streaming` INTEGER NOT NULL DEFAULT 0, `available_only_recipient` INTEGER NOT NULL DEFAULT 0, `wt_supervisory_level` INTEGER DEFAULT 0, `last_local_update` TEXT, `last_server_update` TEXT, `user_reachability` INTEGER NOT NULL DEFAULT 1, `group_ids` TEXT DEFAULT null, `contact_operational_status_id` INTEGER NOT NULL DEFAULT 0, `prearranged_call_group_id` TEXT, `prearranged_emergency_call_group_id` TEXT, `group_auto_connection` INTEGER NOT NULL DEFAULT 0, `group_deny_transmission` INTEGER NOT NULL DEFAULT 0, `external_link_channel` INTEGER NOT NULL DEFAULT 0, `user_connected_status` INTEGER NOT NULL DEFAULT 1, `prearranged_audio_conference_group_id` TEXT, `is_guest` INTEGER NOT NULL DEFAULT 0, `alias` TEXT, `_id` INTEGER PRIMARY KEY AUTOINCREMENT)");
        // Unique index on system_contact_id. SQLite treats NULLs as distinct in a unique index, so
        // any number of contacts may have a NULL system_contact_id, but two rows with the same
        // non-null value make the second insert or update fail with a constraint error.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_contacts_system_contact_id` ON `contacts` (`system_contact_id`)");
        // Delivery rows tied to a message through ref_message_id, which is a plain NOT NULL
        // integer: no foreign key is declared, so SQLite does not check that the message exists or
        // remove deliveries when it goes. fail_reason and filter_reason default to SQL NULL, which
        // matches the "null" default string recorded for them in onValidateSchema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `delivery` (`delivery_id` INTEGER PRIMARY KEY AUTOINCREMENT, `ref_message_id` INTEGER NOT NULL, `address` TEXT NOT NULL, `delivery_server_date` TEXT NOT NULL, `delivery_local_date` TEXT NOT NULL, `delivery` INTEGER, `delivery_fallback_uuid` TEXT, `fail_reason` TEXT DEFAULT null, `filter_reason` TEXT DEFAULT null)");
        // Four-column table whose only non-text column is the autoincrement key. Every other
        // column accepts NULL, so a row may be inserted with nothing but its generated
        // attachment_id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `external_attachments` (`attachment_id` INTEGER PRIMARY KEY AUTOINCREMENT, `extra` TEXT, `identifier` TEXT, `attachment_provider` TEXT)");
        // Rows queued under an autoincrement id. request_type and start_date are the only NOT NULL
        // columns and neither has a default, so both must be set on insert. start_date is stored
        // as INTEGER while most dates in this schema are TEXT, so queries comparing it have to use
        // numbers.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `failed_requests` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `token` TEXT, `request_status` INTEGER, `request_type` INTEGER NOT NULL, `message_id` TEXT, `request_extra` TEXT, `recipients` TEXT, `group_recipients` TEXT, `attachment_ids` TEXT, `start_date` INTEGER NOT NULL)");
        // Message rows, 32 columns. local_date is the one NOT NULL TEXT column with no default and
        // so must be supplied. Several flags such as call_count, bearer and requires_ack have
        // DEFAULT 0 but no NOT NULL, so an explicit NULL can still be stored in them; the default
        // applies only when the column is left out of the insert.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `messages` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `system_message_id` INTEGER, `ref_thread_id` INTEGER, `ref_attachment_id` INTEGER, `sub` TEXT, `body` TEXT, `box_type` INTEGER NOT NULL DEFAULT 0, `local_date` TEXT NOT NULL, `server_date` TEXT, `fallback_uuid` TEXT, `message_type` INTEGER NOT NULL DEFAULT 0, `read` INTEGER NOT NULL DEFAULT 0, `forward` INTEGER NOT NULL DEFAULT 0, `uuid` TEXT, `hidden` INTEGER NOT NULL DEFAULT 0, `voip_box_type` INTEGER, `group_added_users` TEXT DEFAULT null, `call_count` INTEGER DEFAULT 0, `server_message_id` INTEGER, `emergency_alert_level` INTEGER, `was_emergency_alert_acknowledged` INTEGER, `hide_reason` INTEGER, `bearer` INTEGER DEFAULT 0, `message_subtype` INTEGER DEFAULT 0, `localized_content` TEXT, `requires_ack` INTEGER DEFAULT 0, `device_tilt_angle` INTEGER, `message_extra` TEXT, `request_read_receipt` INTEGER DEFAULT 0, `single_recipients` TEXT, `group_recipients` TEXT, `call_session_Id` TEXT)");
        // Rows keyed by an autoincrement _id. package_uuid, type, label, last_modification_date
        // and icon_timestamp are NOT NULL without defaults. is_favorite defaults to 0, so a newly
        // inserted row reads back as not marked unless the insert sets the flag.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `my_rules_package` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `package_uuid` TEXT NOT NULL, `type` TEXT NOT NULL, `label` TEXT NOT NULL, `description` TEXT, `user_uri` TEXT, `translated_labels` TEXT, `last_modification_date` TEXT NOT NULL, `icon_timestamp` TEXT NOT NULL, `is_favorite` INTEGER NOT NULL DEFAULT 0)");
        // Note the capital L in `Label`. SQLite matches column names without regard to case, but
        // onValidateSchema keys the expected columns by the exact string, so renaming it to lower
        // case here without doing the same in the validation map would fail the schema check.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `operational_status` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `server_id` INTEGER NOT NULL, `code` TEXT NOT NULL, `Label` TEXT NOT NULL, `description` TEXT, `color` TEXT, `default_filter` INTEGER DEFAULT 0)");
        // Phone rows, 50 columns, with the autoincrement _id placed in the middle of the list.
        // REAL is used only for geolocation_latitude and geolocation_longitude. phone_type
        // defaults to 2 and geolocation_speed and geolocation_user_availability default to -1, so
        // rows inserted without them read back with those numbers rather than 0.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `phones` (`system_contact_id` INTEGER, `mgm_type` INTEGER NOT NULL DEFAULT 0, `device_type` INTEGER NOT NULL DEFAULT 0, `international_number` TEXT NOT NULL, `is_valid` INTEGER NOT NULL, `fqdn` TEXT, `sync` INTEGER NOT NULL DEFAULT 0, `admin` INTEGER NOT NULL DEFAULT 0, `hidden` INTEGER NOT NULL DEFAULT 0, `is_pushed` INTEGER NOT NULL DEFAULT 0, `geolocation_latitude` REAL, `geolocation_longitude` REAL, `geolocation_accuracy` INTEGER, `geolocation_address` TEXT, `geolocation_speed` INTEGER NOT NULL DEFAULT -1, `last_subscriber_data_date` TEXT, `geolocation_user_availability` INTEGER NOT NULL DEFAULT -1, `geolocation_battery_level` INTEGER, `geolocation_signal_strength` INTEGER, `geolocation_network_type` TEXT, `wt_supervisory_level` INTEGER DEFAULT 0, `robot_type` TEXT, `battery_network_date` TEXT, `type` INTEGER NOT NULL DEFAULT 0, `geolocation_error_reason` INTEGER NOT NULL DEFAULT 0, `user_reachability` INTEGER NOT NULL DEFAULT 1, `geolocation_error_reason_date` TEXT, `geolocation_error_reason_accuracy` INTEGER, `phone_operational_status_id` INTEGER NOT NULL DEFAULT 0, `role_icon_id` INTEGER NOT NULL DEFAULT 0, `user_connected_status` INTEGER NOT NULL DEFAULT 1, `_id` INTEGER PRIMARY KEY AUTOINCREMENT, `system_recipient_id` INTEGER, `phone_type` INTEGER NOT NULL DEFAULT 2, `phone_type_custom_value` TEXT, `allow_video_streaming` INTEGER NOT NULL DEFAULT 0, `allow_receive_video_streaming` INTEGER NOT NULL DEFAULT 0, `allow_share_video_streaming` INTEGER NOT NULL DEFAULT 0, `geolocation_mcc` TEXT, `geolocation_mnc` TEXT, `allow_voip` INTEGER NOT NULL DEFAULT 0, `allow_walkie_talkie` INTEGER NOT NULL DEFAULT 0, `allow_voip_video` INTEGER NOT NULL DEFAULT 0, `allow_call_out` INTEGER NOT NULL DEFAULT 0, `subscriber_data_status` INTEGER NOT NULL DEFAULT 0, `geolocation_device_status` INTEGER NOT NULL DEFAULT 0, `can_deactivate_geolocation` INTEGER NOT NULL DEFAULT 0, `geolocation_activated` INTEGER NOT NULL DEFAULT 1, `in_dispatcher_rights_list` INTEGER NOT NULL DEFAULT 0, `is_TOTR_installed` INTEGER NOT NULL DEFAULT 0)");
        // Non-unique index on phones.system_contact_id: many phone rows may share one contact id,
        // and the index only speeds lookups by that column.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_phones_system_contact_id` ON `phones` (`system_contact_id`)");
        // Unique index on international_number, which is also NOT NULL, so no two phone rows can
        // carry the same number. An insert repeating an existing number raises a constraint error
        // unless the DAO statement names a conflict strategy.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_phones_international_number` ON `phones` (`international_number`)");
        // Process attachment rows. attachment_status and process_action both default to 1, not 0,
        // so an insert that omits them starts at 1. transfer_type and attachment_size are NOT NULL
        // with no default and must be given.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `process_attachments` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `ref_process_uuid` TEXT, `net_id` TEXT, `local_upload_id` TEXT, `transfer_type` INTEGER NOT NULL, `attachment_size` INTEGER NOT NULL, `attachment_status` INTEGER NOT NULL DEFAULT 1, `process_action` INTEGER NOT NULL DEFAULT 1, `version` INTEGER, `attachment_path` TEXT, `automatic_download` INTEGER NOT NULL DEFAULT 0)");
        // Category rows. category_uuid and category_name are required; is_default falls back to 0.
        // Nothing in the schema stops several rows from setting is_default, because no unique
        // index covers it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `category` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `category_uuid` TEXT NOT NULL, `is_default` INTEGER NOT NULL DEFAULT 0, `category_name` TEXT NOT NULL)");
        // Process rows, 66 columns. priority defaults to 2 and PriorityUsed to 1, spelled in mixed
        // case, which the validation map repeats exactly. box_type, tab, can_own and i_own are NOT
        // NULL with no default, so every insert must set them, and process_uuid and
        // ref_template_uuid are required text. Several notification flags default to 1, so they
        // start set.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `process` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `process_uuid` TEXT NOT NULL, `ref_template_uuid` TEXT NOT NULL, `label` TEXT, `icon` TEXT, `i_am_initiator` INTEGER NOT NULL DEFAULT 0, `initiator` TEXT, `initiator_name` TEXT, `parent_process_id` TEXT, `creation_date` TEXT, `priority` INTEGER NOT NULL DEFAULT 2, `PriorityUsed` INTEGER DEFAULT 1, `scheduled` INTEGER NOT NULL DEFAULT 0, `scheduled_date` TEXT, `due` INTEGER NOT NULL DEFAULT 0, `due_date` TEXT, `repeat` INTEGER NOT NULL DEFAULT 0, `repeat_frequency` INTEGER NOT NULL DEFAULT 0, `repeat_value` INTEGER, `repeat_on` TEXT, `repeat_end_date` TEXT, `participants` TEXT, `recipients` TEXT, `group_names` TEXT, `subscriber_names` TEXT, `status` TEXT, `sender` TEXT, `sender_name` TEXT, `last_update_date` TEXT, `owned` INTEGER NOT NULL DEFAULT 0, `owner` TEXT, `owner_name` TEXT, `unread_versions` TEXT, `due_date_will_expire_notified` INTEGER NOT NULL DEFAULT 1, `due_date_notified` INTEGER NOT NULL DEFAULT 1, `box_type` INTEGER NOT NULL, `tab` INTEGER NOT NULL, `can_own` INTEGER NOT NULL, `i_own` INTEGER NOT NULL, `data_cache` TEXT, `badge_number` INTEGER, `removal_date` TEXT, `removal_seen` INTEGER, `autosave_last_date` TEXT, `current_version` INTEGER NOT NULL DEFAULT 0, `downloaded_version` INTEGER, `current_draft_version` INTEGER, `downloaded_draft_version` INTEGER, `has_local_changes` INTEGER, `sync_in_progress` INTEGER, `local_conversation_id` TEXT, `last_repeat` INTEGER NOT NULL DEFAULT 0, `parent_creation_date` TEXT, `sync_last_repeat_read` INTEGER NOT NULL DEFAULT 0, `override_owner` INTEGER NOT NULL DEFAULT 0, `previous_owner` TEXT, `previous_owner_name` TEXT, `sync_attachment_available` INTEGER NOT NULL DEFAULT 0, `process_start_date` TEXT, `progress_total_steps` INTEGER, `escalation_level` INTEGER NOT NULL DEFAULT 0, `next_escalation_date` TEXT, `recipient_not_allowed` TEXT, `seen_recipient_not_allowed` INTEGER NOT NULL DEFAULT 1, `subversion` INTEGER NOT NULL DEFAULT 1, `tag` TEXT)");
        // Filter rows per process tab. process_tab and type are required integers and data is free
        // text that may be NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `process_filter` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `process_tab` INTEGER NOT NULL, `type` INTEGER NOT NULL, `data` TEXT)");
        // Template rows. template_uuid, label, icon and system_creation_date are required. The
        // counters can_repeat, favorite_set, favorite_rank and downloaded_version start at 0,
        // while version, which has no default, stays NULL when left out.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `process_templates` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `template_uuid` TEXT NOT NULL, `label` TEXT NOT NULL, `description` TEXT, `ref_category_uuid` TEXT, `version` INTEGER, `icon` TEXT NOT NULL, `can_repeat` INTEGER NOT NULL DEFAULT 0, `favorite_set` INTEGER NOT NULL DEFAULT 0, `favorite_rank` INTEGER NOT NULL DEFAULT 0, `downloaded_version` INTEGER NOT NULL DEFAULT 0, `system_creation_date` TEXT NOT NULL, `system_modification_date` TEXT, `last_usage_date` TEXT)");
        // Role icon rows. picture_timestamp is NOT NULL with the text default '0', so an insert
        // that omits it stores the string 0. The picture column itself may be NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `role_icon` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `role_icon_id` INTEGER NOT NULL, `name` TEXT NOT NULL, `picture` TEXT, `last_modification_date` TEXT NOT NULL, `picture_timestamp` TEXT NOT NULL DEFAULT '0')");
        // Queue of rows keyed by sync_id. sync_type defaults to 1 and for_download to 0, so a bare
        // insert yields type 1 with for_download 0.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `sync` (`sync_id` INTEGER PRIMARY KEY AUTOINCREMENT, `sync_type` INTEGER NOT NULL DEFAULT 1, `sync_content` TEXT, `sync_file_path` TEXT, `for_download` INTEGER NOT NULL DEFAULT 0)");
        // Conversation rows, 39 columns, keyed by the autoincrement thread_id. last_message_id and
        // date are NOT NULL without defaults. mgm_date defaults to the text '-1', and
        // available_only_recipient defaults to 2 here, whereas the column of the same name in
        // contacts defaults to 0.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `threads` (`thread_id` INTEGER PRIMARY KEY AUTOINCREMENT, `system_thread_id` INTEGER, `thread_uuid` TEXT, `last_message_id` INTEGER NOT NULL, `last_mgm_message_id` INTEGER, `recipient_ids` TEXT DEFAULT null, `group_contact_ids` TEXT DEFAULT null, `date` TEXT NOT NULL, `mgm_date` TEXT DEFAULT '-1', `failed_type` INTEGER NOT NULL DEFAULT 0, `has_draft` INTEGER NOT NULL DEFAULT 0, `unread_count` INTEGER NOT NULL DEFAULT 0, `unread_mgm_count` INTEGER NOT NULL DEFAULT 0, `group_id` TEXT, `group_name` TEXT, `thread_type` INTEGER NOT NULL DEFAULT 0, `active_group` INTEGER, `is_business` INTEGER NOT NULL DEFAULT 0, `owner` INTEGER NOT NULL DEFAULT 0, `composed_avatar` TEXT, `server_conversation_id` TEXT, `has_more_messages` INTEGER NOT NULL DEFAULT 0, `emergency_alert_state` INTEGER NOT NULL DEFAULT 0, `emergency_alert_level` INTEGER, `thread_participants_name` TEXT, `process_template_icon` TEXT, `available_only_recipient` INTEGER NOT NULL DEFAULT 2, `call_out` INTEGER NOT NULL DEFAULT 0, `group_added_users` TEXT DEFAULT null, `alert_type` INTEGER DEFAULT 0, `alerter_number` TEXT, `call_in_progress` INTEGER NOT NULL DEFAULT 0, `admin_initiator` TEXT, `regular_admins` TEXT, `audio_conference_in_progress` INTEGER NOT NULL DEFAULT 0, `is_closed` INTEGER NOT NULL DEFAULT 0, `hidden` INTEGER NOT NULL DEFAULT 0, `broadcast_group_call` INTEGER NOT NULL DEFAULT 0, `broadcast_call_initiator` INTEGER)");
        // Rule rows in which days, start_times and end_times are all required TEXT. The schema
        // does not check that the three hold matching numbers of entries; any such rule belongs to
        // the code that writes them.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tracking_rules` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `tracking_rules_uuid` TEXT NOT NULL, `organization_id` INTEGER NOT NULL, `label` TEXT NOT NULL, `days` TEXT NOT NULL, `start_times` TEXT NOT NULL, `end_times` TEXT NOT NULL)");
        // Channel rows. channel_session_id is required; multi_channel_level defaults to -1 and
        // active_channel to 0.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `voip_channel` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `channel_session_id` INTEGER NOT NULL, `last_activation_start_date` TEXT, `last_activation_end_date` TEXT, `active_channel` INTEGER NOT NULL DEFAULT 0, `multi_channel_level` INTEGER NOT NULL DEFAULT -1)");
        // Call session rows, 28 columns. creation_call_time must be supplied. start_call_time and
        // end_call_time are NOT NULL with the text default '0', so an omitted value stores the
        // string 0, not NULL. The ports are TEXT, not INTEGER, and end_call_status defaults to -1
        // while still accepting NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `voip_session` (`voip_session_id` INTEGER PRIMARY KEY AUTOINCREMENT, `session_id` TEXT, `session_type` INTEGER, `session_media_type` INTEGER, `local_ip` TEXT, `local_port` TEXT, `remote_ip` TEXT, `remote_port` TEXT, `sw_to` TEXT, `sw_out` TEXT, `ref_message_id` INTEGER, `ref_thread_id` INTEGER, `read` INTEGER NOT NULL DEFAULT 1, `creation_call_time` TEXT NOT NULL, `receive_call_time` TEXT, `start_call_time` TEXT NOT NULL DEFAULT '0', `end_call_time` TEXT NOT NULL DEFAULT '0', `end_call_status` INTEGER DEFAULT -1, `sessionGroupId` TEXT DEFAULT null, `ref_server_message_id` TEXT, `caller` TEXT, `progress_state` INTEGER DEFAULT 0, `is_forwarded` INTEGER NOT NULL DEFAULT 0, `forwarded_from` TEXT, `forwarded_name` TEXT, `video_capture_source` INTEGER, `call_transferred_from` TEXT, `broadcast_call` INTEGER NOT NULL DEFAULT 0)");
        // Stored HTTP requests. Every column except the key is NOT NULL and none has a default, so
        // an insert must give tag, type, url, header, body and date, and date is an INTEGER.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `mb_async_http_request` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `tag` TEXT NOT NULL, `type` INTEGER NOT NULL, `url` TEXT NOT NULL, `header` TEXT NOT NULL, `body` TEXT NOT NULL, `date` INTEGER NOT NULL)");
        // Room's bookkeeping table. It is not one of the 22 entity tables, so it is absent from
        // the drop, clear, tracker and validation lists and survives dropAllTables.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Writes the schema hash under a fixed row id. INSERT OR REPLACE overwrites that one row
        // when createAllTables runs again after a destructive drop, instead of failing on the
        // existing key. The hash text must stay identical to the first hash string given to the
        // RoomOpenHelper.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c792af416a4367a2b27fd7cf2f23db26')");
      }

      // Used by RoomOpenHelper when it falls back to a destructive migration. It removes the 22
      // entity tables and their data, then lets the registered callbacks react; the bookkeeping
      // table is left in place and is rewritten when createAllTables runs next.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Tables are dropped in the order they were created. No table declares a foreign key, so
        // no order constraint applies between them, and IF EXISTS makes a missing table a no-op
        // rather than an error.
        _db.execSQL("DROP TABLE IF EXISTS `attachments`");
        _db.execSQL("DROP TABLE IF EXISTS `attachment_upload`");
        _db.execSQL("DROP TABLE IF EXISTS `contacts`");
        _db.execSQL("DROP TABLE IF EXISTS `delivery`");
        _db.execSQL("DROP TABLE IF EXISTS `external_attachments`");
        _db.execSQL("DROP TABLE IF EXISTS `failed_requests`");
        _db.execSQL("DROP TABLE IF EXISTS `messages`");
        _db.execSQL("DROP TABLE IF EXISTS `my_rules_package`");
        _db.execSQL("DROP TABLE IF EXISTS `operational_status`");
        _db.execSQL("DROP TABLE IF EXISTS `phones`");
        _db.execSQL("DROP TABLE IF EXISTS `process_attachments`");
        _db.execSQL("DROP TABLE IF EXISTS `category`");
        _db.execSQL("DROP TABLE IF EXISTS `process`");
        _db.execSQL("DROP TABLE IF EXISTS `process_filter`");
        _db.execSQL("DROP TABLE IF EXISTS `process_templates`");
        _db.execSQL("DROP TABLE IF EXISTS `role_icon`");
        _db.execSQL("DROP TABLE IF EXISTS `sync`");
        _db.execSQL("DROP TABLE IF EXISTS `threads`");
        _db.execSQL("DROP TABLE IF EXISTS `tracking_rules`");
        _db.execSQL("DROP TABLE IF EXISTS `voip_channel`");
        _db.execSQL("DROP TABLE IF EXISTS `voip_session`");
        _db.execSQL("DROP TABLE IF EXISTS `mb_async_http_request`");
        // The callbacks run only after every drop has finished, so a callback's
        // onDestructiveMigration sees a database with no entity tables. mCallbacks is null when
        // the builder registered none, which is why it is checked first.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after the tables are first created and passes the freshly built database to each
      // registered callback in registration order; nothing runs when no callbacks were added.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs every time a connection opens, after any create or migration. It stores the database
      // handle, starts the invalidation tracker, then notifies callbacks, so a callback's onOpen
      // can already rely on change tracking.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Keeps the open handle on the RoomDatabase before tracker setup and before the callbacks
        // run, since both may use the database through this instance.
        mDatabase = _db;
        // Lets the invalidation tracker set up its change-logging state on this connection;
        // without it, observers of the tables listed in createInvalidationTracker would not be
        // told about writes.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs before migrations. It removes Room's FTS content-sync triggers so that migration
      // statements do not fire them; the shadow-table map in createInvalidationTracker is empty,
      // so there may be none to remove.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Called by RoomOpenHelper after a create or migration to prove that the file matches the
      // schema this class expects. It builds the expected TableInfo for one table at a time, reads
      // the live one, and returns at the first mismatch, so a report names a single table even
      // when several differ. Success is reported only after all 22 tables pass.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The map capacity equals the column count. HashMap rounds 13 up to a 16-slot table with a
        // resize threshold of 12, so the thirteenth put grows it once; the count affects speed
        // only, not the comparison.
        final HashMap<String, TableInfo.Column> _columnsAttachments = new HashMap<String, TableInfo.Column>(13);
        // Column arguments are name, declared type, not-null flag, position in the primary key (1
        // for the key column, 0 otherwise) and the default as SQL text, or null for none. The key
        // is INTEGER with not-null false because the CREATE statement gives it no NOT NULL.
        _columnsAttachments.put("attachment_id", new TableInfo.Column("attachment_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAttachments.put("server_id", new TableInfo.Column("server_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAttachments.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAttachments.put("transfer_type", new TableInfo.Column("transfer_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAttachments.put("attachment_mime_type", new TableInfo.Column("attachment_mime_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAttachments.put("original_path", new TableInfo.Column("original_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAttachments.put("thumbnail_path", new TableInfo.Column("thumbnail_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAttachments.put("attachment_size", new TableInfo.Column("attachment_size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The default is recorded as the string "0", the literal from DEFAULT 0 in the CREATE
        // statement, so the comparison can match it against the default SQLite reports for the
        // live column.
        _columnsAttachments.put("bytes_transfered", new TableInfo.Column("bytes_transfered", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsAttachments.put("attachment_status", new TableInfo.Column("attachment_status", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsAttachments.put("extra", new TableInfo.Column("extra", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAttachments.put("attachment_removed_reason", new TableInfo.Column("attachment_removed_reason", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsAttachments.put("request_id", new TableInfo.Column("request_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys or indices are expected here; empty sets mean the live table must report
        // none either.
        final HashSet<TableInfo.ForeignKey> _foreignKeysAttachments = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAttachments = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAttachments = new TableInfo("attachments", _columnsAttachments, _foreignKeysAttachments, _indicesAttachments);
        // Reads the table as SQLite currently describes it, including its columns, foreign keys
        // and indices, for comparison with the expected description built above.
        final TableInfo _existingAttachments = TableInfo.read(_db, "attachments");
        // On mismatch the method stops and returns a failed result whose message names the table
        // and its entity class and then prints the expected and found descriptions one after the
        // other; RoomOpenHelper reports that message when it rejects the open.
        if (! _infoAttachments.equals(_existingAttachments)) {
          return new RoomOpenHelper.ValidationResult(false, "attachments(com.dormeren.smartms.lib.core.data.db.room.entities.AttachmentEntity).\n"
                  + " Expected:\n" + _infoAttachments + "\n"
                  + " Found:\n" + _existingAttachments);
        }
        // Expected shape of attachment_upload: seven columns, with the defaults "0" on
        // uploaded_bytes and status matching the DEFAULT 0 clauses in createAllTables.
        final HashMap<String, TableInfo.Column> _columnsAttachmentUpload = new HashMap<String, TableInfo.Column>(7);
        _columnsAttachmentUpload.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAttachmentUpload.put("net_id", new TableInfo.Column("net_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAttachmentUpload.put("file_path", new TableInfo.Column("file_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAttachmentUpload.put("file_size", new TableInfo.Column("file_size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAttachmentUpload.put("uploaded_bytes", new TableInfo.Column("uploaded_bytes", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsAttachmentUpload.put("status", new TableInfo.Column("status", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsAttachmentUpload.put("request_id", new TableInfo.Column("request_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAttachmentUpload = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAttachmentUpload = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAttachmentUpload = new TableInfo("attachment_upload", _columnsAttachmentUpload, _foreignKeysAttachmentUpload, _indicesAttachmentUpload);
        final TableInfo _existingAttachmentUpload = TableInfo.read(_db, "attachment_upload");
        if (! _infoAttachmentUpload.equals(_existingAttachmentUpload)) {
          return new RoomOpenHelper.ValidationResult(false, "attachment_upload(com.dormeren.smartms.lib.core.data.db.room.entities.AttachmentUploadEntity).\n"
                  + " Expected:\n" + _infoAttachmentUpload + "\n"
                  + " Found:\n" + _existingAttachmentUpload);
        }
        // Expected shape of contacts: 55 columns. A capacity of 55 gives a 64-slot table with a
        // threshold of 48, so the 49th put grows it once.
        final HashMap<String, TableInfo.Column> _columnsContacts = new HashMap<String, TableInfo.Column>(55);
        _columnsContacts.put("system_contact_id", new TableInfo.Column("system_contact_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("display_name", new TableInfo.Column("display_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("normalized_name", new TableInfo.Column("normalized_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("photo_uri", new TableInfo.Column("photo_uri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("sort_key", new TableInfo.Column("sort_key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("version", new TableInfo.Column("version", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("type_mgm", new TableInfo.Column("type_mgm", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("admin", new TableInfo.Column("admin", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("hidden", new TableInfo.Column("hidden", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("custom_status", new TableInfo.Column("custom_status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("email", new TableInfo.Column("email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("position", new TableInfo.Column("position", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("first_name", new TableInfo.Column("first_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("last_name", new TableInfo.Column("last_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Quoted defaults keep their quotes: DEFAULT '-1' in SQL is recorded as "'-1'", so
        // dropping the quotes in either place makes the two descriptions disagree.
        _columnsContacts.put("picture_timestamp", new TableInfo.Column("picture_timestamp", "TEXT", false, 0, "'-1'", TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("contact_group_name", new TableInfo.Column("contact_group_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // DEFAULT null is recorded as the string "null", the SQL keyword as written, which is
        // different from passing Java null; Java null means the column has no default at all.
        _columnsContacts.put("group_phone_numbers", new TableInfo.Column("group_phone_numbers", "TEXT", false, 0, "null", TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("contact_group_id", new TableInfo.Column("contact_group_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("contact_ids", new TableInfo.Column("contact_ids", "TEXT", false, 0, "null", TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("is_TOTR_installed", new TableInfo.Column("is_TOTR_installed", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("is_group", new TableInfo.Column("is_group", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("is_pushed", new TableInfo.Column("is_pushed", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("allow_voip", new TableInfo.Column("allow_voip", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("allow_walkie_talkie", new TableInfo.Column("allow_walkie_talkie", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("allow_voip_video", new TableInfo.Column("allow_voip_video", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("allow_call_out", new TableInfo.Column("allow_call_out", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("radio_channel_name", new TableInfo.Column("radio_channel_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("radio_channel_identifier", new TableInfo.Column("radio_channel_identifier", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("channel_level", new TableInfo.Column("channel_level", "INTEGER", true, 0, "-1", TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("subscriber_data_status", new TableInfo.Column("subscriber_data_status", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("geolocation_user_availability", new TableInfo.Column("geolocation_user_availability", "INTEGER", true, 0, "-1", TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("can_deactivate_geolocation", new TableInfo.Column("can_deactivate_geolocation", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("geolocation_activated", new TableInfo.Column("geolocation_activated", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("geolocation_device_status", new TableInfo.Column("geolocation_device_status", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("in_dispatcher_rights_list", new TableInfo.Column("in_dispatcher_rights_list", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("allow_video_streaming", new TableInfo.Column("allow_video_streaming", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("allow_receive_video_streaming", new TableInfo.Column("allow_receive_video_streaming", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("allow_share_video_streaming", new TableInfo.Column("allow_share_video_streaming", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("available_only_recipient", new TableInfo.Column("available_only_recipient", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("wt_supervisory_level", new TableInfo.Column("wt_supervisory_level", "INTEGER", false, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("last_local_update", new TableInfo.Column("last_local_update", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("last_server_update", new TableInfo.Column("last_server_update", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("user_reachability", new TableInfo.Column("user_reachability", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("group_ids", new TableInfo.Column("group_ids", "TEXT", false, 0, "null", TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("contact_operational_status_id", new TableInfo.Column("contact_operational_status_id", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("prearranged_call_group_id", new TableInfo.Column("prearranged_call_group_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("prearranged_emergency_call_group_id", new TableInfo.Column("prearranged_emergency_call_group_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("group_auto_connection", new TableInfo.Column("group_auto_connection", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("group_deny_transmission", new TableInfo.Column("group_deny_transmission", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("external_link_channel", new TableInfo.Column("external_link_channel", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("user_connected_status", new TableInfo.Column("user_connected_status", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("prearranged_audio_conference_group_id", new TableInfo.Column("prearranged_audio_conference_group_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("is_guest", new TableInfo.Column("is_guest", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsContacts.put("alias", new TableInfo.Column("alias", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The _id column is put last, matching its position in the CREATE statement, though the
        // map is keyed by name, so the order of puts does not matter to the comparison.
        _columnsContacts.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysContacts = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesContacts = new HashSet<TableInfo.Index>(1);
        // The expected unique index names the exact index from createAllTables, so renaming the
        // index or changing its uniqueness in only one place fails validation.
        _indicesContacts.add(new TableInfo.Index("index_contacts_system_contact_id", true, Arrays.asList("system_contact_id")));
        final TableInfo _infoContacts = new TableInfo("contacts", _columnsContacts, _foreignKeysContacts, _indicesContacts);
        final TableInfo _existingContacts = TableInfo.read(_db, "contacts");
        if (! _infoContacts.equals(_existingContacts)) {
          return new RoomOpenHelper.ValidationResult(false, "contacts(com.dormeren.smartms.lib.core.data.db.room.entities.ContactEntity).\n"
                  + " Expected:\n" + _infoContacts + "\n"
                  + " Found:\n" + _existingContacts);
        }
        // Expected shape of delivery: nine columns with two "null" text defaults and no indices.
        final HashMap<String, TableInfo.Column> _columnsDelivery = new HashMap<String, TableInfo.Column>(9);
        _columnsDelivery.put("delivery_id", new TableInfo.Column("delivery_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDelivery.put("ref_message_id", new TableInfo.Column("ref_message_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDelivery.put("address", new TableInfo.Column("address", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDelivery.put("delivery_server_date", new TableInfo.Column("delivery_server_date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDelivery.put("delivery_local_date", new TableInfo.Column("delivery_local_date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDelivery.put("delivery", new TableInfo.Column("delivery", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDelivery.put("delivery_fallback_uuid", new TableInfo.Column("delivery_fallback_uuid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDelivery.put("fail_reason", new TableInfo.Column("fail_reason", "TEXT", false, 0, "null", TableInfo.CREATED_FROM_ENTITY));
        _columnsDelivery.put("filter_reason", new TableInfo.Column("filter_reason", "TEXT", false, 0, "null", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDelivery = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDelivery = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDelivery = new TableInfo("delivery", _columnsDelivery, _foreignKeysDelivery, _indicesDelivery);
        final TableInfo _existingDelivery = TableInfo.read(_db, "delivery");
        if (! _infoDelivery.equals(_existingDelivery)) {
          return new RoomOpenHelper.ValidationResult(false, "delivery(com.dormeren.smartms.lib.core.data.db.room.entities.DeliveryEntity).\n"
                  + " Expected:\n" + _infoDelivery + "\n"
                  + " Found:\n" + _existingDelivery);
        }
        // Expected shape of external_attachments: four nullable columns besides the key. A
        // capacity of 4 gives a 4-slot table with threshold 3, so the fourth put resizes it.
        final HashMap<String, TableInfo.Column> _columnsExternalAttachments = new HashMap<String, TableInfo.Column>(4);
        _columnsExternalAttachments.put("attachment_id", new TableInfo.Column("attachment_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExternalAttachments.put("extra", new TableInfo.Column("extra", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExternalAttachments.put("identifier", new TableInfo.Column("identifier", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExternalAttachments.put("attachment_provider", new TableInfo.Column("attachment_provider", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysExternalAttachments = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesExternalAttachments = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoExternalAttachments = new TableInfo("external_attachments", _columnsExternalAttachments, _foreignKeysExternalAttachments, _indicesExternalAttachments);
        final TableInfo _existingExternalAttachments = TableInfo.read(_db, "external_attachments");
        if (! _infoExternalAttachments.equals(_existingExternalAttachments)) {
          return new RoomOpenHelper.ValidationResult(false, "external_attachments(com.dormeren.smartms.lib.core.data.db.room.entities.ExternalAttachmentEntity).\n"
                  + " Expected:\n" + _infoExternalAttachments + "\n"
                  + " Found:\n" + _existingExternalAttachments);
        }
        // Expected shape of failed_requests. request_status is INTEGER yet nullable, unlike
        // request_type, matching the NOT NULL that only request_type carries in createAllTables.
        final HashMap<String, TableInfo.Column> _columnsFailedRequests = new HashMap<String, TableInfo.Column>(10);
        _columnsFailedRequests.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFailedRequests.put("token", new TableInfo.Column("token", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFailedRequests.put("request_status", new TableInfo.Column("request_status", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFailedRequests.put("request_type", new TableInfo.Column("request_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFailedRequests.put("message_id", new TableInfo.Column("message_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFailedRequests.put("request_extra", new TableInfo.Column("request_extra", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFailedRequests.put("recipients", new TableInfo.Column("recipients", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFailedRequests.put("group_recipients", new TableInfo.Column("group_recipients", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFailedRequests.put("attachment_ids", new TableInfo.Column("attachment_ids", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFailedRequests.put("start_date", new TableInfo.Column("start_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFailedRequests = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFailedRequests = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFailedRequests = new TableInfo("failed_requests", _columnsFailedRequests, _foreignKeysFailedRequests, _indicesFailedRequests);
        final TableInfo _existingFailedRequests = TableInfo.read(_db, "failed_requests");
        if (! _infoFailedRequests.equals(_existingFailedRequests)) {
          return new RoomOpenHelper.ValidationResult(false, "failed_requests(com.dormeren.smartms.lib.core.data.db.room.entities.FailedRequestEntity).\n"
                  + " Expected:\n" + _infoFailedRequests + "\n"
                  + " Found:\n" + _existingFailedRequests);
        }
        // Expected shape of messages: 32 columns. Flags such as call_count carry a "0" default but
        // not-null false, matching the SQL, where they have DEFAULT 0 without NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsMessages = new HashMap<String, TableInfo.Column>(32);
        _columnsMessages.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("system_message_id", new TableInfo.Column("system_message_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("ref_thread_id", new TableInfo.Column("ref_thread_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("ref_attachment_id", new TableInfo.Column("ref_attachment_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("sub", new TableInfo.Column("sub", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("body", new TableInfo.Column("body", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("box_type", new TableInfo.Column("box_type", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("local_date", new TableInfo.Column("local_date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("server_date", new TableInfo.Column("server_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("fallback_uuid", new TableInfo.Column("fallback_uuid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("message_type", new TableInfo.Column("message_type", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("read", new TableInfo.Column("read", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("forward", new TableInfo.Column("forward", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("uuid", new TableInfo.Column("uuid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("hidden", new TableInfo.Column("hidden", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("voip_box_type", new TableInfo.Column("voip_box_type", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("group_added_users", new TableInfo.Column("group_added_users", "TEXT", false, 0, "null", TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("call_count", new TableInfo.Column("call_count", "INTEGER", false, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("server_message_id", new TableInfo.Column("server_message_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("emergency_alert_level", new TableInfo.Column("emergency_alert_level", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("was_emergency_alert_acknowledged", new TableInfo.Column("was_emergency_alert_acknowledged", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("hide_reason", new TableInfo.Column("hide_reason", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("bearer", new TableInfo.Column("bearer", "INTEGER", false, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("message_subtype", new TableInfo.Column("message_subtype", "INTEGER", false, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("localized_content", new TableInfo.Column("localized_content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("requires_ack", new TableInfo.Column("requires_ack", "INTEGER", false, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("device_tilt_angle", new TableInfo.Column("device_tilt_angle", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("message_extra", new TableInfo.Column("message_extra", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("request_read_receipt", new TableInfo.Column("request_read_receipt", "INTEGER", false, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("single_recipients", new TableInfo.Column("single_recipients", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("group_recipients", new TableInfo.Column("group_recipients", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("call_session_Id", new TableInfo.Column("call_session_Id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMessages = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMessages = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMessages = new TableInfo("messages", _columnsMessages, _foreignKeysMessages, _indicesMessages);
        final TableInfo _existingMessages = TableInfo.read(_db, "messages");
        if (! _infoMessages.equals(_existingMessages)) {
          return new RoomOpenHelper.ValidationResult(false, "messages(com.dormeren.smartms.lib.core.data.db.room.entities.MessageEntity).\n"
                  + " Expected:\n" + _infoMessages + "\n"
                  + " Found:\n" + _existingMessages);
        }
        // Expected shape of my_rules_package: ten columns, is_favorite being the only one with a
        // default.
        final HashMap<String, TableInfo.Column> _columnsMyRulesPackage = new HashMap<String, TableInfo.Column>(10);
        _columnsMyRulesPackage.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyRulesPackage.put("package_uuid", new TableInfo.Column("package_uuid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyRulesPackage.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyRulesPackage.put("label", new TableInfo.Column("label", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyRulesPackage.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyRulesPackage.put("user_uri", new TableInfo.Column("user_uri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyRulesPackage.put("translated_labels", new TableInfo.Column("translated_labels", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyRulesPackage.put("last_modification_date", new TableInfo.Column("last_modification_date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyRulesPackage.put("icon_timestamp", new TableInfo.Column("icon_timestamp", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyRulesPackage.put("is_favorite", new TableInfo.Column("is_favorite", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMyRulesPackage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMyRulesPackage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMyRulesPackage = new TableInfo("my_rules_package", _columnsMyRulesPackage, _foreignKeysMyRulesPackage, _indicesMyRulesPackage);
        final TableInfo _existingMyRulesPackage = TableInfo.read(_db, "my_rules_package");
        if (! _infoMyRulesPackage.equals(_existingMyRulesPackage)) {
          return new RoomOpenHelper.ValidationResult(false, "my_rules_package(com.dormeren.smartms.lib.core.data.db.room.entities.MyRulesPackageEntity).\n"
                  + " Expected:\n" + _infoMyRulesPackage + "\n"
                  + " Found:\n" + _existingMyRulesPackage);
        }
        // Expected shape of operational_status. default_filter is nullable with default "0", the
        // same mix of DEFAULT without NOT NULL used in the SQL.
        final HashMap<String, TableInfo.Column> _columnsOperationalStatus = new HashMap<String, TableInfo.Column>(7);
        _columnsOperationalStatus.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOperationalStatus.put("server_id", new TableInfo.Column("server_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOperationalStatus.put("code", new TableInfo.Column("code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The map key and column name use the capital L from the CREATE statement; both sides are
        // compared by exact name.
        _columnsOperationalStatus.put("Label", new TableInfo.Column("Label", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOperationalStatus.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOperationalStatus.put("color", new TableInfo.Column("color", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOperationalStatus.put("default_filter", new TableInfo.Column("default_filter", "INTEGER", false, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOperationalStatus = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOperationalStatus = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOperationalStatus = new TableInfo("operational_status", _columnsOperationalStatus, _foreignKeysOperationalStatus, _indicesOperationalStatus);
        final TableInfo _existingOperationalStatus = TableInfo.read(_db, "operational_status");
        if (! _infoOperationalStatus.equals(_existingOperationalStatus)) {
          return new RoomOpenHelper.ValidationResult(false, "operational_status(com.dormeren.smartms.lib.core.data.db.room.entities.OperationalStatusEntity).\n"
                  + " Expected:\n" + _infoOperationalStatus + "\n"
                  + " Found:\n" + _existingOperationalStatus);
        }
        // Expected shape of phones: 50 columns and the two indices declared after them.
        final HashMap<String, TableInfo.Column> _columnsPhones = new HashMap<String, TableInfo.Column>(50);
        _columnsPhones.put("system_contact_id", new TableInfo.Column("system_contact_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhones.put("mgm_type", new TableInfo.Column("mgm_type", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsPhones.put("device_type", new TableInfo.Column("device_type", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsPhones.put("international_number", new TableInfo.Column("international_number", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhones.put("is_valid", new TableInfo.Column("is_valid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhones.put("fqdn", new TableInfo.Column("fqdn", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhones.put("sync", new TableInfo.Column("sync", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsPhones.put("admin", new TableInfo.Column("admin", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsPhones.put("hidden", new TableInfo.Column("hidden", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsPhones.put("is_pushed", new TableInfo.Column("is_pushed", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        // Latitude and longitude are the only REAL columns; declaring either as INTEGER here would
        // disagree with the live table's type.
        _columnsPhones.put("geolocation_latitude", new TableInfo.Column("geolocation_latitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhones.put("geolocation_longitude", new TableInfo.Column("geolocation_longitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhones.put("geolocation_accuracy", new TableInfo.Column("geolocation_accuracy", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhones.put("geolocation_address", new TableInfo.Column("geolocation_address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhones.put("geolocation_speed", new TableInfo.Column("geolocation_speed", "INTEGER", true, 0, "-1", TableInfo.CREATED_FROM_ENTITY));
        _columnsPhones.put("last_subscriber_data_date", new TableInfo.Column("last_subscriber_data_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhones.put("geolocation_user_availability", new TableInfo.Column("geolocation_user_availability", "INTEGER", true, 0, "-1", TableInfo.CREATED_FROM_ENTITY));
        _columnsPhones.put("geolocation_battery_level", new TableInfo.Column("geolocation_battery_level", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhones.put("geolocation_signal_strength", new TableInfo.Column("geolocation_signal_strength", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhones.put("geolocation_network_type", new TableInfo.Column("geolocation_network_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhones.put("wt_supervisory_level", new TableInfo.Column("wt_supervisory_level", "INTEGER", false, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsPhones.put("robot_type", new TableInfo.Column("robot_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhones.put("battery_network_date", new TableInfo.Column("battery_network_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhones.put("type", new TableInfo.Column("type", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsPhones.put("geolocation_error_reason", new TableInfo.Column("geolocation_error_reason", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsPhones.put("user_reachability", new TableInfo.Column("user_reachability", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY));
        _columnsPhones.put("geolocation_error_reason_date", new TableInfo.Column("geolocation_error_reason_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhones.put("geolocation_error_reason_accuracy", new TableInfo.Column("geolocation_error_reason_accuracy", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhones.put("phone_operational_status_id", new TableInfo.Column("phone_operational_status_id", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsPhones.put("role_icon_id", new TableInfo.Column("role_icon_id", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsPhones.put("user_connected_status", new TableInfo.Column("user_connected_status", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY));
        _columnsPhones.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhones.put("system_recipient_id", new TableInfo.Column("system_recipient_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // phone_type is expected with default "2", matching DEFAULT 2 in the SQL, so changing one
        // without the other fails the check.
        _columnsPhones.put("phone_type", new TableInfo.Column("phone_type", "INTEGER", true, 0, "2", TableInfo.CREATED_FROM_ENTITY));
        _columnsPhones.put("phone_type_custom_value", new TableInfo.Column("phone_type_custom_value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhones.put("allow_video_streaming", new TableInfo.Column("allow_video_streaming", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsPhones.put("allow_receive_video_streaming", new TableInfo.Column("allow_receive_video_streaming", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsPhones.put("allow_share_video_streaming", new TableInfo.Column("allow_share_video_streaming", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsPhones.put("geolocation_mcc", new TableInfo.Column("geolocation_mcc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhones.put("geolocation_mnc", new TableInfo.Column("geolocation_mnc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhones.put("allow_voip", new TableInfo.Column("allow_voip", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsPhones.put("allow_walkie_talkie", new TableInfo.Column("allow_walkie_talkie", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsPhones.put("allow_voip_video", new TableInfo.Column("allow_voip_video", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsPhones.put("allow_call_out", new TableInfo.Column("allow_call_out", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsPhones.put("subscriber_data_status", new TableInfo.Column("subscriber_data_status", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsPhones.put("geolocation_device_status", new TableInfo.Column("geolocation_device_status", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsPhones.put("can_deactivate_geolocation", new TableInfo.Column("can_deactivate_geolocation", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsPhones.put("geolocation_activated", new TableInfo.Column("geolocation_activated", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY));
        _columnsPhones.put("in_dispatcher_rights_list", new TableInfo.Column("in_dispatcher_rights_list", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsPhones.put("is_TOTR_installed", new TableInfo.Column("is_TOTR_installed", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPhones = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPhones = new HashSet<TableInfo.Index>(2);
        // The non-unique index is marked with false and the number index with true, mirroring
        // CREATE INDEX and CREATE UNIQUE INDEX; both names must match those in createAllTables.
        _indicesPhones.add(new TableInfo.Index("index_phones_system_contact_id", false, Arrays.asList("system_contact_id")));
        _indicesPhones.add(new TableInfo.Index("index_phones_international_number", true, Arrays.asList("international_number")));
        final TableInfo _infoPhones = new TableInfo("phones", _columnsPhones, _foreignKeysPhones, _indicesPhones);
        final TableInfo _existingPhones = TableInfo.read(_db, "phones");
        if (! _infoPhones.equals(_existingPhones)) {
          return new RoomOpenHelper.ValidationResult(false, "phones(com.dormeren.smartms.lib.core.data.db.room.entities.PhonesEntity).\n"
                  + " Expected:\n" + _infoPhones + "\n"
                  + " Found:\n" + _existingPhones);
        }
        // Expected shape of process_attachments. attachment_status and process_action carry
        // default "1", which must stay in step with DEFAULT 1 in the SQL.
        final HashMap<String, TableInfo.Column> _columnsProcessAttachments = new HashMap<String, TableInfo.Column>(11);
        _columnsProcessAttachments.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcessAttachments.put("ref_process_uuid", new TableInfo.Column("ref_process_uuid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcessAttachments.put("net_id", new TableInfo.Column("net_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcessAttachments.put("local_upload_id", new TableInfo.Column("local_upload_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcessAttachments.put("transfer_type", new TableInfo.Column("transfer_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcessAttachments.put("attachment_size", new TableInfo.Column("attachment_size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcessAttachments.put("attachment_status", new TableInfo.Column("attachment_status", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY));
        _columnsProcessAttachments.put("process_action", new TableInfo.Column("process_action", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY));
        _columnsProcessAttachments.put("version", new TableInfo.Column("version", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcessAttachments.put("attachment_path", new TableInfo.Column("attachment_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcessAttachments.put("automatic_download", new TableInfo.Column("automatic_download", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProcessAttachments = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProcessAttachments = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProcessAttachments = new TableInfo("process_attachments", _columnsProcessAttachments, _foreignKeysProcessAttachments, _indicesProcessAttachments);
        final TableInfo _existingProcessAttachments = TableInfo.read(_db, "process_attachments");
        if (! _infoProcessAttachments.equals(_existingProcessAttachments)) {
          return new RoomOpenHelper.ValidationResult(false, "process_attachments(com.dormeren.smartms.lib.core.data.db.room.entities.ProcessAttachmentEntity).\n"
                  + " Expected:\n" + _infoProcessAttachments + "\n"
                  + " Found:\n" + _existingProcessAttachments);
        }
        // Expected shape of category: four columns. Its map grows once, like the other four-column
        // map.
        final HashMap<String, TableInfo.Column> _columnsCategory = new HashMap<String, TableInfo.Column>(4);
        _columnsCategory.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategory.put("category_uuid", new TableInfo.Column("category_uuid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategory.put("is_default", new TableInfo.Column("is_default", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsCategory.put("category_name", new TableInfo.Column("category_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCategory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCategory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCategory = new TableInfo("category", _columnsCategory, _foreignKeysCategory, _indicesCategory);
        final TableInfo _existingCategory = TableInfo.read(_db, "category");
        if (! _infoCategory.equals(_existingCategory)) {
          return new RoomOpenHelper.ValidationResult(false, "category(com.dormeren.smartms.lib.core.data.db.room.entities.ProcessCategoryEntity).\n"
                  + " Expected:\n" + _infoCategory + "\n"
                  + " Found:\n" + _existingCategory);
        }
        // Expected shape of process: 66 columns. A capacity of 66 rounds up to 128 slots with
        // threshold 96, so this map never resizes while being filled.
        final HashMap<String, TableInfo.Column> _columnsProcess = new HashMap<String, TableInfo.Column>(66);
        _columnsProcess.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcess.put("process_uuid", new TableInfo.Column("process_uuid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcess.put("ref_template_uuid", new TableInfo.Column("ref_template_uuid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcess.put("label", new TableInfo.Column("label", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcess.put("icon", new TableInfo.Column("icon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcess.put("i_am_initiator", new TableInfo.Column("i_am_initiator", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsProcess.put("initiator", new TableInfo.Column("initiator", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcess.put("initiator_name", new TableInfo.Column("initiator_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcess.put("parent_process_id", new TableInfo.Column("parent_process_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcess.put("creation_date", new TableInfo.Column("creation_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcess.put("priority", new TableInfo.Column("priority", "INTEGER", true, 0, "2", TableInfo.CREATED_FROM_ENTITY));
        // PriorityUsed keeps its mixed-case spelling and is nullable with default "1", in line
        // with the SQL's DEFAULT 1 without NOT NULL.
        _columnsProcess.put("PriorityUsed", new TableInfo.Column("PriorityUsed", "INTEGER", false, 0, "1", TableInfo.CREATED_FROM_ENTITY));
        _columnsProcess.put("scheduled", new TableInfo.Column("scheduled", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsProcess.put("scheduled_date", new TableInfo.Column("scheduled_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcess.put("due", new TableInfo.Column("due", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsProcess.put("due_date", new TableInfo.Column("due_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcess.put("repeat", new TableInfo.Column("repeat", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsProcess.put("repeat_frequency", new TableInfo.Column("repeat_frequency", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsProcess.put("repeat_value", new TableInfo.Column("repeat_value", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcess.put("repeat_on", new TableInfo.Column("repeat_on", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcess.put("repeat_end_date", new TableInfo.Column("repeat_end_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcess.put("participants", new TableInfo.Column("participants", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcess.put("recipients", new TableInfo.Column("recipients", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcess.put("group_names", new TableInfo.Column("group_names", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcess.put("subscriber_names", new TableInfo.Column("subscriber_names", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcess.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcess.put("sender", new TableInfo.Column("sender", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcess.put("sender_name", new TableInfo.Column("sender_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcess.put("last_update_date", new TableInfo.Column("last_update_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcess.put("owned", new TableInfo.Column("owned", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsProcess.put("owner", new TableInfo.Column("owner", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcess.put("owner_name", new TableInfo.Column("owner_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcess.put("unread_versions", new TableInfo.Column("unread_versions", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcess.put("due_date_will_expire_notified", new TableInfo.Column("due_date_will_expire_notified", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY));
        _columnsProcess.put("due_date_notified", new TableInfo.Column("due_date_notified", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY));
        // These four required integers have no default, matching the SQL, so inserts that omit
        // them fail rather than falling back.
        _columnsProcess.put("box_type", new TableInfo.Column("box_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcess.put("tab", new TableInfo.Column("tab", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcess.put("can_own", new TableInfo.Column("can_own", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcess.put("i_own", new TableInfo.Column("i_own", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcess.put("data_cache", new TableInfo.Column("data_cache", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcess.put("badge_number", new TableInfo.Column("badge_number", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcess.put("removal_date", new TableInfo.Column("removal_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcess.put("removal_seen", new TableInfo.Column("removal_seen", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcess.put("autosave_last_date", new TableInfo.Column("autosave_last_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcess.put("current_version", new TableInfo.Column("current_version", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsProcess.put("downloaded_version", new TableInfo.Column("downloaded_version", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcess.put("current_draft_version", new TableInfo.Column("current_draft_version", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcess.put("downloaded_draft_version", new TableInfo.Column("downloaded_draft_version", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcess.put("has_local_changes", new TableInfo.Column("has_local_changes", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcess.put("sync_in_progress", new TableInfo.Column("sync_in_progress", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcess.put("local_conversation_id", new TableInfo.Column("local_conversation_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcess.put("last_repeat", new TableInfo.Column("last_repeat", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsProcess.put("parent_creation_date", new TableInfo.Column("parent_creation_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcess.put("sync_last_repeat_read", new TableInfo.Column("sync_last_repeat_read", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsProcess.put("override_owner", new TableInfo.Column("override_owner", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsProcess.put("previous_owner", new TableInfo.Column("previous_owner", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcess.put("previous_owner_name", new TableInfo.Column("previous_owner_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcess.put("sync_attachment_available", new TableInfo.Column("sync_attachment_available", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsProcess.put("process_start_date", new TableInfo.Column("process_start_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcess.put("progress_total_steps", new TableInfo.Column("progress_total_steps", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcess.put("escalation_level", new TableInfo.Column("escalation_level", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsProcess.put("next_escalation_date", new TableInfo.Column("next_escalation_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcess.put("recipient_not_allowed", new TableInfo.Column("recipient_not_allowed", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcess.put("seen_recipient_not_allowed", new TableInfo.Column("seen_recipient_not_allowed", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY));
        _columnsProcess.put("subversion", new TableInfo.Column("subversion", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY));
        _columnsProcess.put("tag", new TableInfo.Column("tag", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProcess = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProcess = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProcess = new TableInfo("process", _columnsProcess, _foreignKeysProcess, _indicesProcess);
        final TableInfo _existingProcess = TableInfo.read(_db, "process");
        if (! _infoProcess.equals(_existingProcess)) {
          return new RoomOpenHelper.ValidationResult(false, "process(com.dormeren.smartms.lib.core.data.db.room.entities.ProcessEntity).\n"
                  + " Expected:\n" + _infoProcess + "\n"
                  + " Found:\n" + _existingProcess);
        }
        // Expected shape of process_filter: two required integers and a nullable data column.
        final HashMap<String, TableInfo.Column> _columnsProcessFilter = new HashMap<String, TableInfo.Column>(4);
        _columnsProcessFilter.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcessFilter.put("process_tab", new TableInfo.Column("process_tab", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcessFilter.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcessFilter.put("data", new TableInfo.Column("data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProcessFilter = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProcessFilter = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProcessFilter = new TableInfo("process_filter", _columnsProcessFilter, _foreignKeysProcessFilter, _indicesProcessFilter);
        final TableInfo _existingProcessFilter = TableInfo.read(_db, "process_filter");
        if (! _infoProcessFilter.equals(_existingProcessFilter)) {
          return new RoomOpenHelper.ValidationResult(false, "process_filter(com.dormeren.smartms.lib.core.data.db.room.entities.ProcessFilterEntity).\n"
                  + " Expected:\n" + _infoProcessFilter + "\n"
                  + " Found:\n" + _existingProcessFilter);
        }
        // Expected shape of process_templates: 14 columns, with version nullable and without a
        // default while downloaded_version is required with default "0".
        final HashMap<String, TableInfo.Column> _columnsProcessTemplates = new HashMap<String, TableInfo.Column>(14);
        _columnsProcessTemplates.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcessTemplates.put("template_uuid", new TableInfo.Column("template_uuid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcessTemplates.put("label", new TableInfo.Column("label", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcessTemplates.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcessTemplates.put("ref_category_uuid", new TableInfo.Column("ref_category_uuid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcessTemplates.put("version", new TableInfo.Column("version", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcessTemplates.put("icon", new TableInfo.Column("icon", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcessTemplates.put("can_repeat", new TableInfo.Column("can_repeat", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsProcessTemplates.put("favorite_set", new TableInfo.Column("favorite_set", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsProcessTemplates.put("favorite_rank", new TableInfo.Column("favorite_rank", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsProcessTemplates.put("downloaded_version", new TableInfo.Column("downloaded_version", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsProcessTemplates.put("system_creation_date", new TableInfo.Column("system_creation_date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcessTemplates.put("system_modification_date", new TableInfo.Column("system_modification_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProcessTemplates.put("last_usage_date", new TableInfo.Column("last_usage_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProcessTemplates = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProcessTemplates = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProcessTemplates = new TableInfo("process_templates", _columnsProcessTemplates, _foreignKeysProcessTemplates, _indicesProcessTemplates);
        final TableInfo _existingProcessTemplates = TableInfo.read(_db, "process_templates");
        if (! _infoProcessTemplates.equals(_existingProcessTemplates)) {
          return new RoomOpenHelper.ValidationResult(false, "process_templates(com.dormeren.smartms.lib.core.data.db.room.entities.ProcessTemplateEntity).\n"
                  + " Expected:\n" + _infoProcessTemplates + "\n"
                  + " Found:\n" + _existingProcessTemplates);
        }
        // Expected shape of role_icon: six columns, including the quoted text default on
        // picture_timestamp.
        final HashMap<String, TableInfo.Column> _columnsRoleIcon = new HashMap<String, TableInfo.Column>(6);
        _columnsRoleIcon.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoleIcon.put("role_icon_id", new TableInfo.Column("role_icon_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoleIcon.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoleIcon.put("picture", new TableInfo.Column("picture", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoleIcon.put("last_modification_date", new TableInfo.Column("last_modification_date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Expected as "'0'" with its quotes, because the SQL default is the text literal '0', not
        // the number 0.
        _columnsRoleIcon.put("picture_timestamp", new TableInfo.Column("picture_timestamp", "TEXT", true, 0, "'0'", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRoleIcon = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRoleIcon = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRoleIcon = new TableInfo("role_icon", _columnsRoleIcon, _foreignKeysRoleIcon, _indicesRoleIcon);
        final TableInfo _existingRoleIcon = TableInfo.read(_db, "role_icon");
        if (! _infoRoleIcon.equals(_existingRoleIcon)) {
          return new RoomOpenHelper.ValidationResult(false, "role_icon(com.dormeren.smartms.lib.core.data.db.room.entities.RoleIconEntity).\n"
                  + " Expected:\n" + _infoRoleIcon + "\n"
                  + " Found:\n" + _existingRoleIcon);
        }
        // Expected shape of sync: five columns, where sync_type's default "1" must match DEFAULT 1
        // in the SQL.
        final HashMap<String, TableInfo.Column> _columnsSync = new HashMap<String, TableInfo.Column>(5);
        _columnsSync.put("sync_id", new TableInfo.Column("sync_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSync.put("sync_type", new TableInfo.Column("sync_type", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY));
        _columnsSync.put("sync_content", new TableInfo.Column("sync_content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSync.put("sync_file_path", new TableInfo.Column("sync_file_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSync.put("for_download", new TableInfo.Column("for_download", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSync = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSync = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSync = new TableInfo("sync", _columnsSync, _foreignKeysSync, _indicesSync);
        final TableInfo _existingSync = TableInfo.read(_db, "sync");
        if (! _infoSync.equals(_existingSync)) {
          return new RoomOpenHelper.ValidationResult(false, "sync(com.dormeren.smartms.lib.core.data.db.room.entities.SyncEntity).\n"
                  + " Expected:\n" + _infoSync + "\n"
                  + " Found:\n" + _existingSync);
        }
        // Expected shape of threads: 39 columns, listed in the same order as the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsThreads = new HashMap<String, TableInfo.Column>(39);
        _columnsThreads.put("thread_id", new TableInfo.Column("thread_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThreads.put("system_thread_id", new TableInfo.Column("system_thread_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThreads.put("thread_uuid", new TableInfo.Column("thread_uuid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThreads.put("last_message_id", new TableInfo.Column("last_message_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThreads.put("last_mgm_message_id", new TableInfo.Column("last_mgm_message_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Both id-list columns expect the "null" default string from DEFAULT null in the SQL.
        _columnsThreads.put("recipient_ids", new TableInfo.Column("recipient_ids", "TEXT", false, 0, "null", TableInfo.CREATED_FROM_ENTITY));
        _columnsThreads.put("group_contact_ids", new TableInfo.Column("group_contact_ids", "TEXT", false, 0, "null", TableInfo.CREATED_FROM_ENTITY));
        _columnsThreads.put("date", new TableInfo.Column("date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThreads.put("mgm_date", new TableInfo.Column("mgm_date", "TEXT", false, 0, "'-1'", TableInfo.CREATED_FROM_ENTITY));
        _columnsThreads.put("failed_type", new TableInfo.Column("failed_type", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsThreads.put("has_draft", new TableInfo.Column("has_draft", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsThreads.put("unread_count", new TableInfo.Column("unread_count", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsThreads.put("unread_mgm_count", new TableInfo.Column("unread_mgm_count", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsThreads.put("group_id", new TableInfo.Column("group_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThreads.put("group_name", new TableInfo.Column("group_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThreads.put("thread_type", new TableInfo.Column("thread_type", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsThreads.put("active_group", new TableInfo.Column("active_group", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThreads.put("is_business", new TableInfo.Column("is_business", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsThreads.put("owner", new TableInfo.Column("owner", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsThreads.put("composed_avatar", new TableInfo.Column("composed_avatar", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThreads.put("server_conversation_id", new TableInfo.Column("server_conversation_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThreads.put("has_more_messages", new TableInfo.Column("has_more_messages", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsThreads.put("emergency_alert_state", new TableInfo.Column("emergency_alert_state", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsThreads.put("emergency_alert_level", new TableInfo.Column("emergency_alert_level", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThreads.put("thread_participants_name", new TableInfo.Column("thread_participants_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThreads.put("process_template_icon", new TableInfo.Column("process_template_icon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Expected default here is "2", unlike the "0" default expected for the same column name
        // in contacts; each table is checked against its own CREATE statement.
        _columnsThreads.put("available_only_recipient", new TableInfo.Column("available_only_recipient", "INTEGER", true, 0, "2", TableInfo.CREATED_FROM_ENTITY));
        _columnsThreads.put("call_out", new TableInfo.Column("call_out", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsThreads.put("group_added_users", new TableInfo.Column("group_added_users", "TEXT", false, 0, "null", TableInfo.CREATED_FROM_ENTITY));
        _columnsThreads.put("alert_type", new TableInfo.Column("alert_type", "INTEGER", false, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsThreads.put("alerter_number", new TableInfo.Column("alerter_number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThreads.put("call_in_progress", new TableInfo.Column("call_in_progress", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsThreads.put("admin_initiator", new TableInfo.Column("admin_initiator", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThreads.put("regular_admins", new TableInfo.Column("regular_admins", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThreads.put("audio_conference_in_progress", new TableInfo.Column("audio_conference_in_progress", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsThreads.put("is_closed", new TableInfo.Column("is_closed", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsThreads.put("hidden", new TableInfo.Column("hidden", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsThreads.put("broadcast_group_call", new TableInfo.Column("broadcast_group_call", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsThreads.put("broadcast_call_initiator", new TableInfo.Column("broadcast_call_initiator", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysThreads = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesThreads = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoThreads = new TableInfo("threads", _columnsThreads, _foreignKeysThreads, _indicesThreads);
        final TableInfo _existingThreads = TableInfo.read(_db, "threads");
        if (! _infoThreads.equals(_existingThreads)) {
          return new RoomOpenHelper.ValidationResult(false, "threads(com.dormeren.smartms.lib.core.data.db.room.entities.ThreadEntity).\n"
                  + " Expected:\n" + _infoThreads + "\n"
                  + " Found:\n" + _existingThreads);
        }
        // Expected shape of tracking_rules: every column except the key is required, and none has
        // a default.
        final HashMap<String, TableInfo.Column> _columnsTrackingRules = new HashMap<String, TableInfo.Column>(7);
        _columnsTrackingRules.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingRules.put("tracking_rules_uuid", new TableInfo.Column("tracking_rules_uuid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingRules.put("organization_id", new TableInfo.Column("organization_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingRules.put("label", new TableInfo.Column("label", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingRules.put("days", new TableInfo.Column("days", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingRules.put("start_times", new TableInfo.Column("start_times", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingRules.put("end_times", new TableInfo.Column("end_times", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTrackingRules = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTrackingRules = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTrackingRules = new TableInfo("tracking_rules", _columnsTrackingRules, _foreignKeysTrackingRules, _indicesTrackingRules);
        final TableInfo _existingTrackingRules = TableInfo.read(_db, "tracking_rules");
        if (! _infoTrackingRules.equals(_existingTrackingRules)) {
          return new RoomOpenHelper.ValidationResult(false, "tracking_rules(com.dormeren.smartms.lib.core.data.db.room.entities.TrackingRulesEntity).\n"
                  + " Expected:\n" + _infoTrackingRules + "\n"
                  + " Found:\n" + _existingTrackingRules);
        }
        // Expected shape of voip_channel, including the "-1" default on multi_channel_level, which
        // is unquoted because the column is an INTEGER.
        final HashMap<String, TableInfo.Column> _columnsVoipChannel = new HashMap<String, TableInfo.Column>(6);
        _columnsVoipChannel.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoipChannel.put("channel_session_id", new TableInfo.Column("channel_session_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoipChannel.put("last_activation_start_date", new TableInfo.Column("last_activation_start_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoipChannel.put("last_activation_end_date", new TableInfo.Column("last_activation_end_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoipChannel.put("active_channel", new TableInfo.Column("active_channel", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsVoipChannel.put("multi_channel_level", new TableInfo.Column("multi_channel_level", "INTEGER", true, 0, "-1", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVoipChannel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVoipChannel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVoipChannel = new TableInfo("voip_channel", _columnsVoipChannel, _foreignKeysVoipChannel, _indicesVoipChannel);
        final TableInfo _existingVoipChannel = TableInfo.read(_db, "voip_channel");
        if (! _infoVoipChannel.equals(_existingVoipChannel)) {
          return new RoomOpenHelper.ValidationResult(false, "voip_channel(com.dormeren.smartms.lib.core.data.db.room.entities.VoipChannelEntity).\n"
                  + " Expected:\n" + _infoVoipChannel + "\n"
                  + " Found:\n" + _existingVoipChannel);
        }
        // Expected shape of voip_session: 28 columns.
        final HashMap<String, TableInfo.Column> _columnsVoipSession = new HashMap<String, TableInfo.Column>(28);
        _columnsVoipSession.put("voip_session_id", new TableInfo.Column("voip_session_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoipSession.put("session_id", new TableInfo.Column("session_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoipSession.put("session_type", new TableInfo.Column("session_type", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoipSession.put("session_media_type", new TableInfo.Column("session_media_type", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoipSession.put("local_ip", new TableInfo.Column("local_ip", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoipSession.put("local_port", new TableInfo.Column("local_port", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoipSession.put("remote_ip", new TableInfo.Column("remote_ip", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoipSession.put("remote_port", new TableInfo.Column("remote_port", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoipSession.put("sw_to", new TableInfo.Column("sw_to", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoipSession.put("sw_out", new TableInfo.Column("sw_out", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoipSession.put("ref_message_id", new TableInfo.Column("ref_message_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoipSession.put("ref_thread_id", new TableInfo.Column("ref_thread_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoipSession.put("read", new TableInfo.Column("read", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY));
        _columnsVoipSession.put("creation_call_time", new TableInfo.Column("creation_call_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoipSession.put("receive_call_time", new TableInfo.Column("receive_call_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Both call times expect the quoted "'0'" default, matching the TEXT literal in the SQL,
        // and are not-null.
        _columnsVoipSession.put("start_call_time", new TableInfo.Column("start_call_time", "TEXT", true, 0, "'0'", TableInfo.CREATED_FROM_ENTITY));
        _columnsVoipSession.put("end_call_time", new TableInfo.Column("end_call_time", "TEXT", true, 0, "'0'", TableInfo.CREATED_FROM_ENTITY));
        _columnsVoipSession.put("end_call_status", new TableInfo.Column("end_call_status", "INTEGER", false, 0, "-1", TableInfo.CREATED_FROM_ENTITY));
        // The camel-case sessionGroupId keeps its spelling, and its "null" default matches DEFAULT
        // null in the SQL.
        _columnsVoipSession.put("sessionGroupId", new TableInfo.Column("sessionGroupId", "TEXT", false, 0, "null", TableInfo.CREATED_FROM_ENTITY));
        _columnsVoipSession.put("ref_server_message_id", new TableInfo.Column("ref_server_message_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoipSession.put("caller", new TableInfo.Column("caller", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoipSession.put("progress_state", new TableInfo.Column("progress_state", "INTEGER", false, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsVoipSession.put("is_forwarded", new TableInfo.Column("is_forwarded", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsVoipSession.put("forwarded_from", new TableInfo.Column("forwarded_from", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoipSession.put("forwarded_name", new TableInfo.Column("forwarded_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoipSession.put("video_capture_source", new TableInfo.Column("video_capture_source", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoipSession.put("call_transferred_from", new TableInfo.Column("call_transferred_from", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVoipSession.put("broadcast_call", new TableInfo.Column("broadcast_call", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVoipSession = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVoipSession = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVoipSession = new TableInfo("voip_session", _columnsVoipSession, _foreignKeysVoipSession, _indicesVoipSession);
        final TableInfo _existingVoipSession = TableInfo.read(_db, "voip_session");
        if (! _infoVoipSession.equals(_existingVoipSession)) {
          return new RoomOpenHelper.ValidationResult(false, "voip_session(com.dormeren.smartms.lib.core.data.db.room.entities.VoipSessionEntity).\n"
                  + " Expected:\n" + _infoVoipSession + "\n"
                  + " Found:\n" + _existingVoipSession);
        }
        // Expected shape of mb_async_http_request: six required columns and no defaults, so any
        // default added in the SQL must be added here too.
        final HashMap<String, TableInfo.Column> _columnsMbAsyncHttpRequest = new HashMap<String, TableInfo.Column>(7);
        _columnsMbAsyncHttpRequest.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMbAsyncHttpRequest.put("tag", new TableInfo.Column("tag", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMbAsyncHttpRequest.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMbAsyncHttpRequest.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMbAsyncHttpRequest.put("header", new TableInfo.Column("header", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMbAsyncHttpRequest.put("body", new TableInfo.Column("body", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMbAsyncHttpRequest.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMbAsyncHttpRequest = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMbAsyncHttpRequest = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMbAsyncHttpRequest = new TableInfo("mb_async_http_request", _columnsMbAsyncHttpRequest, _foreignKeysMbAsyncHttpRequest, _indicesMbAsyncHttpRequest);
        final TableInfo _existingMbAsyncHttpRequest = TableInfo.read(_db, "mb_async_http_request");
        if (! _infoMbAsyncHttpRequest.equals(_existingMbAsyncHttpRequest)) {
          return new RoomOpenHelper.ValidationResult(false, "mb_async_http_request(com.dormeren.smartms.lib.core.data.db.room.entities.MBAsyncHttpRequestEntity).\n"
                  + " Expected:\n" + _infoMbAsyncHttpRequest + "\n"
                  + " Found:\n" + _existingMbAsyncHttpRequest);
        }
        // Reached only when all 22 tables matched; a valid result carries no message.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      // Runs after migrations and schema validation. Nothing is done here, so the FTS triggers
      // removed in onPreMigrate are not recreated by this class.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "c792af416a4367a2b27fd7cf2f23db26", "7b1e89ecb903dd1877c1c651787c8ae6");
    // Builds the SQLite helper configuration from the Room configuration: the context, the
    // database name, where a null name gives an in-memory database, and the RoomOpenHelper
    // callback that creates, migrates and validates the schema.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
      .name(configuration.name)
      .callback(_openCallback)
      .build();
    // The factory comes from the Room builder, so the helper it returns may be the framework
    // SQLite implementation or another one the app configured; either way this callback drives
    // schema handling.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Creates the tracker that records writes to the listed tables so that observers of queries on
   * them can be told to re-run. A table left out of this list still works for reads and writes but
   * never triggers those notifications.
   */
  @Override
  public InvalidationTracker createInvalidationTracker() {
    // Both maps are empty: no FTS shadow tables map to content tables, and no database views map
    // to the tables they read.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The 22 names match the tables created in createAllTables; each name has to be spelled
    // exactly as in its CREATE statement for the tracker to find it.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "attachments","attachment_upload","contacts","delivery","external_attachments","failed_requests","messages","my_rules_package","operational_status","phones","process_attachments","category","process","process_filter","process_templates","role_icon","sync","threads","tracking_rules","voip_channel","voip_session","mb_async_http_request");
  }

  /**
   * Empties every entity table while keeping the schema and the bookkeeping table. It runs inside
   * one transaction, so a failure partway rolls back every delete; space is reclaimed afterwards.
   */
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the database was built to allow main-thread
    // queries, because deleting every row and vacuuming can block for a long time.
    super.assertNotMainThread();
    // Gets the writable database, opening it, and creating or migrating it, if this is the first
    // access.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Begins the transaction through the RoomDatabase rather than on the raw handle, so Room's
      // own transaction bookkeeping stays in step with the deletes below.
      super.beginTransaction();
      // DELETE removes rows but leaves the AUTOINCREMENT counters: if attachments last used id 57,
      // the next row inserted after clearing gets 58, not 1.
      _db.execSQL("DELETE FROM `attachments`");
      _db.execSQL("DELETE FROM `attachment_upload`");
      _db.execSQL("DELETE FROM `contacts`");
      _db.execSQL("DELETE FROM `delivery`");
      _db.execSQL("DELETE FROM `external_attachments`");
      _db.execSQL("DELETE FROM `failed_requests`");
      _db.execSQL("DELETE FROM `messages`");
      _db.execSQL("DELETE FROM `my_rules_package`");
      _db.execSQL("DELETE FROM `operational_status`");
      _db.execSQL("DELETE FROM `phones`");
      _db.execSQL("DELETE FROM `process_attachments`");
      _db.execSQL("DELETE FROM `category`");
      _db.execSQL("DELETE FROM `process`");
      _db.execSQL("DELETE FROM `process_filter`");
      _db.execSQL("DELETE FROM `process_templates`");
      _db.execSQL("DELETE FROM `role_icon`");
      _db.execSQL("DELETE FROM `sync`");
      _db.execSQL("DELETE FROM `threads`");
      _db.execSQL("DELETE FROM `tracking_rules`");
      _db.execSQL("DELETE FROM `voip_channel`");
      _db.execSQL("DELETE FROM `voip_session`");
      _db.execSQL("DELETE FROM `mb_async_http_request`");
      // Marks the transaction for commit. An exception in any earlier delete skips this line, so
      // endTransaction rolls every table back.
      super.setTransactionSuccessful();
    } finally {
      // Commits or rolls back, and runs even when a delete threw; the checkpoint and VACUUM below
      // also run in that case before the exception propagates.
      super.endTransaction();
      // Writes the write-ahead log back into the main file. The returned cursor is closed at once
      // because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so when the caller wrapped this method in its
      // own outer transaction the handle is still in one and the compaction is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Lists the classes whose type converters Room must be given at build time. Converters and
   * DatabaseDao each map to an empty list, so neither needs a converter instance supplied through
   * the builder.
   */
  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The empty list here states that Converters depends on no converter instance; the same holds
    // for DatabaseDao on the next line.
    _typeConvertersMap.put(Converters.class, Collections.emptyList());
    _typeConvertersMap.put(DatabaseDao.class, Collections.emptyList());
    return _typeConvertersMap;
  }

  /**
   * Returns the same DatabaseDaoImpl to every caller of this database instance, building it on
   * first use.
   */
  @Override
  public DatabaseDao getDao() {
    // Fast path without locking: once the field is set, later calls return it without entering the
    // synchronized block.
    if (_databaseDao != null) {
      return _databaseDao;
    } else {
      // Locks on the database instance so that two threads arriving together with the field still
      // null cannot both build a DAO.
      synchronized(this) {
        // Checks again under the lock: another thread may have built the DAO between the unlocked
        // read and acquiring the lock, and this keeps it to a single instance.
        if(_databaseDao == null) {
          _databaseDao = new DatabaseDaoImpl(this);
        }
        return _databaseDao;
      }
    }
  }
}
