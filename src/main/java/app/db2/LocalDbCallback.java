/*
 * Builds the app's local SQLite schema through an androidx SupportSQLiteOpenHelper callback. The
 * version passed to the base class is the schema version the helper stamps into the file. When no
 * database exists yet, onCreate runs the CREATE TABLE statements one after another, each preceded
 * by a log line carrying its SQL. When an existing file carries a lower version, onUpgrade hands
 * the database and its stored version to ConcatUtils.migrate, together with the context held in
 * SdkEnvironment.sdkState. Neither path reads or keeps any state on the instance.
 */
package app.db2;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

import android.util.Pair;

import com.dormeren.smartms.lib.logger.Logger;

import androidx.sqlite.db.SupportSQLiteDatabase;

import utils.ConcatUtils;

import core.SdkEnvironment;

/**
 * Only onCreate and onUpgrade are overridden, so the other hooks (onConfigure, onOpen,
 * onDowngrade) keep the androidx base behaviour; the base onDowngrade throws, so opening a file
 * stamped above 41 fails instead of reaching either method here.
 */
public final class LocalDbCallback extends SupportSQLiteOpenHelper.Callback {
    public LocalDbCallback() {
        // 41 is the version written into a new file once onCreate returns, and the version
        // compared against an existing file's stored one; a file at 39, for example, leads to
        // onUpgrade(db, 39, 41). Raising this number needs a matching change both to the
        // statements in onCreate and to what the migration handles.
        super(41);
    }

    @Override
    public final void onCreate(SupportSQLiteDatabase db) {
        // The caller has already opened a transaction, and these two calls commit and close it
        // before any table exists; a new one is then opened in its place. Every CREATE TABLE below
        // runs in that transaction, which the caller commits and ends with the version.
        // If one statement throws, none of the tables created before it stay in the file.
        db.setTransactionSuccessful();
        db.endTransaction();
        db.beginTransaction();
        Logger.d(Pair.create("SupportSQLiteOpenHelperCallback", "onCreate"), "APPLICATION", "Start Create database");
        // No table in this method declares a foreign key, so nothing cascades or is checked
        // between tables; links such as messages.ref_thread_id or phones.role_icon_id are kept
        // only by the code that writes them. system_contact_id is unique, but SQLite lets many
        // rows hold NULL there, so only repeated non-null ids are rejected.
        String contactsSql = "create table contacts(_id integer primary key autoincrement,system_contact_id integer unique,display_name text not null,normalized_name text not null,photo_uri text,sort_key text,version text not null,type_mgm integer not null default 0,admin integer not null default 0,hidden integer not null default 0,custom_status text ,email text ,position text ,first_name text ,last_name text,picture_timestamp text  default '-1' ,contact_group_name text,group_phone_numbers text default null,contact_group_id integer  ,contact_ids text  default null ,is_TOTR_installed integer not null default 0,is_group integer not null default 0,is_pushed integer not null default 0,allow_voip integer not null default 0,allow_walkie_talkie integer not null default 0,allow_voip_video integer not null default 0,allow_call_out integer not null default 0,radio_channel_name text,radio_channel_identifier text,channel_level integer not null default -1,subscriber_data_status integer not null default 0,geolocation_user_availability integer not null default -1,can_deactivate_geolocation integer not null default 0,geolocation_activated integer not null default 1,geolocation_device_status integer not null default 0,in_dispatcher_rights_list integer not null default 0,allow_video_streaming integer not null default 0,allow_receive_video_streaming integer not null default 0,allow_share_video_streaming integer not null default 0,available_only_recipient integer not null default 0,wt_supervisory_level integer default 0,last_local_update text , last_server_update text ,user_reachability integer not null default 1,group_ids text default null,contact_operational_status_id integer not null default 0,prearranged_call_group_id text , prearranged_emergency_call_group_id text , group_auto_connection integer not null default 0,group_deny_transmission integer not null default 0,external_link_channel integer not null default 0,user_connected_status integer not null default 1,prearranged_audio_conference_group_id text,is_guest integer not null default 0,alias text);";
        Logger.d(Pair.create("LocalDB", "create"), "UPGRADE_DB_OPERATION|CONTACT|CONTACT_DB_OPERATION", "create table contacts, sql : " + contactsSql);
        // Each execSQL follows the log of its own SQL, so if a statement throws, the last logged
        // statement is the one that failed and the whole create rolls back.
        db.execSQL(contactsSql);
        // international_number is both unique and not null, so a second phone row with the same
        // number fails unless the insert resolves the conflict. system_recipient_id is unique as
        // well, while system_contact_id here is not, which lets several phones share one contact.
        String phonesSql = "create table phones(_id integer primary key autoincrement,system_contact_id integer,system_recipient_id integer unique,phone_type integer not null default 2,phone_type_custom_value text,mgm_type integer not null default 0,device_type integer not null default 0,international_number text unique not null,is_valid integer not null,fqdn text,sync integer not null default 0,admin integer not null default 0,hidden integer not null default 0,is_TOTR_installed integer not null default 0,is_pushed integer not null default 0,allow_voip integer not null default 0,allow_walkie_talkie integer not null default 0,allow_voip_video integer not null default 0,allow_call_out integer not null default 0,geolocation_latitude real, geolocation_longitude real, geolocation_accuracy integer, geolocation_address text, geolocation_speed integer not null default -1,last_subscriber_data_date text, subscriber_data_status integer not null default 0,geolocation_user_availability integer not null default -1,can_deactivate_geolocation integer not null default 0,geolocation_activated integer not null default 1,geolocation_device_status integer not null default 0,in_dispatcher_rights_list integer not null default 0,allow_video_streaming integer not null default 0,allow_receive_video_streaming integer not null default 0,allow_share_video_streaming integer not null default 0,geolocation_battery_level integer, geolocation_signal_strength integer, geolocation_network_type text,wt_supervisory_level integer default 0,robot_type text,battery_network_date text,type integer not null default 0, geolocation_error_reason integer not null default 0,geolocation_mcc text ,geolocation_mnc text ,user_reachability integer not null default 1,geolocation_error_reason_date text , geolocation_error_reason_accuracy integer ,phone_operational_status_id integer not null default 0,role_icon_id integer not null default 0,user_connected_status integer not null default 1);";
        Logger.d(Pair.create("LocalDB", "create"), "UPGRADE_DB_OPERATION|PHONE|PHONE_DB_OPERATION", "create table phones , sql : " + phonesSql);
        db.execSQL(phonesSql);
        // ref_attachment_id is unique, so at most one message row can point at a given attachment
        // id. read defaults to 0 here, so a message inserted without that column starts unread.
        String messagesSql = "create table messages(_id integer primary key autoincrement,system_message_id integer unique,ref_thread_id integer ,ref_attachment_id integer unique,sub text,body text,box_type integer not null default 0,local_date text not null,server_date text ,fallback_uuid text ,message_type integer not null default 0,read integer not null default 0,forward integer not null default 0,uuid text,hidden integer not null default 0,voip_box_type integer,group_added_users text default null , call_count integer default 0,server_message_id integer,emergency_alert_level integer,was_emergency_alert_acknowledged integer,hide_reason integer,bearer integer default 0 ,message_subtype integer default 0 ,localized_content text ,requires_ack integer default 0 ,device_tilt_angle integer ,message_extra text ,request_read_receipt integer default 0 , single_recipients text ,group_recipients text ,call_session_Id text );";
        Logger.d(Pair.create("LocalDB", "create"), "UPGRADE_DB_OPERATION|MESSAGE|MESSAGE_DB_OPERATION", "create table messages , sql : " + messagesSql);
        db.execSQL(messagesSql);
        // Each delivery row needs a ref_message_id, an address and both dates at insert, since
        // those columns have no default. fail_reason and filter_reason stay NULL unless set.
        String deliverySql = "create table delivery(delivery_id integer primary key autoincrement,ref_message_id integer not null,address text not null,delivery_server_date text not null,delivery_local_date text not null,delivery integer,delivery_fallback_uuid text,fail_reason text default null ,filter_reason text default null );";
        Logger.d(Pair.create("LocalDB", "create"), "UPGRADE_DB_OPERATION|MESSAGE|MESSAGE_DB_OPERATION", "create table delivery , sql : " + deliverySql);
        db.execSQL(deliverySql);
        // thread_uuid and group_id are unique but nullable, so any number of threads may leave
        // them NULL. last_message_id is not null with no default, so a thread row cannot be
        // inserted before it has a message id to point at. available_only_recipient defaults to 2
        // here but to 0 in contacts.
        String threadsSql = "create table threads(thread_id integer primary key autoincrement,system_thread_id integer,thread_uuid text unique,last_message_id integer not null,last_mgm_message_id integer,recipient_ids text default null,group_contact_ids text default null,date text not null,mgm_date text default '-1',failed_type integer not null default 0,has_draft integer not null default 0,unread_count integer not null default 0,unread_mgm_count integer not null default 0,group_id text unique,group_name text,thread_type integer not null default 0,active_group integer,is_business integer not null default 0,owner integer not null default 0,composed_avatar text,server_conversation_id text,has_more_messages integer not null default 0,emergency_alert_state integer not null default 0,emergency_alert_level integer,thread_participants_name text,process_template_icon text,available_only_recipient integer not null default 2, call_out integer not null default 0, group_added_users text default null ,alert_type integer default 0 , alerter_number text ,call_in_progress integer not null default 0,admin_initiator text ,regular_admins text ,audio_conference_in_progress integer not null default 0,is_closed integer not null default 0,hidden integer not null default 0,broadcast_group_call integer not null default 0,broadcast_call_initiator integer);";
        Logger.d(Pair.create("LocalDB", "create"), "UPGRADE_DB_OPERATION|THREAD|THREAD_DB_OPERATION", "create table threads , sql : " + threadsSql);
        db.execSQL(threadsSql);
        // type, transfer_type and attachment_size are not null with no default, so every insert
        // must supply them; bytes_transfered and attachment_status start at 0.
        String attachmentsSql = "create table attachments(attachment_id integer primary key autoincrement,server_id text ,type integer not null,transfer_type integer not null,attachment_mime_type text,original_path text,thumbnail_path text,attachment_size integer not null,bytes_transfered integer not null default 0,attachment_status integer not null default 0,extra text ,attachment_removed_reason integer not null default 0,request_id text );";
        Logger.d(Pair.create("LocalDB", "create"), "UPGRADE_DB_OPERATION|ATTACHMENT|ATTACHMENT_DB_OPERATION", "create table attachment , sql : " + attachmentsSql);
        db.execSQL(attachmentsSql);
        // token is unique, so re-inserting a request under the same token fails. start_date is
        // stored as an integer, while most dates in the other tables are text.
        String failedRequestsSql = "create table failed_requests(id integer primary key autoincrement,token text unique,request_status integer,request_type integer not null,message_id text,request_extra text,recipients text,group_recipients text,attachment_ids text,start_date integer not null);";
        Logger.d(Pair.create("LocalDB", "create"), "UPGRADE_DB_OPERATION|MESSAGE|MESSAGE_DB_OPERATION", "create table request , sql : " + failedRequestsSql);
        db.execSQL(failedRequestsSql);
        // sync_type falls back to 1 and for_download to 0 when an insert omits them.
        String syncSql = "create table sync(sync_id integer primary key autoincrement,sync_type integer not null default 1,sync_content text ,sync_file_path text, for_download integer not null default 0);";
        Logger.d(Pair.create("LocalDB", "create"), "UPGRADE_DB_OPERATION", "create table sync --> sql : " + syncSql);
        db.execSQL(syncSql);
        // attachment_id here is this table's own autoincrement sequence, separate from the one in
        // attachments, so equal ids in the two tables do not denote the same attachment.
        String externalAttachmentsSql = "create table external_attachments(attachment_id integer primary key autoincrement,extra text ,identifier text ,attachment_provider text);";
        Logger.d(Pair.create("LocalDB", "create"), "UPGRADE_DB_OPERATION|ATTACHMENT|ATTACHMENT_DB_OPERATION", "create table external attachment,  sql : " + externalAttachmentsSql);
        db.execSQL(externalAttachmentsSql);
        // creation_call_time is the one required timestamp. start_call_time and end_call_time
        // default to the text '0', and end_call_status defaults to -1. read defaults to 1, the
        // opposite of messages.read.
        String voipSessionSql = "create table voip_session(voip_session_id integer primary key autoincrement,session_id text ,session_type integer ,session_media_type integer ,local_ip text,local_port text,remote_ip text,remote_port text,sw_to text,sw_out text,ref_message_id  integer ,ref_thread_id  integer ,read  integer  not null default 1,creation_call_time  text not null,receive_call_time  text ,start_call_time  text not null default '0',end_call_time  text  not null default '0',end_call_status  integer default -1,sessionGroupId text default null,ref_server_message_id text, caller text ,progress_state  integer default 0,is_forwarded  integer  not null default 0 , forwarded_from text , forwarded_name text ,video_capture_source integer,call_transferred_from text,broadcast_call  integer  not null default 0);";
        Logger.d(Pair.create("LocalDB", "create"), "UPGRADE_DB_OPERATION|VOIP|VOIP_DB_OPERATION", "create table voip session , sql : " + voipSessionSql);
        db.execSQL(voipSessionSql);
        // channel_session_id is not null and unique, so each session id value has at most one
        // channel row. multi_channel_level starts at -1.
        String voipChannelSql = "create table voip_channel(_id integer primary key autoincrement,channel_session_id integer not null unique,last_activation_start_date text,last_activation_end_date text,active_channel integer not null default 0,multi_channel_level integer  not null default -1);";
        Logger.d(Pair.create("LocalDB", "create"), "UPGRADE_DB_OPERATION|VOIP|VOIP_CHANNEL_DB_OPERATION", "create table voip channel , sql : " + voipChannelSql);
        db.execSQL(voipChannelSql);
        // process_uuid is not null and unique. box_type, tab, can_own and i_own are not null
        // without defaults, so every insert must give them. The mixed-case PriorityUsed is matched
        // case-insensitively by SQLite, so later SQL can name it priorityused.
        String processSql = "create table process(_id integer primary key autoincrement, process_uuid text not null unique, ref_template_uuid text not null, label text, icon text, i_am_initiator integer not null default 0, initiator text, initiator_name text, parent_process_id text, creation_date text, priority integer not null default 2, PriorityUsed integer default 1, scheduled integer not null default 0, scheduled_date text, due integer not null default 0, due_date text, repeat integer not null default 0, repeat_frequency integer not null default 0, repeat_value integer, repeat_on text, repeat_end_date text, participants text, recipients text, group_names text, subscriber_names text, status text, sender text, sender_name text, last_update_date text, owned integer not null default 0, owner text, owner_name text, unread_versions text, due_date_will_expire_notified integer not null default 1, due_date_notified integer not null default 1, box_type integer not null, tab integer not null, can_own integer not null, i_own integer not null, data_cache text, badge_number integer, removal_date text, removal_seen integer, autosave_last_date text, current_version  integer not null default 0, downloaded_version integer, current_draft_version integer, downloaded_draft_version integer, has_local_changes integer, sync_in_progress integer, local_conversation_id text, last_repeat integer not null default 0, parent_creation_date text, sync_last_repeat_read integer not null default 0, override_owner integer not null default 0, previous_owner text, previous_owner_name text, sync_attachment_available integer not null default 0, process_start_date text , progress_total_steps integer ,escalation_level  integer not null default 0, next_escalation_date text ,recipient_not_allowed text ,seen_recipient_not_allowed integer not null default 1, subversion  integer not null default 1 ,tag text );";
        Logger.d(Pair.create("LocalDB", "create"), "UPGRADE_DB_OPERATION|MY_BUSINESSDB_OPERATION", "create table process , sql : " + processSql);
        db.execSQL(processSql);
        // template_uuid is unique and not null; label, icon and system_creation_date also have no
        // default and must be supplied. The counters and flags default to 0.
        String processTemplatesSql = "create table process_templates(_id integer primary key autoincrement, template_uuid text not null unique, label text not null, description text, ref_category_uuid text, version integer, icon text not null, can_repeat integer not null default  0, favorite_set integer not null default  0, favorite_rank integer not null default 0, downloaded_version integer not null default 0, system_creation_date text not null, system_modification_date text, last_usage_date text);";
        Logger.d(Pair.create("LocalDB", "create"), "UPGRADE_DB_OPERATION|MY_BUSINESSDB_OPERATION", "create table template , sql : " + processTemplatesSql);
        db.execSQL(processTemplatesSql);
        // attachment_status and process_action both default to 1 and automatic_download to 0.
        // transfer_type and attachment_size must be given.
        String processAttachmentsSql = "create table process_attachments(_id integer primary key autoincrement,ref_process_uuid text ,net_id text ,local_upload_id text ,transfer_type integer not null,attachment_size integer not null,attachment_status integer not null default 1, process_action integer not null default 1, version integer, attachment_path text  , automatic_download integer not null default 0);";
        Logger.d(Pair.create("LocalDB", "create"), "UPGRADE_DB_OPERATION|MY_BUSINESSDB_OPERATION", "create table process attachment , sql : " + processAttachmentsSql);
        db.execSQL(processAttachmentsSql);
        // category_uuid is unique and not null, so a repeated category uuid is rejected unless the
        // insert resolves the conflict.
        String categorySql = "create table category(_id integer primary key autoincrement,category_uuid text not null unique,is_default integer not null default 0, category_name text not null);";
        Logger.d(Pair.create("LocalDB", "create"), "UPGRADE_DB_OPERATION|MY_BUSINESSDB_OPERATION", "create table category , sql : " + categorySql);
        db.execSQL(categorySql);
        // days, start_times and end_times are plain text columns, all not null, so an insert must
        // supply each one, even as an empty string.
        String trackingRulesSql = "create table tracking_rules(_id integer primary key autoincrement,tracking_rules_uuid text unique not null,organization_id integer not null, label text not null,days text not null,start_times text not null,end_times text not null);";
        Logger.d(Pair.create("LocalDB", "create"), "UPGRADE_DB_OPERATION|GEOLOCDB_OPERATION", "create table taraking_roles , sql : " + trackingRulesSql);
        db.execSQL(trackingRulesSql);
        // The leading space in this string does not change the statement, since SQLite skips
        // whitespace before the first keyword.
        String processFilterSql = " create table process_filter(_id integer primary key autoincrement, process_tab integer not null, type integer not null, data text);";
        Logger.d(Pair.create("LocalDB", "create"), "UPGRADE_DB_OPERATION|MY_BUSINESSDB_OPERATION", "create table process_filter , sql : " + processFilterSql);
        db.execSQL(processFilterSql);
        // file_size is required, and uploaded_bytes and status start at 0, so a new upload row
        // reads as not started.
        String attachmentUploadSql = "create table attachment_upload(_id integer primary key autoincrement,net_id text ,file_path text,file_size integer not null,uploaded_bytes integer not null default 0,status integer not null default 0,request_id text );";
        Logger.d(Pair.create("LocalDB", "create"), "UPGRADE_DB_OPERATION|ATTACHMENT|ATTACHMENT_DB_OPERATION", "create table attachment_upload , sql : " + attachmentUploadSql);
        db.execSQL(attachmentUploadSql);
        // server_id is unique and not null. The column is declared as Label, but SQLite
        // identifiers are case-insensitive, so a query naming label reads the same column.
        String operationalStatusSql = "create table operational_status(_id integer primary key autoincrement,server_id integer not null unique ,code text not null,Label text not null,description text,color  text,default_filter integer default 0);";
        Logger.d(Pair.create("LocalDB", "create"), "UPGRADE_DB_OPERATION|OPERATIONAL_STATUS|DB_OPERATION", "create table operational_status , sql : " + operationalStatusSql);
        db.execSQL(operationalStatusSql);
        // role_icon_id is unique and not null. picture_timestamp is text defaulting to '0', while
        // contacts.picture_timestamp defaults to '-1'.
        String roleIconSql = "create table role_icon(_id integer primary key autoincrement,role_icon_id integer not null unique ,name text not null,picture text,last_modification_date text not null, picture_timestamp text not null default '0' );";
        Logger.d(Pair.create("LocalDB", "create"), "UPGRADE_DB_OPERATION|ROLE_ICON|DB_OPERATION", "create table role_icon , sql : " + roleIconSql);
        db.execSQL(roleIconSql);
        // package_uuid is unique and not null, and icon_timestamp and last_modification_date must
        // be given at insert. is_favorite starts at 0.
        String myRulesPackageSql = "create table my_rules_package(_id integer primary key autoincrement,package_uuid text not null unique,type text not null,label text not null,description text,user_uri text,translated_labels text,last_modification_date text not null,icon_timestamp text not null, is_favorite integer not null default 0);";
        Logger.d(Pair.create("LocalDB", "create"), "UPGRADE_DB_OPERATION|MY_RULES|DB_OPERATION", "create table my_rules_package , sql : " + myRulesPackageSql);
        // A new install at version 41 never runs onUpgrade, so any table or column the migration
        // creates for older files must also be created in this method, or the two paths leave
        // different schemas.
        db.execSQL(myRulesPackageSql);
    }

    /**
     * Runs inside the helper's transaction when an existing file's stored version is below 41. If
     * migrate throws, none of its changes stay and the stored version is not raised, so the
     * upgrade is tried again the next time the database is opened.
     */
    @Override
    public final void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
        // Only oldVersion is passed on and newVersion is dropped, so the migration must already
        // know the current schema. For example, opening a file at 38 calls migrate(context, db,
        // 38). SdkEnvironment.sdkState is dereferenced here, so it must be set before the database
        // is first opened on an upgrade.
        ConcatUtils.migrate(SdkEnvironment.sdkState.context, db, oldVersion);
    }
}
