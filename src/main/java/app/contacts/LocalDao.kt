/*
 * Runs hand-written SQL reads and writes on the app's SQLite database for messages, threads,
 * attachments, sync files, VoIP sessions, phones, processes, operational statuses, failed requests
 * and rules packages. Most helpers sit in the companion object. A typical helper fills a
 * DatabaseProvider.queryBuilder from one of the column array fields, runs it on
 * writableDatabase(), and turns each cursor row into an item through that item's cursor
 * constructor. A few writes instead map an item to an entity and hand it to a Room DAO from
 * DatabaseProvider.getInstance. No state is kept between calls: the connection is fetched again by
 * each method, and each method closes its cursor before returning normally.
 */
package app.contacts

import android.content.ContentValues
import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api_ktx.contact.model.PhoneMapper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.ProcessMapper
import com.dormeren.smartms.lib.core.data.item.AttachmentUpload
import com.dormeren.smartms.lib.core.data.item.AudioAttachment
import com.dormeren.smartms.lib.core.data.item.AudioClipAttachment
import com.dormeren.smartms.lib.core.data.item.BaseAttachment
import com.dormeren.smartms.lib.core.data.item.BaseMessage
import com.dormeren.smartms.lib.core.data.item.CalendarAttachment
import com.dormeren.smartms.lib.core.data.item.ExternalBaseAttachment
import com.dormeren.smartms.lib.core.data.item.FileAttachment
import com.dormeren.smartms.lib.core.data.item.GifAttachment
import com.dormeren.smartms.lib.core.data.item.ImageAttachment
import com.dormeren.smartms.lib.core.data.item.LinkAttachment
import com.dormeren.smartms.lib.core.data.item.LocationAttachment
import com.dormeren.smartms.lib.core.data.item.MgmMessage
import com.dormeren.smartms.lib.core.data.item.MyRulesPackageItem
import com.dormeren.smartms.lib.core.data.item.NewsAttachment
import com.dormeren.smartms.lib.core.data.item.OperationalStatusItem
import com.dormeren.smartms.lib.core.data.item.PhoneItem
import com.dormeren.smartms.lib.core.data.item.ProcessAttachmentItem
import com.dormeren.smartms.lib.core.data.item.ProcessItem
import com.dormeren.smartms.lib.core.data.item.ServiceMessage
import com.dormeren.smartms.lib.core.data.item.SettingAttachment
import com.dormeren.smartms.lib.core.data.item.SmsMessage
import com.dormeren.smartms.lib.core.data.item.ThreadItem
import com.dormeren.smartms.lib.core.data.item.VCardAttachment
import com.dormeren.smartms.lib.core.data.item.VideoAttachment
import com.dormeren.smartms.lib.core.data.item.VoiceMailAttachment
import com.dormeren.smartms.lib.core.data.item.VoipSessionItem
import com.dormeren.smartms.lib.core.data.item.VoipMessage
import com.dormeren.smartms.lib.core.data.item.YoutubeAttachment
import com.dormeren.smartms.lib.core.data.sync.item.SyncItem
import com.dormeren.smartms.lib.logger.Logger
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteQueryBuilder
import core.SdkEnvironment
import database.DatabaseProvider
import text.StringFormatter
import java.io.File
import java.util.ArrayList
import java.util.Arrays
import java.util.regex.Pattern
import app.util.debug.ValueMappers
import app.di.PreferenceStore
import app.sip.RequestRecord
import app.storage2.AppStorage
import app.media.FileUtils
import app.media.StringUtil

/**
 * Data access helpers over the local database. Nearly every member lives in the companion object,
 * so callers use them statically; the constructor argument is not used.
 */
class LocalDao(i: Int) {

	/**
	 * The local_date (epoch ms as text) of the newest pending emergency alert message of the
	 * thread whose emergency_alert_state is 1, or null when there is none. Called on the thread
	 * DAO instance (ThreadDataProvider.localThreadDao); EmergencyAlertManager runs the same query
	 * inline and also reads the group id.
	 */
	fun queryEmergencyAlertThreadPending(threadId: String?): String? {
		// Only local_date is read back; group_id is selected but left unread. The selection keeps
		// text-only rows (ref_attachment_id null) of message_subtype 2 whose box_type is not 1,
		// and only while the joined thread's emergency_alert_state is 1. Once that state changes,
		// the method returns null even if such messages remain.
		val columns = arrayOf(" m.local_date AS local_date", " t.group_id AS group_id ")
		// The inner join drops messages whose ref_thread_id has no thread row. Sorting by
		// server_date, then server_message_id, then _id, all descending, breaks ties between rows
		// with equal server dates, and limit 1 keeps only the newest.
		val query = SupportSQLiteQueryBuilder.builder("messages m  INNER JOIN threads t  ON  m.ref_thread_id = t.thread_id")
			.columns(columns)
			.selection(
				" m.ref_thread_id=? AND  m.box_type != 1 AND  m.message_subtype = 2 AND  m.ref_attachment_id is null  AND  t.emergency_alert_state = 1",
				arrayOf(threadId)
			)
			.orderBy(" m.server_date DESC  , m.server_message_id DESC  , m._id DESC ")
			.limit("1")
			.create()
		// This uses DatabaseProvider.getDatabase() without a context, whereas the companion's
		// writableDatabase() passes the SDK context to get its connection.
		val cursor = DatabaseProvider.getDatabase().query(query)
		if (cursor == null) {
			Logger.d(
				Pair.create("LocalThreadDao", "queryEmergencyAlertThreadPending"),
				"THREAD|THREAD_DB_OPERATION",
				"cursor thread id is null"
			)
			return null
		}
		var pendingLocalDate: String? = null
		// One moveToNext is enough because of limit 1. When no row matches, pendingLocalDate stays
		// null and is returned as such.
		if (cursor.moveToNext()) {
			pendingLocalDate = cursor.getString(cursor.getColumnIndex("local_date"))
		}
		cursor.close()
		return pendingLocalDate
	}

	companion object {

		// Every column of the messages table (as its CREATE TABLE lists them), the row that the
		// message models (SmsMessage, MgmMessage, ServiceMessage, VoipMessage(cursor)) read by name.
		@JvmField
		val MESSAGE_PROJECTION = arrayOf(
			"_id", "system_message_id", "ref_thread_id", "ref_attachment_id", "sub", "body", "box_type",
			"local_date", "server_date", "fallback_uuid", "message_type", "read", "forward", "uuid", "hidden",
			"voip_box_type", "group_added_users", "call_count", "server_message_id", "emergency_alert_level",
			"was_emergency_alert_acknowledged", "hide_reason", "bearer", "message_subtype", "localized_content",
			"requires_ack", "device_tilt_angle", "message_extra", "request_read_receipt", "single_recipients",
			"group_recipients", "call_session_Id"
		)

		// The app database's SQLite connection, which the raw queries below run on.
		private fun writableDatabase(): SupportSQLiteDatabase =
			DatabaseProvider.getDatabase(SdkEnvironment.sdkState.context).openHelper.writableDatabase

		// Logs the operation at debug level, then gives the database it runs on.
		private fun logAndGetDatabase(classMethodName: Pair<String?, String?>?, tag: String, message: String, args: Array<Any>): SupportSQLiteDatabase {
			// The log line is written before the connection is fetched, so the message appears
			// even if opening the database then throws.
			Logger.d(classMethodName, tag, message, *args)
			return writableDatabase()
		}

		// region Fields

		@JvmField
		val deliveryColumns = arrayOf(
			"address",
			"delivery",
			"fail_reason",
			"delivery_id",
			"delivery_fallback_uuid",
			"filter_reason",
			"delivery_local_date",
			"ref_message_id",
			"delivery_server_date"
		)

		/**
		 * Every entry is qualified with the alias thread. The array therefore works only in
		 * queries whose table is written as "threads as thread", as in the thread lookups below.
		 * thread_id appears twice, once renamed to _id and once under its own name.
		 */
		@JvmField
		val threadColumns = arrayOf(
			"thread.thread_id AS _id",
			"thread.thread_id",
			"thread.thread_uuid",
			"thread.system_thread_id",
			"thread.last_message_id",
			"thread.last_mgm_message_id",
			"thread.recipient_ids",
			"thread.date",
			"thread.mgm_date",
			"thread.failed_type",
			"thread.has_draft",
			"thread.thread_type",
			"thread.is_business",
			"thread.owner",
			"thread.unread_count",
			"thread.unread_mgm_count",
			"thread.group_name",
			"thread.group_id",
			"thread.composed_avatar",
			"thread.active_group",
			"thread.group_contact_ids",
			"thread.server_conversation_id",
			"thread.has_more_messages",
			"thread.emergency_alert_level",
			"thread.emergency_alert_state",
			"thread.thread_participants_name",
			"thread.process_template_icon",
			"thread.available_only_recipient",
			"thread.call_out",
			"thread.group_added_users",
			"thread.alert_type",
			"thread.alerter_number",
			"thread.call_in_progress",
			"thread.audio_conference_in_progress",
			"thread.admin_initiator",
			"thread.regular_admins",
			"thread.is_closed",
			"thread.hidden",
			"thread.broadcast_group_call",
			"thread.broadcast_call_initiator",
			"thread.large_conversation_group",
			"thread.favorite",
			"thread.muted"
		)

		/**
		 * Holds every column of MESSAGE_PROJECTION in a different order, plus five more: ack_sent,
		 * sender_number, impacted_user_phone_number, impacted_group_id and deleted_type. Every
		 * message lookup below passes this array, so the message constructors get a cursor that
		 * also holds those five.
		 */
		@JvmField
		val messageColumns = arrayOf(
			"_id",
			"system_message_id",
			"message_type",
			"body",
			"box_type",
			"local_date",
			"server_date",
			"fallback_uuid",
			"read",
			"forward",
			"sub",
			"ref_attachment_id",
			"uuid",
			"ref_thread_id",
			"voip_box_type",
			"group_added_users",
			"call_count",
			"hidden",
			"server_message_id",
			"emergency_alert_level",
			"was_emergency_alert_acknowledged",
			"hide_reason",
			"bearer",
			"requires_ack",
			"message_subtype",
			"localized_content",
			"message_extra",
			"device_tilt_angle",
			"request_read_receipt",
			"single_recipients",
			"group_recipients",
			"call_session_Id",
			"ack_sent",
			"sender_number",
			"impacted_user_phone_number",
			"impacted_group_id",
			"deleted_type"
		)

		/**
		 * The fragment starts with AND, so it must be appended to an existing selection and never
		 * used alone. When the display_sms_message preference read through PreferenceStore gives
		 * 0, rows of message_type 0 and 1 are excluded. Any other value gives an empty string and
		 * leaves the selection unchanged.
		 */
		@JvmStatic
		fun smsDisplayFilter(context: Context): String {
			return if (PreferenceStore.getPreferences(context).getInt(0, "display_sms_message") == 0) {
				" AND message_type <> 1 AND message_type <> 0 "
			} else {
				""
			}
		}

		/**
		 * This projection of my_rules_package is read through MyRulesPackageItem(cursor) by
		 * queryFavoritePackages and queryAllMyRulesPackages.
		 */
		@JvmField
		val myRulesPackageColumns = arrayOf(
			"_id",
			"package_uuid",
			"type",
			"label",
			"description",
			"user_uri",
			"translated_labels",
			"last_modification_date",
			"icon_timestamp",
			"is_favorite"
		)

		/**
		 * This projection of operational_status is handed to OperationalStatusItem(cursor) by the
		 * three operational status lookups below. Both list lookups sort on its code column.
		 */
		@JvmField
		val operationalStatusColumns = arrayOf(
			"_id",
			"server_id",
			"code",
			"Label",
			"description",
			"color",
			"default_filter",
			"allowed"
		)

		/**
		 * This is the projection queryAttachment reads. Its type column decides which attachment
		 * class is built from the row.
		 */
		@JvmField
		val attachmentColumns = arrayOf(
			"attachment_id",
			"server_id",
			"type",
			"transfer_type",
			"original_path",
			"thumbnail_path",
			"attachment_size",
			"bytes_transfered",
			"attachment_status",
			"extra",
			"attachment_mime_type",
			"attachment_removed_reason",
			"request_id"
		)

		/**
		 * Only _id carries the voip_channel qualifier, so a query using this array must name its
		 * table voip_channel.
		 */
		@JvmField
		val voipChannelColumns = arrayOf(
			"voip_channel._id",
			"channel_session_id",
			"last_activation_start_date",
			"last_activation_end_date",
			"active_channel",
			"multi_channel_level",
			"visitor_channel",
			"favorite_channel",
			"is_shared_channel"
		)

		/**
		 * voip_session_id is exposed twice, once renamed to _id. queryVoipSessions passes this
		 * projection to every VoipSessionItem it builds.
		 */
		@JvmField
		val voipSessionColumns = arrayOf(
			"voip_session_id AS _id",
			"voip_session_id",
			"session_id",
			"session_type",
			"session_media_type",
			"local_ip",
			"local_port",
			"remote_ip",
			"remote_port",
			"sw_to",
			"sw_out",
			"ref_message_id",
			"ref_thread_id",
			"creation_call_time",
			"receive_call_time",
			"start_call_time",
			"end_call_time",
			"end_call_status",
			"read",
			"sessionGroupId",
			"ref_server_message_id",
			"caller",
			"progress_state",
			"is_forwarded",
			"forwarded_from",
			"forwarded_name",
			"forwarded_name",
			"video_capture_source",
			"call_transferred_from",
			"broadcast_call"
		)

		/**
		 * sync_id is qualified with the table name sync, the same qualifier querySyncById uses in
		 * its selection. SyncItem(cursor) reads these four columns in every sync lookup here.
		 */
		@JvmField
		val syncColumns = arrayOf(
			"sync.sync_id",
			"sync_type",
			"sync_file_path",
			"for_download"
		)

		/**
		 * Only _id carries the phones prefix. queryPhonesBySystemContactId passes this projection
		 * to PhoneItem(cursor), and updatePhone sets most of these columns on a clone through
		 * matching setters.
		 */
		@JvmField
		val phoneColumns = arrayOf(
			"phones._id",
			"mgm_type",
			"is_valid",
			"system_contact_id",
			"system_recipient_id",
			"phone_type",
			"device_type",
			"sync",
			"fqdn",
			"admin",
			"international_number",
			"is_TOTR_installed",
			"is_pushed",
			"allow_voip",
			"allow_walkie_talkie",
			"allow_voip_video",
			"allow_call_out",
			"geolocation_latitude",
			"geolocation_longitude",
			"geolocation_accuracy",
			"geolocation_address",
			"geolocation_speed",
			"last_subscriber_data_date",
			"subscriber_data_status",
			"geolocation_user_availability",
			"can_deactivate_geolocation",
			"geolocation_activated",
			"geolocation_device_status",
			"in_dispatcher_rights_list",
			"allow_video_streaming",
			"allow_receive_video_streaming",
			"allow_share_video_streaming",
			"geolocation_battery_level",
			"geolocation_signal_strength",
			"geolocation_network_type",
			"wt_supervisory_level",
			"robot_type",
			"battery_network_date",
			"type",
			"geolocation_error_reason",
			"geolocation_mcc",
			"geolocation_mnc",
			"user_reachability",
			"geolocation_error_reason_date",
			"geolocation_error_reason_accuracy",
			"phone_operational_status_id",
			"role_icon_id",
			"hidden",
			"user_connected_status"
		)

		/**
		 * Only _id is qualified with process_templates. That is the table updateFavoriteOrders
		 * rewrites through favorite_set and favorite_rank, both of which are listed here.
		 */
		@JvmField
		val processTemplateColumns = arrayOf(
			"process_templates._id",
			"template_uuid",
			"label",
			"description",
			"ref_category_uuid",
			"version",
			"icon",
			"can_repeat",
			"favorite_set",
			"favorite_rank",
			"downloaded_version",
			"system_creation_date",
			"system_modification_date",
			"last_usage_date"
		)

		/**
		 * Every column carries the process prefix, the same prefix applyFilterOfRecipientNameQuery
		 * writes into its LIKE clauses. A query using either one must therefore name its table
		 * process.
		 */
		@JvmField
		val processColumns = arrayOf(
			"process._id",
			"process.process_uuid",
			"process.ref_template_uuid",
			"process.label",
			"process.icon",
			"process.i_am_initiator",
			"process.initiator",
			"process.initiator_name",
			"process.parent_process_id",
			"process.creation_date",
			"process.priority",
			"process.PriorityUsed",
			"process.scheduled",
			"process.scheduled_date",
			"process.due",
			"process.due_date",
			"process.repeat",
			"process.repeat_frequency",
			"process.repeat_value",
			"process.repeat_on",
			"process.repeat_end_date",
			"process.participants",
			"process.recipients",
			"process.group_names",
			"process.subscriber_names",
			"process.status",
			"process.sender",
			"process.sender_name",
			"process.last_update_date",
			"process.owned",
			"process.owner",
			"process.owner_name",
			"process.unread_versions",
			"process.due_date_will_expire_notified",
			"process.due_date_notified",
			"process.box_type",
			"process.tab",
			"process.can_own",
			"process.i_own",
			"process.data_cache",
			"process.badge_number",
			"process.removal_date",
			"process.removal_seen",
			"process.autosave_last_date",
			"process.current_version",
			"process.downloaded_version",
			"process.current_draft_version",
			"process.downloaded_draft_version",
			"process.has_local_changes",
			"process.sync_in_progress",
			"process.local_conversation_id",
			"process.last_repeat",
			"process.parent_creation_date",
			"process.sync_last_repeat_read",
			"process.override_owner",
			"process.previous_owner",
			"process.previous_owner_name",
			"process.sync_attachment_available",
			"process.process_start_date",
			"process.progress_total_steps",
			"process.escalation_level",
			"process.next_escalation_date",
			"process.recipient_not_allowed",
			"process.seen_recipient_not_allowed",
			"process.subversion",
			"process.tag",
			"process.participants_phones",
			"process.participants_group_ids"
		)

		/**
		 * This projection of process_attachments is read by ProcessAttachmentItem(cursor) in the
		 * three process attachment lookups. Those lookups filter on transfer_type,
		 * attachment_status and process_action and sort on version.
		 */
		@JvmField
		val processAttachmentColumns = arrayOf(
			"_id",
			"ref_process_uuid",
			"net_id",
			"local_upload_id",
			"transfer_type",
			"attachment_size",
			"attachment_status",
			"process_action",
			"version",
			"attachment_path",
			"automatic_download"
		)

		@JvmField
		val processFilterColumns = arrayOf(
			"process_filter._id",
			"process_tab",
			"type",
			"data"
		)

		@JvmField
		val trackingRulesColumns = arrayOf(
			"tracking_rules._id",
			"tracking_rules_uuid",
			"label",
			"days",
			"start_times",
			"end_times"
		)

		@JvmField
		val requestColumns = arrayOf(
			"id",
			"token",
			"request_type",
			"message_id",
			"recipients",
			"group_recipients",
			"request_status",
			"attachment_ids",
			"start_date",
			"request_extra"
		)

		@JvmField
		val categoryColumns = arrayOf(
			"category._id",
			"category_name",
			"is_default",
			"category_uuid"
		)

		// endregion

		// region Message management

		@JvmStatic
		fun countUnreadMgmMessage(threadId: String?): Int {
			// -1 stands for an empty thread id and also for a count that could not be read. The
			// caller cannot tell these two cases apart from the value alone.
			if (StringUtil.isEmpty(threadId)) {
				Logger.w(
					Pair.create("LocalMessageDao", "queryCountUnreadMgmMessage"),
					"MESSAGE|MESSAGE_DB_OPERATION",
					"Get Count Unread MGM Message, threadId is empty"
				)
				return -1
			}
			val db = writableDatabase()
			val args = arrayOf(threadId)
			val columns = arrayOf("count(_id)")
			val builder =
				DatabaseProvider.queryBuilder("messages LEFT JOIN voip_session ON voip_session.ref_message_id = messages._id")
			builder.distinct = true
			builder.columns = columns
			// Counts unread, non-hidden rows of the thread that are either message_type 2 or have
			// an unread joined session with a voip_box_type of 9, 10, 11, 12, 17 or 18. Example:
			// an unread row with voip_box_type 9 whose session has read 0 is counted. Once
			// updateVoipSessionAsReadByMessageId sets that session's read to 1, the row drops out
			// unless its message_type is 2.
			builder.selection =
				"messages.ref_thread_id = ? AND messages.hidden = 0 AND messages.read = 0 AND  (messages.message_type = 2 OR  (voip_session.read = 0 AND (messages.voip_box_type = 9 OR messages.voip_box_type = 10 OR messages.voip_box_type = 11 OR messages.voip_box_type = 12 OR messages.voip_box_type = 17 OR messages.voip_box_type = 18)))"
			builder.selectionArgs = args
			val cursor = db.query(builder.create())
			// An aggregate without GROUP BY yields one row, so moveToFirst normally succeeds. The
			// -1 fallback applies only to an empty cursor.
			val count = if (cursor.moveToFirst()) cursor.getInt(0) else -1
			cursor.close()
			return count
		}

		@JvmStatic
		fun countUnreadMessage(threadId: String?): Int {
			if (StringUtil.isEmpty(threadId)) {
				Logger.w(
					Pair.create("LocalMessageDao", "countUnreadMessage"),
					"MESSAGE|MESSAGE_DB_OPERATION",
					"Count Unread Message, threadId is empty"
				)
				return -1
			}
			val db = writableDatabase()
			val args = arrayOf(threadId)
			val columns = arrayOf("count(_id)")
			val builder =
				DatabaseProvider.queryBuilder("messages LEFT JOIN voip_session ON voip_session.ref_message_id = messages._id")
			builder.distinct = true
			builder.columns = columns
			builder.selection =
				"messages.ref_thread_id = ? AND messages.hidden = 0 AND messages.read = 0 AND  ( (messages.message_type = 2 OR messages.message_type = 1 OR messages.message_type = 0 ) OR  (voip_session.read = 0 AND (messages.voip_box_type = 9 OR messages.voip_box_type = 10 OR messages.voip_box_type = 11 OR messages.voip_box_type = 12 OR messages.voip_box_type = 17 OR messages.voip_box_type = 18)))"
			builder.selectionArgs = args
			val cursor = db.query(builder.create())
			val count = if (cursor.moveToFirst()) cursor.getInt(0) else -1
			cursor.close()
			return count
		}

		@JvmStatic
		fun hasDraftMessage(threadId: String?): Boolean {
			// Returns true only when at least one row of the thread has box_type 3. An empty id
			// gives false without running a query.
			if (StringUtil.isEmpty(threadId)) {
				Logger.w(
					Pair.create("LocalMessageDao", "hasDraftMessage"),
					"MESSAGE|MESSAGE_DB_OPERATION",
					"Has draft Message, threadId is empty"
				)
				return false
			}
			val db = writableDatabase()
			val args = arrayOf(threadId)
			val columns = arrayOf("count(_id)")
			val builder = DatabaseProvider.queryBuilder("messages")
			builder.distinct = true
			builder.columns = columns
			builder.selection = "ref_thread_id=? and box_type=3"
			builder.selectionArgs = args
			val cursor = db.query(builder.create())
			val hasDraft = cursor.moveToFirst() && cursor.getInt(0) > 0
			cursor.close()
			return hasDraft
		}

		@JvmStatic
		fun queryMessageHidden(messageId: String?): Int {
			if (StringUtil.isEmpty(messageId)) {
				return 0
			}
			val db = writableDatabase()
			val args = arrayOf(messageId)
			val columns = arrayOf("hidden")
			val builder = DatabaseProvider.queryBuilder("messages")
			builder.distinct = true
			builder.columns = columns
			builder.selection = "_id=?"
			builder.selectionArgs = args
			val cursor = db.query(builder.create())
			val hidden: Int
			if (cursor.moveToFirst()) {
				hidden = cursor.getInt(0)
			} else {
				hidden = 0
			}
			Logger.d(
				Pair.create("LocalMessageDao", "queryMessageHidden"),
				"MESSAGE|MESSAGE_DB_OPERATION",
				"Get Message Hidden, result :$hidden"
			)
			cursor.close()
			return hidden
		}

		/**
		 * Returns 0 when the thread has no failed message, 1 when a failed message
		 * is among the latest ones of the thread and 2 when only older ones failed.
		 */
		@JvmStatic
		fun failedTypeMessage(threadId: String?): Int {
			// Stays -1 unless the second query reads a row. Any value other than 0 then ends in 1,
			// so a failed second read also gives 1.
			var latestFailedCount = -1
			if (StringUtil.isEmpty(threadId)) {
				Logger.w(
					Pair.create("LocalMessageDao", "failedTypeMessage"),
					"MESSAGE|MESSAGE_DB_OPERATION",
					"failed type message, threadId is empty"
				)
				// An empty id returns -1, which is not one of the three results described above.
				// Callers must handle it separately.
				return -1
			}
			val failedCount = if (StringUtil.isEmpty(threadId)) {
				-1
			} else {
				val db = writableDatabase()
				val args = arrayOf(threadId)
				val columns = arrayOf("count(_id)")
				val builder = DatabaseProvider.queryBuilder("messages")
				builder.distinct = true
				builder.columns = columns
				// Counts the thread's box_type 5 rows, the ones this method treats as failed. With
				// none, the method stops here and returns 0 without running the second query.
				builder.selection = "ref_thread_id=? and box_type=5"
				builder.selectionArgs = args
				val cursor = db.query(builder.create())
				val count = if (cursor.moveToFirst()) cursor.getInt(0) else 0
				cursor.close()
				count
			}
			if (failedCount == 0) {
				return 0
			}
			if (!StringUtil.isEmpty(threadId)) {
				val db = writableDatabase()
				val args = arrayOf(threadId, threadId)
				val columns = arrayOf("count(_id)")
				val builder = DatabaseProvider.queryBuilder("messages")
				builder.distinct = true
				builder.columns = columns
				// Counts failed rows that share the thread's newest server_date across all of its
				// messages. Example: dates 10, 20 and 30 with a failed row at 30 give 1, so the
				// method returns 1. With failed rows only at 10, this count is 0 and the method
				// returns 2.
				builder.selection =
					"ref_thread_id=? and box_type=5 and server_date=(select max(server_date) from messages where ref_thread_id=?) "
				builder.selectionArgs = args
				val cursor = db.query(builder.create())
				if (cursor.moveToFirst()) {
					latestFailedCount = cursor.getInt(0)
				}
				cursor.close()
			}
			if (latestFailedCount == 0) {
				return 2
			}
			return 1
		}

		// endregion

		// region Attachment Db management

		@JvmStatic
		fun queryAttachment(attachmentId: String?): BaseAttachment? {
			// The id is logged before the empty check, so a null id appears in the log as the text
			// null.
			Logger.d(
				Pair.create("LocalAttachmentDao", "queryAttachment"),
				"ATTACHMENT|ATTACHMENT_DB_OPERATION",
				"Get Attachment with id :" + attachmentId
			)
			var attachment: BaseAttachment? = null
			if (StringUtil.isEmpty(attachmentId)) {
				Logger.w(
					Pair.create("LocalAttachmentDao", "queryAttachment"),
					"ATTACHMENT|ATTACHMENT_DB_OPERATION",
					"Get Attachment : attachment id is null"
				)
				return null
			}
			val db = writableDatabase()
			val args = arrayOf(attachmentId)
			val builder = DatabaseProvider.queryBuilder("attachments")
			builder.distinct = true
			builder.columns = attachmentColumns
			builder.selection = "attachment_id=?"
			builder.selectionArgs = args
			val cursor = db.query(builder.create())
			if (cursor == null) {
				Logger.d(
					Pair.create("LocalAttachmentDao", "queryAttachment"),
					"ATTACHMENT|ATTACHMENT_DB_OPERATION",
					"Get Attachment : result null"
				)
				return null
			}
			if (cursor.moveToNext()) {
				// getColumnIndexOrThrow throws when the projection lacks type, whereas the
				// getColumnIndex calls elsewhere return -1 instead. Types 0, 6 and 8 are only
				// logged, and 14 or any unlisted value falls into the empty else. In those cases
				// the method returns null even though the row exists.
				when (cursor.getInt(cursor.getColumnIndexOrThrow("type"))) {
					0 -> {
						Logger.d(
							Pair.create("LocalAttachmentDao", "queryAttachment"),
							"ATTACHMENT|ATTACHMENT_DB_OPERATION",
							"Get Attachment TYPE_CHUNK_TEXT "
						)
					}
					1 -> {
						Logger.d(
							Pair.create("LocalAttachmentDao", "queryAttachment"),
							"ATTACHMENT|ATTACHMENT_DB_OPERATION",
							"Get Attachment TYPE_IMAGE "
						)
						attachment = ImageAttachment(cursor)
					}
					2 -> {
						Logger.d(
							Pair.create("LocalAttachmentDao", "queryAttachment"),
							"ATTACHMENT|ATTACHMENT_DB_OPERATION",
							"Get Attachment TYPE_VIDEO "
						)
						attachment = VideoAttachment(cursor)
					}
					3 -> {
						Logger.d(
							Pair.create("LocalAttachmentDao", "queryAttachment"),
							"ATTACHMENT|ATTACHMENT_DB_OPERATION",
							"Get Attachment TYPE_AUDIO "
						)
						attachment = AudioAttachment(cursor)
					}
					4 -> {
						Logger.d(
							Pair.create("LocalAttachmentDao", "queryAttachment"),
							"ATTACHMENT|ATTACHMENT_DB_OPERATION",
							"Get Attachment TYPE_LOCATION "
						)
						attachment = LocationAttachment(cursor)
					}
					5 -> {
						Logger.d(
							Pair.create("LocalAttachmentDao", "queryAttachment"),
							"ATTACHMENT|ATTACHMENT_DB_OPERATION",
							"Get Attachment TYPE_CONTACT "
						)
						attachment = VCardAttachment(cursor)
					}
					6 -> {
						Logger.d(
							Pair.create("LocalAttachmentDao", "queryAttachment"),
							"ATTACHMENT|ATTACHMENT_DB_OPERATION",
							"Get Attachment TYPE_CHUNK_CONTACT "
						)
					}
					7 -> {
						// For type 7 the object is built before the log line. The order has no
						// effect on the returned value.
						attachment = CalendarAttachment(cursor)
						Logger.d(
							Pair.create("LocalAttachmentDao", "queryAttachment"),
							"ATTACHMENT|ATTACHMENT_DB_OPERATION",
							"Get Attachment TYPE_CALENDAR "
						)
					}
					8 -> {
						Logger.d(
							Pair.create("LocalAttachmentDao", "queryAttachment"),
							"ATTACHMENT|ATTACHMENT_DB_OPERATION",
							"Get Attachment TYPE_CHUNK_CALENDAR "
						)
					}
					9 -> {
						Logger.d(
							Pair.create("LocalAttachmentDao", "queryAttachment"),
							"ATTACHMENT|ATTACHMENT_DB_OPERATION",
							"Get Attachment TYPE_FILE "
						)
						attachment = FileAttachment(cursor)
					}
					10 -> {
						Logger.d(
							Pair.create("LocalAttachmentDao", "queryAttachment"),
							"ATTACHMENT|ATTACHMENT_DB_OPERATION",
							"Get Attachment TYPE_GIF "
						)
						attachment = GifAttachment(cursor)
					}
					11 -> {
						Logger.d(
							Pair.create("LocalAttachmentDao", "queryAttachment"),
							"ATTACHMENT|ATTACHMENT_DB_OPERATION",
							"Get Attachment TYPE_YOUTUBE "
						)
						attachment = YoutubeAttachment(cursor)
					}
					12 -> {
						Logger.d(
							Pair.create("LocalAttachmentDao", "queryAttachment"),
							"ATTACHMENT|ATTACHMENT_DB_OPERATION",
							"Get Attachment TYPE_LINK "
						)
						attachment = LinkAttachment(cursor)
					}
					13 -> {
						Logger.d(
							Pair.create("LocalAttachmentDao", "queryAttachment"),
							"ATTACHMENT|ATTACHMENT_DB_OPERATION",
							"Get Attachment TYPE_NEWS "
						)
						attachment = NewsAttachment(cursor)
					}
					15 -> {
						Logger.d(
							Pair.create("LocalAttachmentDao", "queryAttachment"),
							"ATTACHMENT|ATTACHMENT_DB_OPERATION",
							"Get Attachment TYPE_AUDIO_CLIP "
						)
						attachment = AudioClipAttachment(cursor)
					}
					16 -> {
						Logger.d(
							Pair.create("LocalAttachmentDao", "queryAttachment"),
							"ATTACHMENT|ATTACHMENT_DB_OPERATION",
							"Get Attachment TYPE_SETTING"
						)
						attachment = SettingAttachment(cursor)
					}
					17 -> {
						Logger.d(
							Pair.create("LocalAttachmentDao", "queryAttachment"),
							"ATTACHMENT|ATTACHMENT_DB_OPERATION",
							"Get Attachment TYPE_VOICEMAIL "
						)
						attachment = VoiceMailAttachment(cursor)
					}
					else -> {
					}
				}
			}
			cursor.close()
			return attachment
		}

		@JvmStatic
		fun queryAttachmentSize(lastResetStatisticDate: Long, isSent: Boolean): Long {
			Logger.d(
				Pair.create("LocalAttachmentDao", "queryAttachmentSize"),
				"ATTACHMENT|ATTACHMENT_DB_OPERATION",
				"Get Attachment Size with params isSent :" + isSent + ", lastResetStatisticDate:" + lastResetStatisticDate
			)
			val db = writableDatabase()
			// Joins attachments to messages through ref_attachment_id and sums attachment_size
			// over status 5 rows. Example: isSent true with lastResetStatisticDate 5000 gives the
			// selection attachment_id=ref_attachment_id and box_type != 1 and local_date>=? and
			// attachment_status = 5, bound to 5000. With isSent false, the box_type test becomes =
			// 1.
			val buffer = StringBuffer("attachment_id=ref_attachment_id and box_type")
			if (isSent) {
				buffer.append(" != ")
			} else {
				buffer.append(" = ")
			}
			buffer.append(1)
			var size = 0L
			val args: Array<String>?
			if (lastResetStatisticDate != 0L) {
				buffer.append(" and local_date>=?")
				args = arrayOf(java.lang.Long.toString(lastResetStatisticDate))
			} else {
				args = null
			}
			val selection = buffer.append(" and attachment_status = 5").toString()
			val columns = arrayOf(" SUM(attachment_size) ")
			val builder = DatabaseProvider.queryBuilder("attachments, messages")
			builder.distinct = true
			builder.columns = columns
			builder.selection = selection
			builder.selectionArgs = args
			val cursor = db.query(builder.create())
			if (cursor == null) {
				Logger.d(
					Pair.create("LocalAttachmentDao", "queryAttachmentSize"),
					"ATTACHMENT|ATTACHMENT_DB_OPERATION",
					"Get Attachment size result :0"
				)
				return 0L
			}
			// size starts at 0 and keeps that value when the cursor yields no row.
			if (cursor.moveToNext()) {
				size = cursor.getLong(0)
			}
			Logger.d(
				Pair.create("LocalAttachmentDao", "queryAttachmentSize"),
				"ATTACHMENT|ATTACHMENT_DB_OPERATION",
				"Get Attachment size result :$size"
			)
			cursor.close()
			return size
		}

		@JvmStatic
		fun queryAttachmentUploadById(attachmentId: String?): AttachmentUpload? {
			Logger.d(
				Pair.create("AttachmentUploadDao", "queryById"),
				"ATTACHMENT|ATTACHMENT_DB_OPERATION",
				"Get Attachment with id :" + attachmentId
			)
			if (StringUtil.isEmpty(attachmentId)) {
				Logger.w(
					Pair.create("AttachmentUploadDao", "queryById"),
					"ATTACHMENT|ATTACHMENT_DB_OPERATION",
					"Get Attachment : attachment id is null"
				)
				return null
			}
			val db = writableDatabase()
			// Only the first row becomes an AttachmentUpload, built from the seven listed columns.
			// No DISTINCT is set here, unlike most other lookups in this class.
			val builder = DatabaseProvider.queryBuilder("attachment_upload")
			builder.columns =
				arrayOf("_id", "net_id", "file_path", "file_size", "uploaded_bytes", "status", "request_id")
			val args = arrayOf(attachmentId)
			builder.selection = "_id=?"
			builder.selectionArgs = args
			val cursor = db.query(builder.create())
			if (cursor == null) {
				Logger.d(
					Pair.create("AttachmentUploadDao", "queryById"),
					"ATTACHMENT|ATTACHMENT_DB_OPERATION",
					"Get Attachment : result null"
				)
				return null
			}
			val upload = if (cursor.moveToNext()) AttachmentUpload(cursor) else null
			cursor.close()
			return upload
		}

		// endregion

		// region External attachment db management

		@JvmStatic
		fun queryCountExternalAttachment(identifier: String?, provider: String?): Int {
			val db = writableDatabase()
			// The arguments follow the order of the selection, provider first and identifier
			// second, which is the reverse of the parameter order.
			val args = arrayOf(provider, identifier)
			val columns = arrayOf("attachment_id")
			val builder = DatabaseProvider.queryBuilder("external_attachments")
			builder.distinct = true
			builder.columns = columns
			builder.selection = "attachment_provider=? and  identifier=?"
			builder.selectionArgs = args
			val cursor = db.query(builder.create())
			if (cursor == null) {
				Logger.d(
					Pair.create("ExternalAttachmentDao", "queryCountExternalAttachment"),
					"ATTACHMENT|ATTACHMENT_DB_OPERATION",
					"Query Count External Attachment value null"
				)
				return 0
			}
			// The result is the number of distinct attachment_id rows returned, not a SQL count.
			// Several rows sharing one attachment_id therefore count once.
			val count = cursor.count
			Logger.d(
				Pair.create("ExternalAttachmentDao", "queryCountExternalAttachment"),
				"ATTACHMENT|ATTACHMENT_DB_OPERATION",
				"Query Count External Attachment value : $count"
			)
			cursor.close()
			return count
		}

		@JvmStatic
		fun insertExternalAttachment(attachment: ExternalBaseAttachment): Long {
			// Conflict algorithm 0 is SQLiteDatabase.CONFLICT_NONE. The row id from the insert is
			// returned to the caller unchanged.
			return logAndGetDatabase(
				Pair.create("ExternalAttachmentDao", "insertAttachment"),
				"ATTACHMENT|ATTACHMENT_DB_OPERATION",
				"Add new Attachment",
				arrayOf<Any>()
			).insert("external_attachments", 0, attachment.contentValues)
		}

		// endregion

		// region Cug Db management

		@JvmStatic
		fun deleteAllCugTypes(vararg types: Int) {
			if (types.isEmpty()) {
				Logger.w(
					Pair.create("LocalSyncDao", "deleteAllSyncByType"),
					"MESSAGE|MESSAGE_DB_OPERATION",
					"types is empty!"
				)
				return
			}
			// The types are written into the SQL as literals, not bound as arguments. Example:
			// types 3 and 7 give (sync_type = 3 OR sync_type = 7).
			val builder = StringBuilder("(")
			for (index in types.indices) {
				builder.append("sync_type = ")
				builder.append(types[index])
				if (index < types.size - 1) {
					builder.append(" OR ")
				}
			}
			val selection = builder.append(")")
			// Files are deleted only when at least one row was removed. When no row matched, the
			// files in the sync folder stay.
			if (logAndGetDatabase(
					Pair.create("LocalSyncDao", "deleteAllSyncByType"),
					"SYNC",
					"Delete All CUG by types",
					arrayOf<Any>()
				).delete("sync", selection.toString(), arrayOf<Any>()) > 0
			) {
				// Builds one prefix per type, for example sync_3_ and sync_7_. Every file in
				// AppStorage.getSyncDir() whose name starts with one of them is deleted, whether
				// or not a removed row pointed to it. The trailing underscore keeps type 3 from
				// matching names that start with sync_31_.
				val prefixes = arrayOfNulls<String>(types.size)
				for (index in types.indices) {
					prefixes[index] = "sync_${types[index]}_"
				}
				val folder = File(AppStorage.getSyncDir())
				if (folder.exists()) {
					val files = folder.listFiles { _, name -> prefixes.any { prefix -> prefix != null && name.startsWith(prefix) } }
					// File.listFiles returns null when the folder cannot be listed, which this
					// check covers.
					if (files != null) {
						for (file in files) {
							FileUtils.deleteFileByPath(file.absolutePath)
						}
					}
				}
			}
		}

		@JvmStatic
		fun insertSyncJson(syncType: Int, forDownload: Int, filePath: String?) {
			Logger.d(
				Pair.create("LocalSyncDao", "insertSyncJSON"),
				"SYNC",
				"Insert CUG JSON Content with type : $syncType"
			)
			// An empty path returns before anything is written, so every row this method adds has
			// a sync_file_path.
			if (StringUtil.isEmpty(filePath)) {
				Logger.w(
					Pair.create("LocalSyncDao", "insertSyncJSON"),
					"SYNC",
					"Inert CUG JSON Content : filePath argument is empty"
				)
				return
			}
			val db = writableDatabase()
			val values = ContentValues()
			values.put("sync_type", syncType)
			values.put("sync_file_path", filePath)
			values.put("for_download", forDownload)
			// Uses conflict algorithm 0, as insertExternalAttachment does. The resulting row id is
			// dropped, so the caller never learns whether the insert succeeded.
			db.insert("sync", 0, values)
		}

		@JvmStatic
		fun deleteSync(syncId: Long) {
			val db = logAndGetDatabase(
				Pair.create("LocalSyncDao", "deleteSync"),
				"SYNC",
				"Delete CUG with id:$syncId",
				arrayOf<Any>()
			)
			// The file path is read before the row is deleted, because once the row is gone the
			// path can no longer be looked up.
			val readDb = writableDatabase()
			val args = arrayOf(syncId.toString())
			val builder = DatabaseProvider.queryBuilder("sync")
			builder.selection = "sync_id=?"
			builder.selectionArgs = args
			val cursor = readDb.query(builder.create())
			var filePath: String? = null
			if (cursor != null) {
				if (cursor.moveToNext()) {
					filePath = cursor.getString(cursor.getColumnIndex("sync_file_path"))
				}
				cursor.close()
			}
			Logger.d(Pair.create("LocalSyncDao", "deleteSync"), "SYNC", "filePath : " + filePath)
			val deleted: Long
			// A sync_id of 0 counts as no id: no row is deleted, deleted becomes -1, and the file
			// is kept.
			if (syncId != 0L) {
				deleted = db.delete("sync", "sync_id=?", arrayOf(syncId.toString())).toLong()
			} else {
				Logger.w(Pair.create("LocalSyncDao", "deleteSync"), "SYNC", "Delete CUG fails (no id) ")
				deleted = -1L
			}
			// The file is removed only after its row was actually deleted, so a failed or skipped
			// delete leaves the file on disk.
			if (deleted > 0L) {
				FileUtils.deleteFileByPath(filePath)
			}
		}

		@JvmStatic
		fun querySyncListByType(vararg syncType: Int): ArrayList<SyncItem>? {
			var list: ArrayList<SyncItem>? = null
			if (syncType.isEmpty()) {
				Logger.w(
					Pair.create("LocalSyncDao", "querySyncListByType"),
					"MESSAGE|MESSAGE_DB_OPERATION",
					"types is empty!"
				)
				return null
			}
			// Builds the same literal OR list as deleteAllCugTypes. Rows with a null
			// sync_file_path are then excluded.
			val builder = StringBuilder("(")
			for (index in syncType.indices) {
				builder.append("sync_type = ")
				builder.append(syncType[index])
				if (index < syncType.size - 1) {
					builder.append(" OR ")
				}
			}
			val typeSelection = builder.append(")")
			val db = writableDatabase()
			val selection = typeSelection.toString() + " AND sync_file_path is not null"
			val queryBuilder = DatabaseProvider.queryBuilder("sync")
			queryBuilder.columns = syncColumns
			queryBuilder.selection = selection
			queryBuilder.selectionArgs = null
			// Rows come back in ascending sync_id order.
			queryBuilder.orderBy = "sync_id ASC "
			val cursor = db.query(queryBuilder.create())
			if (cursor == null) {
				Logger.d(
					Pair.create("LocalSyncDao", "querySyncListByType"),
					"SYNC",
					"get sync list by type, result is null"
				)
				return null
			}
			// The list is created on the first row, so when nothing matches the result is null
			// rather than an empty list.
			while (cursor.moveToNext()) {
				if (list == null) {
					list = ArrayList()
				}
				list.add(SyncItem(cursor))
			}
			cursor.close()
			return list
		}

		/** The sync row of this sync_id (its syncColumns), or null when there is none. */
		@JvmStatic
		fun querySyncById(syncId: Long): SyncItem? {
			val queryBuilder = DatabaseProvider.queryBuilder("sync")
			queryBuilder.columns = syncColumns
			queryBuilder.selection = "sync.sync_id = ?"
			queryBuilder.selectionArgs = arrayOf(syncId.toString())
			// The elvis operator covers a null cursor, and moveToFirst then chooses between a
			// SyncItem and null.
			val cursor = writableDatabase().query(queryBuilder.create()) ?: return null
			val item = if (cursor.moveToFirst()) SyncItem(cursor) else null
			cursor.close()
			return item
		}

		@JvmStatic
		fun updateSyncItem(item: SyncItem, values: ContentValues) {
			// Returns before writing when values is empty. The framework-backed
			// SupportSQLiteDatabase.update rejects empty values with an IllegalArgumentException.
			if (values.size() == 0) {
				Logger.w(
					Pair.create("LocalSyncDao", "updateSyncItem"),
					"CONTACT|CONTACT_DB_OPERATION",
					"update SyncItem : empty values"
				)
				return
			}
			// Matches the row on item.id. The number of rows changed is not returned to the
			// caller.
			writableDatabase().update("sync", 0, values, "sync_id=?", arrayOf(item.id.toString()))
		}

		@JvmStatic
		fun isSyncItemExists(syncType: Int, path: String?): SyncItem? {
			// Looks for a row with this path and type whose for_download is 1. Rows with any other
			// for_download value are ignored. Returns the row itself, or null when the path is
			// empty or nothing matches.
			if (StringUtil.isEmpty(path)) {
				return null
			}
			val db = writableDatabase()
			val args = arrayOf(path, syncType.toString(), 1.toString())
			val builder = DatabaseProvider.queryBuilder("sync")
			builder.columns = syncColumns
			builder.selection = "sync_file_path = ? AND sync_type = ? AND for_download = ?"
			builder.selectionArgs = args
			val cursor = db.query(builder.create())
			if (cursor == null) {
				Logger.d(Pair.create("LocalSyncDao", "isSyncItemExist"), "SYNC", "cursor is null")
				return null
			}
			val item = if (cursor.moveToNext()) SyncItem(cursor) else null
			cursor.close()
			return item
		}

		// endregion

		// region Thread Db management

		@JvmStatic
		fun queryLastMessageId(threadId: String?): String? {
			if (StringUtil.isEmpty(threadId)) {
				Logger.w(
					Pair.create("LocalMessageDao", "queryLastMessageId"),
					"MESSAGE|MESSAGE_DB_OPERATION",
					"Get Last MessageId , threadId is empty"
				)
				return null
			}
			val db = writableDatabase()
			val args = arrayOf(threadId)
			val columns = arrayOf("_id")
			val builder = DatabaseProvider.queryBuilder("messages")
			builder.distinct = true
			builder.columns = columns
			// The hidden = 0 test applies only to message types 0, 1, 2 and 15. Types 20, 21, 22,
			// 23 and 30 are taken even when hidden.
			builder.selection =
				"ref_thread_id=? AND  (  (  ( message_type = 2 OR message_type = 1 OR message_type = 0 OR message_type = 15 )  AND hidden = 0 )  OR  ( message_type = 20 OR message_type = 21 OR message_type = 22 OR message_type = 23 OR message_type = 30 )  ) "
			builder.selectionArgs = args
			// The newest row comes first by server_date. server_message_id and then _id decide
			// between rows with equal dates, the same order queryEmergencyAlertThreadPending uses.
			builder.orderBy = "server_date DESC  , server_message_id DESC  , _id DESC "
			builder.limit("1")
			val cursor = db.query(builder.create())
			val messageId = if (cursor.moveToFirst()) cursor.getString(cursor.getColumnIndex("_id")) else null
			cursor.close()
			return messageId
		}

		@JvmStatic
		fun getMessagePosition(serverDate: String?, threadId: String?): Int {
			if (StringUtil.isEmpty(threadId)) {
				return -1
			}
			if (StringUtil.isEmpty(serverDate)) {
				return -1
			}
			val db = writableDatabase()
			val args = arrayOf(threadId, serverDate)
			val columns = arrayOf("count(0) AS position")
			val builder = DatabaseProvider.queryBuilder("messages")
			builder.distinct = true
			builder.columns = columns
			// Counts the thread's visible rows with a greater server_date than the one given, so
			// the newest message sits at position 0. Example: visible dates 10, 20 and 30 with
			// serverDate 20 give 1.
			builder.selection = "messages.ref_thread_id = ? AND messages.server_date > ? AND messages.hidden = 0 ;"
			builder.selectionArgs = args
			val cursor = db.query(builder.create())
			if (cursor == null) {
				Logger.d(
					Pair.create("LocalMessageDao", "getMessagePosition"),
					"THREAD|THREAD_DB_OPERATION",
					"cursor thread id is null"
				)
				return -1
			}
			Logger.d(
				Pair.create("LocalMessageDao", "getMessagePosition"),
				"THREAD|THREAD_DB_OPERATION",
				"cursor thread id is not null :" + cursor.count
			)
			// The aggregate returns a single row, which moveToFirst positions on before position
			// is read.
			cursor.moveToFirst()
			val position = cursor.getInt(cursor.getColumnIndex("position"))
			cursor.close()
			return position
		}

		@JvmStatic
		fun queryThreadByContactGroupIdsAndRecipientNumbers(
			contactGroupIds: String?,
			recipientNumbers: String?,
			threadType: Int,
			filterAvailableOnly: Boolean,
			availableOnly: Boolean,
			callOut: Int,
			includeBroadcastGroupCall: Boolean
		): ThreadItem? {
			if (StringUtil.isEmpty(contactGroupIds) && StringUtil.isEmpty(recipientNumbers)) {
				Logger.w(
					Pair.create("LocalThreadDao", "queryThreadByContactGroupIdsAndRecipientNumbers"),
					"THREAD|THREAD_DB_OPERATION",
					"orderedContactGroupIds and/or orderedRecipientNumbers are empty "
				)
				return null
			}
			// Arguments must follow the placeholder order in the SQL, where recipient_ids comes
			// before group_contact_ids. That is why the recipient value is added to argList first.
			val argList = ArrayList<String?>()
			var groupCondition = " = ? "
			val recipientCondition: String
			if (StringUtil.isEmpty(recipientNumbers)) {
				// Empty recipients match rows whose recipient_ids is NULL or the empty string.
				// Both tests sit inside the parentheses around recipient_ids, so the OR does not
				// leak into the rest of the selection.
				recipientCondition = " IS NULL OR thread.recipient_ids = '' "
			} else {
				argList.add(recipientNumbers)
				recipientCondition = " = ? "
			}
			if (StringUtil.isEmpty(contactGroupIds)) {
				// Empty group ids match only NULL group_contact_ids, not the empty string.
				groupCondition = " IS NULL "
			} else {
				argList.add(contactGroupIds)
			}
			val db = writableDatabase()
			// When filterAvailableOnly is false, available_only_recipient is not tested. When it
			// is true, availableOnly true asks for 1 and false asks for 2. callOut and threadType
			// are written into the SQL as literals.
			val baseSelection = "thread.call_out = " + callOut + " AND thread.active_group = 1" + (if (filterAvailableOnly) {
				if (availableOnly) " AND thread.available_only_recipient = 1" else " AND thread.available_only_recipient = 2"
			} else {
				""
			}) + " AND thread.is_closed = 0 AND ( thread.recipient_ids" + recipientCondition + " ) AND thread.thread_type = " + threadType +
					" AND thread.hidden = 0 AND thread.group_contact_ids" + groupCondition
			// Threads with broadcast_group_call other than 0 are excluded unless
			// includeBroadcastGroupCall is true.
			val selection = if (!includeBroadcastGroupCall) {
				"$baseSelection AND thread.broadcast_group_call = 0"
			} else {
				baseSelection
			}
			val args = if (!argList.isEmpty()) argList.toTypedArray() else null
			val builder = DatabaseProvider.queryBuilder("threads as thread")
			builder.columns = threadColumns
			builder.selection = selection
			builder.selectionArgs = args
			// Both ids are compared by exact string equality, so callers must pass them in the
			// same form stored on the thread. When several threads match, the one with the latest
			// date is returned.
			builder.orderBy = "thread.date desc"
			builder.limit("1")
			val cursor = db.query(builder.create())
			if (cursor == null) {
				return null
			}
			val item = if (cursor.moveToNext()) ThreadItem(cursor) else null
			cursor.close()
			return item
		}

		@JvmStatic
		fun queryRelatedThreadsByRecipientNumbers(callOut: Int, recipientNumber: String?): ArrayList<ThreadItem>? {
			var list: ArrayList<ThreadItem>? = null
			if (StringUtil.isEmpty(recipientNumber)) {
				Logger.w(
					Pair.create("LocalThreadDao", "queryRelatedThreadsByRecipientNumbers"),
					"THREAD|THREAD_DB_OPERATION",
					"Get RelatedThreads ByRecipient Numbers : internationalNumbers is empty"
				)
				return null
			}
			// recipient_ids holds numbers separated by spaces. Example: for +12 the four arguments
			// are "+12 %", "% +12 %", "% +12" and "+12", which match the number at the start, in
			// the middle, at the end, or alone.
			val startPattern = "$recipientNumber %"
			val middlePattern = text.StringFormatter.concat("% ", recipientNumber, " %")
			val endPattern = "% " + recipientNumber
			val db = writableDatabase()
			// callOut 0 or 1 restricts thread.call_out to that value. Any other value leaves
			// call_out untested.
			val selection = when (callOut) {
				0 -> "( thread.recipient_ids like ? or thread.recipient_ids like ? or thread.recipient_ids like ? or thread.recipient_ids = ? )  AND thread.call_out = 0"
				1 -> "( thread.recipient_ids like ? or thread.recipient_ids like ? or thread.recipient_ids like ? or thread.recipient_ids = ? )  AND thread.call_out = 1"
				else -> "( thread.recipient_ids like ? or thread.recipient_ids like ? or thread.recipient_ids like ? or thread.recipient_ids = ? ) "
			}
			val args = arrayOf(startPattern, middlePattern, endPattern, recipientNumber)
			val builder = DatabaseProvider.queryBuilder("threads as thread")
			builder.columns = threadColumns
			builder.selection = selection
			builder.selectionArgs = args
			val cursor = db.query(builder.create())
			if (cursor == null) {
				Logger.d(
					Pair.create("LocalThreadDao", "queryRelatedThreadsByRecipientNumbers"),
					"THREAD|THREAD_DB_OPERATION",
					"cursor thread id is null"
				)
				return null
			}
			Logger.d(
				Pair.create("LocalThreadDao", "queryRelatedThreadsByRecipientNumbers"),
				"THREAD|THREAD_DB_OPERATION",
				"cursor thread id is not null :" + cursor.count
			)
			while (cursor.moveToNext()) {
				if (list == null) {
					list = ArrayList()
				}
				list.add(ThreadItem(cursor))
			}
			cursor.close()
			return list
		}

		@JvmStatic
		fun queryIsDradaVoOrMessageAlertOn(): Boolean {
			val db = writableDatabase()
			val columns = arrayOf("count( thread_id ) ")
			val builder = DatabaseProvider.queryBuilder("threads")
			builder.columns = columns
			builder.selection =
				" ( alert_type = 1 OR alert_type = 2 )  AND  ( emergency_alert_state = 1 OR emergency_alert_state = 3 ) "
			builder.selectionArgs = null
			val cursor = db.query(builder.create())
			if (cursor == null) {
				Logger.d(
					Pair.create("LocalThreadDao", "queryIsDradaVoOrMessageAlertOn"),
					"THREAD|THREAD_DB_OPERATION",
					"cursor thread id is null, no pending emergency alert / dradavo"
				)
				return false
			}
			val count = if (cursor.moveToNext()) cursor.getInt(0) else 0
			cursor.close()
			return count > 0
		}

		// endregion

		// region Message Db management

		@JvmStatic
		fun queryLastMgmMessageId(threadId: String?): String? {
			if (StringUtil.isEmpty(threadId)) {
				Logger.w(
					Pair.create("LocalMessageDao", "queryLastMgmMessageId"),
					"MESSAGE|MESSAGE_DB_OPERATION",
					"Get Last Mgm Message Id , threadId is empty"
				)
				return null
			}
			val db = writableDatabase()
			val args = arrayOf(threadId)
			val columns = arrayOf("_id")
			val builder = DatabaseProvider.queryBuilder("messages")
			builder.distinct = true
			builder.columns = columns
			// Works like queryLastMessageId, but the visible branch keeps only types 2 and 15, and
			// type 30 is not among the types taken whatever their hidden flag.
			builder.selection =
				"ref_thread_id=? AND  (  (  ( message_type = 2 OR message_type = 15 )  AND hidden = 0 )  OR  ( message_type = 20 OR message_type = 21 OR message_type = 22 OR message_type = 23 )  ) "
			builder.selectionArgs = args
			builder.orderBy = "server_date DESC  , server_message_id DESC  , _id DESC "
			builder.limit("1")
			val cursor = db.query(builder.create())
			val messageId = if (cursor.moveToFirst()) cursor.getString(cursor.getColumnIndex("_id")) else null
			cursor.close()
			return messageId
		}

		@JvmStatic
		fun queryAttachmentNotDownloadedByThreadById(threadId: String?): ArrayList<BaseAttachment>? {
			if (StringUtil.isEmpty(threadId)) {
				Logger.w(
					Pair.create("LocalThreadDao", "queryAttachmentNotDownloadedByThreadById"),
					"THREAD|THREAD_DB_OPERATION",
					"Get Attachment NotDownloaded By ThreadById : recipients is null "
				)
				return null
			}
			val db = writableDatabase()
			val columns = arrayOf("attach.attachment_id", "attach.server_id", "attach.type", "attach.original_path")
			val args = arrayOf(threadId)
			// This is an implicit join over the two aliased tables, linked in the WHERE clause
			// through ref_attachment_id.
			val builder = DatabaseProvider.queryBuilder("messages as message,attachments as attach")
			builder.columns = columns
			// Keeps attachments of the thread's box_type 1 messages that have no original_path and
			// whose attachment_status is not 5. Types 4, 11, 12 and 13 are left out.
			builder.selection =
				"message.ref_attachment_id = attach.attachment_id and message.ref_thread_id=? and attach.type NOT IN ( 4 , 11 , 12 , 13 )  and attach.original_path is null and attach.attachment_status <> 5 and message.box_type = 1"
			builder.selectionArgs = args
			val cursor = db.query(builder.create())
			if (cursor == null) {
				return null
			}
			var list: ArrayList<BaseAttachment>? = null
			while (cursor.moveToNext()) {
				// The objects are built empty and receive only their path, id and server id from
				// this row. Rows of types not handled in this when, such as 9 or 10, add nothing
				// to the list.
				val attachment: BaseAttachment? = when (cursor.getInt(cursor.getColumnIndex("type"))) {
					15 -> AudioClipAttachment()
					17 -> VoiceMailAttachment()
					1 -> ImageAttachment()
					2 -> VideoAttachment()
					3 -> AudioAttachment()
					4 -> LocationAttachment()
					else -> null
				}
				if (attachment != null) {
					val serverId = cursor.getString(cursor.getColumnIndex("server_id"))
					val attachmentId = cursor.getString(cursor.getColumnIndex("attachment_id"))
					attachment.setAttachmentPath(cursor.getString(cursor.getColumnIndex("original_path")))
					attachment.setAttachmentId(attachmentId)
					attachment.setServerId(serverId)
					// The list is created on the first kept row, so no match, or only skipped
					// types, gives null.
					if (list == null) {
						list = ArrayList()
					}
					list.add(attachment)
				}
			}
			cursor.close()
			return list
		}

		@JvmStatic
		fun queryAttachmentNotUploadedByThreadById(threadId: String?): ArrayList<BaseAttachment>? {
			if (StringUtil.isEmpty(threadId)) {
				Logger.w(
					Pair.create("LocalThreadDao", "queryAttachmentNotUploadedByThreadById"),
					"THREAD|THREAD_DB_OPERATION",
					"Get Attachment NotDownloaded By ThreadById : recipients is null "
				)
				return null
			}
			val db = writableDatabase()
			val columns = arrayOf("attach.attachment_id", "attach.server_id", "attach.type", "attach.original_path")
			val args = arrayOf(threadId)
			val builder = DatabaseProvider.queryBuilder("messages as message,attachments as attach")
			builder.columns = columns
			// Differs from the download query in two ways: box_type must not be 1, and
			// original_path is not tested. Type handling and the returned fields are the same.
			builder.selection =
				"message.ref_attachment_id = attach.attachment_id and message.ref_thread_id=? and attach.type NOT IN ( 4 , 11 , 12 , 13 )  and attach.attachment_status <> 5 and message.box_type <> 1"
			builder.selectionArgs = args
			val cursor = db.query(builder.create())
			if (cursor == null) {
				return null
			}
			var list: ArrayList<BaseAttachment>? = null
			while (cursor.moveToNext()) {
				val attachment: BaseAttachment? = when (cursor.getInt(cursor.getColumnIndex("type"))) {
					15 -> AudioClipAttachment()
					17 -> VoiceMailAttachment()
					1 -> ImageAttachment()
					2 -> VideoAttachment()
					3 -> AudioAttachment()
					4 -> LocationAttachment()
					else -> null
				}
				if (attachment != null) {
					val serverId = cursor.getString(cursor.getColumnIndex("server_id"))
					val attachmentId = cursor.getString(cursor.getColumnIndex("attachment_id"))
					attachment.setAttachmentPath(cursor.getString(cursor.getColumnIndex("original_path")))
					attachment.setAttachmentId(attachmentId)
					attachment.setServerId(serverId)
					if (list == null) {
						list = ArrayList()
					}
					list.add(attachment)
				}
			}
			cursor.close()
			return list
		}

		@JvmStatic
		fun queryMessageById(messageId: String?): BaseMessage? {
			var message: BaseMessage? = null
			if (StringUtil.isEmpty(messageId)) {
				Logger.w(
					Pair.create("LocalMessageDao", "queryMessageById"),
					"MESSAGE|MESSAGE_DB_OPERATION",
					"Get Message By Id, messageId is null"
				)
				return null
			}
			val db = writableDatabase()
			val args = arrayOf(messageId)
			val builder = DatabaseProvider.queryBuilder("messages")
			builder.distinct = true
			builder.columns = messageColumns
			builder.selection = "_id=?"
			builder.selectionArgs = args
			val cursor = db.query(builder.create())
			if (cursor == null) {
				return null
			}
			if (cursor.moveToNext()) {
				// message_type picks the model: 0 gives SmsMessage, 2 gives MgmMessage, 15 gives
				// VoipMessage, and 20 to 23 or 30 give ServiceMessage. Any other type, such as 1,
				// returns null even though the row exists.
				when (cursor.getInt(cursor.getColumnIndex("message_type"))) {
					0 -> message = SmsMessage(cursor)
					2 -> message = MgmMessage(cursor)
					15 -> message = VoipMessage(cursor)
					20, 21, 22, 23, 30 -> message = ServiceMessage(cursor)
				}
			}
			cursor.close()
			return message
		}

		@JvmStatic
		fun queryMessagesByUuid(uuid: String?, vararg messageTypes: Int): ArrayList<BaseMessage>? {
			var list: ArrayList<BaseMessage>? = null
			if (StringUtil.isEmpty(uuid)) {
				Logger.w(
					Pair.create("LocalMessageDao", "queryMessagesByUUID"),
					"MESSAGE|MESSAGE_DB_OPERATION",
					"Message by UUID, uuid is empty"
				)
				return null
			}
			if (messageTypes.isEmpty()) {
				Logger.w(
					Pair.create("LocalMessageDao", "queryMessagesByUUID"),
					"MESSAGE|MESSAGE_DB_OPERATION",
					"Message by UUID, types is empty"
				)
				return null
			}
			// uuid goes first because uuid=? comes before the type list in the selection. Example:
			// types 0 and 2 give uuid=? and (message_type = ? OR message_type = ? ) with the
			// arguments uuid, 0 and 2.
			val argList = ArrayList<String?>()
			argList.add(uuid)
			var typeSelection = "("
			for (index in messageTypes.indices) {
				typeSelection = "${typeSelection}message_type = ?"
				argList.add(messageTypes[index].toString())
				if (index < messageTypes.size - 1) {
					typeSelection = "$typeSelection OR "
				}
			}
			val closedTypeSelection = "$typeSelection )"
			val db = writableDatabase()
			val selection = "uuid=? and " + closedTypeSelection
			val args = argList.toTypedArray()
			val builder = DatabaseProvider.queryBuilder("messages")
			builder.distinct = true
			builder.columns = messageColumns
			builder.selection = selection
			builder.selectionArgs = args
			val cursor = db.query(builder.create())
			if (cursor == null) {
				return null
			}
			while (cursor.moveToNext()) {
				// Only types 0, 2 and 15 become objects. Rows of other requested types, such as
				// service types, are left out of the result.
				when (cursor.getInt(cursor.getColumnIndex("message_type"))) {
					0 -> {
						if (list == null) {
							list = ArrayList()
						}
						list.add(SmsMessage(cursor))
					}
					2 -> {
						if (list == null) {
							list = ArrayList()
						}
						list.add(MgmMessage(cursor))
					}
					15 -> {
						if (list == null) {
							list = ArrayList()
						}
						list.add(VoipMessage(cursor))
					}
				}
			}
			cursor.close()
			return list
		}

		/**
		 * The MGM messages still in the outbox (box_type 4: not failed, not yet queued in the SIP
		 * layer, which marks them 6) whose local_date is more than [delay] ms old; null when none.
		 */
		fun getMgmMessagesToRetryReSend(delay: Long): ArrayList<BaseMessage>? {
			val builder = DatabaseProvider.queryBuilder("messages")
			builder.columns = messageColumns
			// The cutoff is the current time minus delay, bound as a string. For example, delay
			// 30000 at a current time of 100000 ms binds 70000.
			builder.selection = "message_type = 2 AND box_type = 4 AND CAST(local_date AS INTEGER) < ?"
			builder.selectionArgs = arrayOf((System.currentTimeMillis() - delay).toString())
			// Unlike most list lookups here, the list is created up front and an empty list is
			// turned into null at the end. Every row is built as an MgmMessage, since the
			// selection fixes message_type 2.
			val cursor = writableDatabase().query(builder.create()) ?: return null
			val list = ArrayList<BaseMessage>()
			while (cursor.moveToNext()) {
				list.add(MgmMessage(cursor))
			}
			cursor.close()
			return if (list.isEmpty()) null else list
		}

		@JvmStatic
		fun queryIncomingMessagesByUuid(uuid: String?, vararg messageTypes: Int): ArrayList<BaseMessage>? {
			var list: ArrayList<BaseMessage>? = null
			if (StringUtil.isEmpty(uuid)) {
				Logger.w(
					Pair.create("LocalMessageDao", "queryIncomingMessagesByUUID"),
					"MESSAGE|MESSAGE_DB_OPERATION",
					"Message by UUID, uuid is empty"
				)
				return null
			}
			if (messageTypes.isEmpty()) {
				Logger.w(
					Pair.create("LocalMessageDao", "queryIncomingMessagesByUUID"),
					"MESSAGE|MESSAGE_DB_OPERATION",
					"Message by UUID, types is empty"
				)
				return null
			}
			val argList = ArrayList<String?>()
			argList.add(uuid)
			// Also matches the same uuid with -dup appended, and keeps only box_type 1 rows.
			// Example: uuid abc with type 2 binds abc, abc-dup and 2.
			argList.add(uuid + "-dup")
			var typeSelection = "("
			for (index in messageTypes.indices) {
				typeSelection = "${typeSelection}message_type = ?"
				argList.add(messageTypes[index].toString())
				if (index < messageTypes.size - 1) {
					typeSelection = "$typeSelection OR "
				}
			}
			val closedTypeSelection = "$typeSelection )"
			val db = writableDatabase()
			val selection = text.StringFormatter.concat("(uuid=? or uuid=? ) and ", closedTypeSelection, " and box_type=1")
			val args = argList.toTypedArray()
			val builder = DatabaseProvider.queryBuilder("messages")
			builder.distinct = true
			builder.columns = messageColumns
			builder.selection = selection
			builder.selectionArgs = args
			val cursor = db.query(builder.create())
			if (cursor == null) {
				return null
			}
			while (cursor.moveToNext()) {
				// As in queryMessagesByUuid, only types 0, 2 and 15 become objects. Other
				// requested types match in SQL but are not returned.
				when (cursor.getInt(cursor.getColumnIndex("message_type"))) {
					0 -> {
						if (list == null) {
							list = ArrayList()
						}
						list.add(SmsMessage(cursor))
					}
					2 -> {
						if (list == null) {
							list = ArrayList()
						}
						list.add(MgmMessage(cursor))
					}
					15 -> {
						if (list == null) {
							list = ArrayList()
						}
						list.add(VoipMessage(cursor))
					}
				}
			}
			cursor.close()
			return list
		}

		@JvmStatic
		fun sessionTypeSelection(sessionType: Int): String {
			// Builds a parenthesised test for one session type; 3 gives (session_type = 3 ).
			// Values outside 0 to 4 give () with no test inside it, so callers must stay within
			// that range.
			return when (sessionType) {
				0 -> "(session_type = 0 "
				1 -> "(session_type = 1 "
				2 -> "(session_type = 2 "
				3 -> "(session_type = 3 "
				4 -> "(session_type = 4 "
				else -> "("
			} + ")"
		}

		@JvmStatic
		fun sessionMediaTypeSelection(sessionMediaType: Int): String {
			// As sessionTypeSelection: an unknown media type returns "()", so callers pass only 0 to 2.
			return when (sessionMediaType) {
				0 -> "(session_media_type = 0 "
				1 -> "(session_media_type = 1 "
				2 -> "(session_media_type = 2 "
				else -> "("
			} + ")"
		}

		@JvmStatic
		fun messageCategorySelection(category: String): String {
			// Maps a category name to a parenthesised test; for example TEXT gives (message_type =
			// 2 AND body IS NOT NULL AND ref_attachment_id IS NULL  ). ATTACHMENT and TEXT split
			// message_type 2 rows by whether ref_attachment_id is set. Unknown names give ().
			val selection = when (category) {
				"SERVICE" -> "(message_type in ( 20 , 21 , 22 , 23 , 3 , 4 , 16 , 17 , 24 , 5 , 6 , 7 , 8 , 9 , 10 , 11 , 12 , 13 , 14 , 25 , 26 , 18 , 27 , 28 , 30 , 32 , 31 ) "
				"ATTACHMENT" -> "(message_type = 2 AND ref_attachment_id IS NOT NULL "
				"TEXT" -> "(message_type = 2 AND body IS NOT NULL AND ref_attachment_id IS NULL  "
				"VOIP" -> "(message_type = 15 "
				else -> "("
			}
			return selection + ")"
		}

		@JvmStatic
		fun voipBoxTypeSelection(voipBoxType: Int): String {
			// Only 1, 5 and 9 produce a test. Any other voip box type gives () with nothing
			// inside.
			return when (voipBoxType) {
				1 -> "(voip_box_type = 1 "
				5 -> "(voip_box_type = 5 "
				9 -> "(voip_box_type = 9 "
				else -> "("
			} + ")"
		}

		// endregion

		// region VoipSession Db management

		@JvmStatic
		fun updateVoipSessionAsReadByMessageId(messageId: String?) {
			// The connection is fetched before the id check, even when the id is empty and nothing
			// gets written.
			val db = writableDatabase()
			if (!StringUtil.isEmpty(messageId)) {
				val args = arrayOf(messageId)
				val values = ContentValues()
				// Sets read to 1 on every session row of the message. Those rows then leave the
				// VoIP branch of countUnreadMessage and countUnreadMgmMessage, and
				// queryCountUnreadVoipSessionsByMessageId falls to 0.
				values.put("read", 1)
				Logger.d(
					Pair.create("VoipSessionDao", "updateVoipSessionAsReadByMessageId"),
					"VOIP|VOIP_DB_OPERATION",
					"Update Voip Session with id :" + messageId
				)
				db.update("voip_session", 0, values, "ref_message_id=?", args)
				return
			}
			Logger.w(
				Pair.create("VoipSessionDao", "updateVoipSessionAsReadByMessageId"),
				"VOIP|VOIP_DB_OPERATION",
				"Update VoipSession AsRead By MessageId : update voipSessionItem fails (no id) "
			)
		}

		// endregion

		// region Phone Db management

		@JvmStatic
		fun queryPhonesBySystemContactId(systemContactId: String?): ArrayList<PhoneItem>? {
			val db = writableDatabase()
			var list: ArrayList<PhoneItem>? = null
			// An empty id and an id with no phones both give null. A list is created only when a
			// row is read.
			if (!StringUtil.isEmpty(systemContactId)) {
				val args = arrayOf(systemContactId)
				val builder = DatabaseProvider.queryBuilder("phones")
				builder.distinct = true
				builder.columns = phoneColumns
				builder.selection = "system_contact_id=?"
				builder.selectionArgs = args
				val cursor = db.query(builder.create())
				if (cursor != null) {
					while (cursor.moveToNext()) {
						if (list == null) {
							list = ArrayList()
						}
						list.add(PhoneItem(cursor))
					}
					cursor.close()
				}
			}
			return list
		}

		@JvmStatic
		fun updatePhone(context: Context, item: PhoneItem?, values: ContentValues): Long {
			var phone = item
			// The values are applied to item.clone(), not to item itself. When clone returns null,
			// item is mapped and written without any of the values.
			if (item != null) {
				val clone = item.clone()
				if (clone != null) {
					// Each handled key present in values is copied onto the clone through its
					// setter. The database write uses only the mapped entity, so keys not handled
					// here, such as system_recipient_id, never reach the database.
					if (values.containsKey("system_contact_id")) {
						clone._setSystemContactId(values.getAsString("system_contact_id"))
					}
					if (values.containsKey("international_number")) {
						clone._setInternationalNumber(values.getAsString("international_number"))
					}
					if (values.containsKey("is_valid")) {
						clone._setIsValidPhoneNumber(values.getAsBoolean("is_valid"))
					}
					if (values.containsKey("phone_type")) {
						clone._setPhoneType(values.getAsInteger("phone_type"))
					}
					if (values.containsKey("mgm_type")) {
						clone._setMgmType(values.getAsInteger("mgm_type"))
					}
					if (values.containsKey("device_type")) {
						clone._setDeviceType(values.getAsInteger("device_type"))
					}
					if (values.containsKey("fqdn")) {
						clone._setFqdn(values.getAsString("fqdn"))
					}
					if (values.containsKey("sync")) {
						clone._setSynced(values.getAsBoolean("sync"))
					}
					if (values.containsKey("admin")) {
						clone._setAdminType(values.getAsInteger("admin"))
					}
					if (values.containsKey("hidden")) {
						clone._setHidden(values.getAsBoolean("hidden"))
					}
					if (values.containsKey("is_pushed")) {
						// is_pushed is an integer in values and becomes true only when it equals
						// 1.
						clone._setPushedFromServer(1 == values.getAsInteger("is_pushed").toInt())
					}
					if (values.containsKey("geolocation_latitude")) {
						clone._setGeolocationLatitude(values.getAsDouble("geolocation_latitude"))
					}
					if (values.containsKey("geolocation_longitude")) {
						clone._setGeolocationLongitude(values.getAsDouble("geolocation_longitude"))
					}
					if (values.containsKey("geolocation_accuracy")) {
						clone._setGeolocationAccuracy(values.getAsInteger("geolocation_accuracy"))
					}
					if (values.containsKey("geolocation_address")) {
						clone._setGeolocationAddress(values.getAsString("geolocation_address"))
					}
					if (values.containsKey("geolocation_speed")) {
						clone._setGeolocationSpeed(values.getAsInteger("geolocation_speed"))
					}
					if (values.containsKey("last_subscriber_data_date")) {
						clone._setLastSubscriberDataDate(values.getAsString("last_subscriber_data_date"))
					}
					if (values.containsKey("geolocation_user_availability")) {
						clone._setUserAvailability(values.getAsInteger("geolocation_user_availability"))
					}
					if (values.containsKey("geolocation_battery_level")) {
						clone._setBatteryLevel(values.getAsInteger("geolocation_battery_level"))
					}
					if (values.containsKey("geolocation_signal_strength")) {
						clone._setSignalStrength(values.getAsInteger("geolocation_signal_strength"))
					}
					if (values.containsKey("geolocation_network_type")) {
						clone._setNetworkType(values.getAsString("geolocation_network_type"))
					}
					if (values.containsKey("wt_supervisory_level")) {
						clone._setWTSupervisoryLevel(values.getAsInteger("wt_supervisory_level"))
					}
					if (values.containsKey("robot_type")) {
						clone._setRobotType(values.getAsString("robot_type"))
					}
					if (values.containsKey("battery_network_date")) {
						clone._setBatteryNetworkDate(values.getAsString("battery_network_date"))
					}
					if (values.containsKey("type")) {
						clone.setType(values.getAsInteger("type"))
					}
					if (values.containsKey("geolocation_error_reason")) {
						clone.setGeolocationErrorReason(values.getAsInteger("geolocation_error_reason"))
					}
					if (values.containsKey("geolocation_mcc")) {
						clone.setMCC(values.getAsString("geolocation_mcc"))
					}
					if (values.containsKey("geolocation_mnc")) {
						clone.setMNC(values.getAsString("geolocation_mnc"))
					}
					if (values.containsKey("user_reachability")) {
						clone._setUserReachability(values.getAsInteger("user_reachability"))
					}
					if (values.containsKey("geolocation_error_reason_date")) {
						clone._setGeolocationErrorReasonDate(values.getAsString("geolocation_error_reason_date"))
					}
					if (values.containsKey("geolocation_error_reason_accuracy")) {
						clone._setGeolocationErrorReasonAccuracy(values.getAsInteger("geolocation_error_reason_accuracy"))
					}
					if (values.containsKey("geolocation_application_data")) {
						clone._setGeolocationApplicationData(values.getAsString("geolocation_application_data"))
					}
					if (values.containsKey("phone_operational_status_id")) {
						clone._setOperationalStatus(values.getAsInteger("phone_operational_status_id"))
					}
					if (values.containsKey("role_icon_id")) {
						clone._setRoleIcon(values.getAsInteger("role_icon_id"))
					}
					if (values.containsKey("user_connected_status")) {
						// user_connected_status is handled the same way: 1 becomes true and
						// anything else false.
						clone._setUserConnected(values.getAsInteger("user_connected_status").toInt() == 1)
					}
					phone = clone
				}
			}
			// When the mapper gives null, nothing is written and 0 is returned. Otherwise the Room
			// phone DAO's update count is returned as a Long.
			val entity = PhoneMapper.toPhoneEntity(phone) ?: return 0L
			return DatabaseProvider.getInstance(context).phoneDao().update(entity).toLong()
		}

		// endregion

		// region MyBusiness DB management

		@JvmStatic
		fun updateFavoriteOrders(startPosition: Long, isIncrement: Boolean) {
			val db = logAndGetDatabase(
				Pair.create("LocalTemplateDao", "updateFavoriteOrders"),
				"MY_BUSINESSDB_OPERATION",
				StringFormatter.format(
					startPosition,
					"Update list of favorite process templates, starting from position = ",
					", to increase or decrease order in favorite list"
				),
				arrayOf<Any>()
			)
			val positionCondition: String
			val args: Array<String>?
			val rankUpdate: String
			// Incrementing adds 1 to the rank of every favorite template, and startPosition is not
			// bound. Decrementing subtracts 1 only from favorites ranked above startPosition.
			// Example: ranks 1, 2, 3 and 4 with startPosition 2 become 1, 2, 2 and 3 when
			// decrementing.
			if (isIncrement) {
				positionCondition = ""
				args = null
				rankUpdate = "favorite_rank +1"
			} else {
				args = arrayOf(startPosition.toString())
				rankUpdate = "favorite_rank -1"
				positionCondition = " AND favorite_rank > ?"
			}
			// The statement is assembled from these pieces. The decrement case reads UPDATE
			// process_templates SET favorite_rank = favorite_rank -1 WHERE favorite_set = 1 AND
			// favorite_rank > ? ; with startPosition bound to its single placeholder.
			val sql = text.StringFormatter.concat(
				"UPDATE process_templates SET favorite_rank = ",
				rankUpdate,
				" WHERE favorite_set = 1",
				positionCondition,
				" ;"
			)
			Logger.d(
				Pair.create("LocalTemplateDao", "updateFavoriteOrders"),
				"MY_BUSINESSDB_OPERATION",
				"sql : " + sql
			)
			// The UPDATE statement is executed through execSQL, since nothing is read from it.
			if (args != null) db.execSQL(sql, args) else db.execSQL(sql)
		}

		@JvmStatic
		fun updateProcess(context: Context, item: ProcessItem?, values: ContentValues): Int {
			if (item == null) {
				Logger.w(
					Pair.create("LocalProcessDao", "updateProcess"),
					"MY_BUSINESSDB_OPERATION",
					"processItem is empty"
				)
				return 0
			}
			// Empty values return 0 before any clone, mapping or write takes place.
			if (values.size() == 0) {
				Logger.w(Pair.create("LocalProcessDao", "updateProcess"), "MY_BUSINESSDB_OPERATION", " empty values")
				return 0
			}
			Logger.d(Pair.create("LocalProcessDao", "updateProcess"), "MY_BUSINESSDB_OPERATION", "Update process")
			// fillProcessValues applies the values to the clone. The whole mapped entity is then
			// written by the Room process DAO, whose changed-row count is returned.
			val clone = item.clone()
			clone?.fillProcessValues(values)
			val entity = ProcessMapper.toProcessEntity(clone)
			return DatabaseProvider.getInstance(context).processDao().update(entity)
		}

		@JvmStatic
		fun deleteProcess(context: Context, processItems: ArrayList<ProcessItem>?): Long {
			if (processItems != null && !processItems.isEmpty()) {
				Logger.d(
					Pair.create("LocalProcessDao", "deleteProcess"),
					"MY_BUSINESSDB_OPERATION",
					"delete list of processItem"
				)
				val entities = ProcessMapper.toProcessEntityList(processItems)
				val processDao = DatabaseProvider.getInstance(context).processDao()
				// Runs Room's deletion adapter by hand inside a transaction.
				// assertNotSuspendingTransaction checks that the call is not made from inside a
				// suspending Room transaction. Because setTransactionSuccessful is skipped when
				// handleMultiple throws, endTransaction in the finally block then rolls the
				// deletions back.
				val database = processDao.database
				database.assertNotSuspendingTransaction()
				// The deletion runs inside a database transaction
				database.beginTransaction()
				val count = try {
					val deleted = processDao.deletionAdapter.handleMultiple(entities)
					database.setTransactionSuccessful()
					deleted
				} finally {
					database.endTransaction()
				}
				// Returns the number of rows deleted. Null or empty input returns -1 after a
				// warning.
				return count.toLong()
			}
			Logger.w(
				Pair.create("LocalProcessDao", "deleteProcess"),
				"MY_BUSINESSDB_OPERATION",
				"processItemList is null can not be deleted"
			)
			return -1L
		}

		/**
		 * Builds an OR selection of LIKE clauses on the given process column, one for each
		 * comma separated value, and adds the matching arguments to [args].
		 */
		@JvmStatic
		fun applyFilterOfRecipientNameQuery(
			column: String?,
			filterValues: String?,
			args: MutableList<String>
		): Pair<String, MutableList<String>>? {
			if (!StringUtil.isEmpty(filterValues) && !StringUtil.isEmpty(column)) {
				// Pattern.split drops trailing empty strings, so a trailing comma adds no clause.
				val valueList = Arrays.asList(*Pattern.compile(",").split(filterValues))
				if (!valueList.isEmpty()) {
					val pair = Pair.create("LocalProcessDao", "applyFilterOfRecipientNameQuery")
					val message = "dataList$valueList"
					Logger.d(pair, "MY_BUSINESSDB_OPERATION", message)
					var query = "( "
					for (index in valueList.indices) {
						val value = valueList[index]
						// For the recipients column, values starting with group are wrapped in
						// double quotes inside the pattern, so the pattern only matches that group
						// id followed by a quote. Example: recipients with group1,alice gives (
						// process.recipients LIKE ? OR process.recipients LIKE ? ) and adds
						// %"group1"% and %alice% to args.
						if (column == "recipients" && value.startsWith("group")) {
							query = "${query}process.recipients LIKE ?"
							args.add("%\"$value\"%")
						} else {
							// The column name is written into the SQL text and only the values are
							// bound, so column must name a column of the process table.
							query = "${query}process.$column LIKE ?"
							args.add("%$value%")
						}
						if (index < valueList.size - 1) {
							query = "$query OR "
						}
					}
					// The args list passed in is the one filled and returned, so the caller's list
					// already holds the new values. Null is returned when either input is empty.
					return Pair.create("$query )", args)
				}
			}
			return null
		}

		@JvmStatic
		fun queryPendingAttachment(processAction: Int, processUuid: String?): ArrayList<ProcessAttachmentItem>? {
			var list: ArrayList<ProcessAttachmentItem>? = null
			if (StringUtil.isEmpty(processUuid)) {
				return null
			}
			Logger.d(
				Pair.create("LocalProcessAttachmentDao", "queryPendingAttachment"),
				"MY_BUSINESSDB_OPERATION",
				"Get all pending Attachments by processUUID " + processUuid
			)
			val db = writableDatabase()
			// Binds transfer_type 0 and the given process_action. Rows whose attachment_status is
			// 3 are excluded, and the list runs from the lowest version up. No match gives null.
			val args = arrayOf(processUuid, 0.toString(), processAction.toString())
			val builder = DatabaseProvider.queryBuilder("process_attachments")
			builder.distinct = true
			builder.columns = processAttachmentColumns
			builder.selection =
				"ref_process_uuid = ? AND transfer_type = ? AND process_action = ? AND attachment_status <> 3"
			builder.selectionArgs = args
			builder.orderBy = "version ASC "
			val cursor = db.query(builder.create())
			if (cursor == null) {
				Logger.d(
					Pair.create("LocalProcessAttachmentDao", "queryPendingAttachment"),
					"MY_BUSINESSDB_OPERATION",
					"Get pending Attachment : result null"
				)
				return null
			}
			while (cursor.moveToNext()) {
				val item = ProcessAttachmentItem(cursor)
				if (list == null) {
					list = ArrayList()
				}
				list.add(item)
			}
			cursor.close()
			return list
		}

		@JvmStatic
		fun queryDownloadedAttachmentByProcessUuid(processUuid: String?): ArrayList<ProcessAttachmentItem>? {
			var list: ArrayList<ProcessAttachmentItem>? = null
			if (StringUtil.isEmpty(processUuid)) {
				return null
			}
			Logger.d(
				Pair.create("LocalProcessAttachmentDao", "queryDownloadedAttachmentByProcessUUID"),
				"MY_BUSINESSDB_OPERATION",
				"Get all Downloaded Attachment by processUUID " + processUuid
			)
			val db = writableDatabase()
			val args = arrayOf(processUuid)
			val builder = DatabaseProvider.queryBuilder("process_attachments")
			builder.distinct = true
			builder.columns = processAttachmentColumns
			// Keeps the process's transfer_type 1 rows, lowest version first, whatever their
			// status. No match gives null.
			builder.selection = "ref_process_uuid = ? AND transfer_type = 1"
			builder.selectionArgs = args
			builder.orderBy = "version ASC "
			val cursor = db.query(builder.create())
			if (cursor == null) {
				Logger.d(
					Pair.create("LocalProcessAttachmentDao", "queryAttachmentByProcessUUID"),
					"MY_BUSINESSDB_OPERATION",
					"Get Attachment : result null"
				)
				return null
			}
			while (cursor.moveToNext()) {
				val item = ProcessAttachmentItem(cursor)
				if (list == null) {
					list = ArrayList()
				}
				list.add(item)
			}
			cursor.close()
			return list
		}

		@JvmStatic
		fun queryAttachmentByProcessUuid(processUuid: String?): ArrayList<ProcessAttachmentItem>? {
			var list: ArrayList<ProcessAttachmentItem>? = null
			if (StringUtil.isEmpty(processUuid)) {
				return null
			}
			Logger.d(
				Pair.create("LocalProcessAttachmentDao", "queryAttachmentByProcessUUID"),
				"MY_BUSINESSDB_OPERATION",
				"Get all Attachment by processUUID " + processUuid
			)
			val db = writableDatabase()
			val args = arrayOf(processUuid)
			val builder = DatabaseProvider.queryBuilder("process_attachments")
			builder.distinct = true
			builder.columns = processAttachmentColumns
			// Returns every row of the process regardless of transfer type or status, in no set
			// order.
			builder.selection = "ref_process_uuid = ?"
			builder.selectionArgs = args
			val cursor = db.query(builder.create())
			if (cursor == null) {
				Logger.d(
					Pair.create("LocalProcessAttachmentDao", "queryAttachmentByProcessUUID"),
					"MY_BUSINESSDB_OPERATION",
					"Get Attachment : result null"
				)
				return null
			}
			while (cursor.moveToNext()) {
				val item = ProcessAttachmentItem(cursor)
				if (list == null) {
					list = ArrayList()
				}
				list.add(item)
			}
			cursor.close()
			return list
		}

		// endregion

		// region Operational Status

		@JvmStatic
		fun queryAllOperationalStatus(): ArrayList<OperationalStatusItem>? {
			val db = writableDatabase()
			val builder = DatabaseProvider.queryBuilder("operational_status")
			builder.distinct = true
			builder.columns = operationalStatusColumns
			// Sorted by code. No rows gives null rather than an empty list.
			builder.orderBy = "code"
			val cursor = db.query(builder.create())
			var list: ArrayList<OperationalStatusItem>? = null
			if (cursor == null) {
				Logger.w(
					Pair.create("LocalOperationalStatusDao", "queryAllOperationalStatus"),
					"OPERATIONAL_STATUS|DB_OPERATION",
					"Get All OperationalStatus, result null"
				)
				return null
			}
			while (cursor.moveToNext()) {
				if (list == null) {
					list = ArrayList()
				}
				list.add(OperationalStatusItem(cursor))
			}
			cursor.close()
			return list
		}

		@JvmStatic
		fun queryAllAllowedOperationalStatus(): ArrayList<OperationalStatusItem>? {
			val db = writableDatabase()
			val args = arrayOf(1.toString())
			val builder = DatabaseProvider.queryBuilder("operational_status")
			builder.distinct = true
			builder.columns = operationalStatusColumns
			// Same as queryAllOperationalStatus, restricted to rows whose allowed column is 1.
			builder.selection = "allowed=?"
			builder.selectionArgs = args
			builder.orderBy = "code"
			val cursor = db.query(builder.create())
			var list: ArrayList<OperationalStatusItem>? = null
			if (cursor == null) {
				Logger.w(
					Pair.create("LocalOperationalStatusDao", "queryAllAllowedOperationalStatus"),
					"OPERATIONAL_STATUS|DB_OPERATION",
					"Get All allowed OperationalStatus, result null"
				)
				return null
			}
			while (cursor.moveToNext()) {
				if (list == null) {
					list = ArrayList()
				}
				list.add(OperationalStatusItem(cursor))
			}
			cursor.close()
			return list
		}

		@JvmStatic
		fun queryOperationalStatusByServerID(operationalStatusServerID: Int): OperationalStatusItem? {
			// Server ids of 0 or below are rejected without a query. The first matching row is
			// returned.
			if (operationalStatusServerID <= 0) {
				Logger.w(
					Pair.create("LocalOperationalStatusDao", "queryOperationalStatusByServerID"),
					"OPERATIONAL_STATUS|DB_OPERATION",
					"server id not exist"
				)
				return null
			}
			val db = writableDatabase()
			val args = arrayOf(operationalStatusServerID.toString())
			val builder = DatabaseProvider.queryBuilder("operational_status")
			builder.distinct = true
			builder.columns = operationalStatusColumns
			builder.selection = "server_id=?"
			builder.selectionArgs = args
			val cursor = db.query(builder.create())
			if (cursor == null) {
				Logger.w(
					Pair.create("LocalOperationalStatusDao", "queryOperationalStatusByServerID"),
					"OPERATIONAL_STATUS|DB_OPERATION",
					"Get Operational Status, result null"
				)
				return null
			}
			val item = if (cursor.moveToNext()) OperationalStatusItem(cursor) else null
			cursor.close()
			return item
		}

		// endregion

		// region Request Db management

		@JvmStatic
		fun deleteRequest(request: RequestRecord) {
			val db = writableDatabase()
			val id = request.id
			// An id of 0 counts as no id and only logs a warning. Otherwise the failed_requests
			// row with this id is deleted.
			if (id != 0) {
				val args = arrayOf(id.toString())
				Logger.d(
					Pair.create("LocalRequestDao", "deleteRequest"),
					"REQUEST_DB_OPERATION",
					"Delete request with id:$id"
				)
				db.delete("failed_requests", "id=?", args)
			} else {
				Logger.w(
					Pair.create("LocalRequestDao", "deleteRequest"),
					"REQUEST_DB_OPERATION",
					"Delete request fails (no id) "
				)
			}
		}

		@JvmStatic
		fun deleteRequest(db: SupportSQLiteDatabase, request: RequestRecord) {
			val id = request.id
			if (id != 0) {
				val args = arrayOf(id.toString())
				Logger.d(Pair.create("LocalRequestDao", "deleteRequest"), "REQUEST_DB_OPERATION", "delete request")
				db.delete("failed_requests", "id=?", args)
			} else {
				Logger.w(
					Pair.create("LocalRequestDao", "deleteRequest"),
					"REQUEST_DB_OPERATION",
					"Delete request fails (no id) "
				)
			}
		}

		// endregion

		//region MY RULES

		@JvmStatic
		fun addPackageToFavorites(packageUuid: String?) {
			val db = logAndGetDatabase(
				Pair.create("LocalMyRulesPackageDao", "addPackageToFavorites"),
				"MY_RULES|DB_OPERATION",
				"Update My rules package to add it to favorites",
				arrayOf<Any>()
			)
			val args = arrayOf(packageUuid)
			val values = ContentValues()
			values.put("is_favorite", 1)
			// update returns the number of changed rows. A result of 0 means no package has this
			// uuid; it is only logged and not reported to the caller.
			if (db.update("my_rules_package", 0, values, "package_uuid=?", args) == 0) {
				Logger.w(
					Pair.create("LocalMyRulesPackageDao", "addPackageToFavorites"),
					"MY_RULES|DB_OPERATION",
					"My rules package not found"
				)
			} else {
				Logger.i(
					Pair.create("LocalMyRulesPackageDao", "addPackageToFavorites"),
					"MY_RULES|DB_OPERATION",
					"My rules package successfully added to favorites"
				)
			}
		}

		@JvmStatic
		fun removePackageFromFavorites(packageUuid: String?) {
			val db = logAndGetDatabase(
				Pair.create("LocalMyRulesPackageDao", "removePackageFromFavorites"),
				"MY_RULES|DB_OPERATION",
				"Update My rules package to remove it from favorites",
				arrayOf<Any>()
			)
			val args = arrayOf(packageUuid)
			val values = ContentValues()
			values.put("is_favorite", 0)
			// Mirrors addPackageToFavorites, writing is_favorite 0 with the same not-found
			// handling.
			if (db.update("my_rules_package", 0, values, "package_uuid=?", args) == 0) {
				Logger.w(
					Pair.create("LocalMyRulesPackageDao", "removePackageFromFavorites"),
					"MY_RULES|DB_OPERATION",
					"My rules package not found"
				)
			} else {
				Logger.i(
					Pair.create("LocalMyRulesPackageDao", "removePackageFromFavorites"),
					"MY_RULES|DB_OPERATION",
					"My rules package successfully removed from favorites"
				)
			}
		}

		@JvmStatic
		fun queryFavoritePackages(): ArrayList<MyRulesPackageItem> {
			val db = writableDatabase()
			val builder = DatabaseProvider.queryBuilder("my_rules_package")
			builder.columns = myRulesPackageColumns
			builder.selection = "is_favorite = 1"
			builder.selectionArgs = null
			val cursor = db.query(builder.create())
			// Unlike the other list lookups here, this always returns a list. The list is empty
			// when the cursor is null or no package is a favorite.
			if (cursor == null) {
				Logger.w(
					Pair.create("LocalMyRulesPackageDao", "queryFavoritePackages"),
					"MY_RULES|DB_OPERATION",
					"Cursor is null"
				)
				return ArrayList()
			}
			val list = ArrayList<MyRulesPackageItem>()
			while (cursor.moveToNext()) {
				list.add(MyRulesPackageItem(cursor))
			}
			cursor.close()
			return list
		}

		@JvmStatic
		fun updateMyRulesPackage(myRulesPackageItem: MyRulesPackageItem?, values: ContentValues): Int {
			if (myRulesPackageItem == null) {
				Logger.w(
					Pair.create("LocalMyRulesPackageDao", "updateMyRulesPackage"),
					"MY_RULES|DB_OPERATION",
					"myRulesPackageItem is null"
				)
				return 0
			}
			// Empty values return 0 before logging, so update is never handed an empty set, which
			// it rejects.
			if (values.size() == 0) {
				Logger.w(
					Pair.create("LocalMyRulesPackageDao", "updateMyRulesPackage"),
					"MY_RULES|DB_OPERATION",
					"Empty values"
				)
				return 0
			}
			val db = logAndGetDatabase(
				Pair.create("LocalMyRulesPackageDao", "updateMyRulesPackage"),
				"MY_RULES|DB_OPERATION",
				"Update My rules package item",
				arrayOf<Any>()
			)
			val id = myRulesPackageItem.id
			// An id of 0 or below is treated as having no row and returns 0 without writing.
			// Otherwise the changed-row count is returned.
			if (id > 0) {
				return db.update("my_rules_package", 0, values, "_id=?", arrayOf(id.toString()))
			}
			return 0
		}

		@JvmStatic
		fun queryAllMyRulesPackages(): ArrayList<MyRulesPackageItem>? {
			val db = writableDatabase()
			val builder = DatabaseProvider.queryBuilder("my_rules_package")
			builder.columns = myRulesPackageColumns
			val cursor = db.query(builder.create())
			// No rows gives null here, in contrast with queryFavoritePackages.
			var list: ArrayList<MyRulesPackageItem>? = null
			if (cursor == null) {
				Logger.w(
					Pair.create("LocalMyRulesPackageDao", "queryAllPackages"),
					"MY_RULES|DB_OPERATION",
					"Cursor is null"
				)
				return null
			}
			while (cursor.moveToNext()) {
				val item = MyRulesPackageItem(cursor)
				if (list == null) {
					list = ArrayList()
				}
				list.add(item)
			}
			cursor.close()
			return list
		}

		@JvmStatic
		fun queryAllPackagesUuids(): ArrayList<String>? {
			val db = writableDatabase()
			val builder = DatabaseProvider.queryBuilder("my_rules_package")
			builder.columns = arrayOf("package_uuid")
			val cursor = db.query(builder.create())
			var list: ArrayList<String>? = null
			if (cursor == null) {
				Logger.w(
					Pair.create("LocalMyRulesPackageDao", "queryAllPackagesUUIDs"),
					"MY_RULES|DB_OPERATION",
					"Cursor is null"
				)
				return null
			}
			// The column index is looked up once before the loop and reused for every row.
			val columnIndex = cursor.getColumnIndex("package_uuid")
			while (cursor.moveToNext()) {
				val packageUuid = cursor.getString(columnIndex)
				if (list == null) {
					list = ArrayList()
				}
				list.add(packageUuid)
			}
			cursor.close()
			return list
		}

		//endregion
	}

	// region VoipSession queries (the instance VoipSessionProvider makes as LocalDao(1))

	private fun queryVoipSessions(selection: String, args: Array<String?>, orderBy: String?, limit: String?): ArrayList<VoipSessionItem> {
		// Shared by the voip_session lookups below; orderBy and limit may be null to leave them
		// out. The try/finally closes the cursor even when a VoipSessionItem constructor throws.
		// An empty list is returned when nothing matches, and the single-row callers turn that
		// into null with firstOrNull.
		val builder = DatabaseProvider.queryBuilder("voip_session")
		builder.columns = voipSessionColumns
		builder.selection = selection
		builder.selectionArgs = args
		builder.orderBy = orderBy
		builder.limit = limit
		val list = ArrayList<VoipSessionItem>()
		val cursor = writableDatabase().query(builder.create())
		try {
			while (cursor.moveToNext()) {
				list.add(VoipSessionItem(cursor))
			}
		} finally {
			cursor.close()
		}
		return list
	}

	private fun countVoipSessions(selection: String, args: Array<String?>): Int {
		val builder = DatabaseProvider.queryBuilder("voip_session")
		// count(voip_session_id) counts only rows whose voip_session_id is not NULL.
		builder.columns = arrayOf("count(voip_session_id)")
		builder.selection = selection
		builder.selectionArgs = args
		val cursor = writableDatabase().query(builder.create())
		// -1 means the count could not be read.
		val count = if (cursor.moveToFirst()) cursor.getInt(0) else -1
		cursor.close()
		return count
	}

	/**
	 * No order is set, so when several sessions share the id, the first row the database returns
	 * is used.
	 */
	fun queryVoipSessionBySessionId(sessionId: String?): VoipSessionItem? =
		queryVoipSessions("session_id = ?", arrayOf(sessionId), null, null).firstOrNull()

	/** The newest session with this session id in the thread. */
	fun queryLastVoipSessionBySessionId(sessionId: String?, threadId: String?): VoipSessionItem? =
		queryVoipSessions("session_id = ? AND ref_thread_id = ?", arrayOf(sessionId, threadId), "voip_session_id DESC", "1").firstOrNull()

	fun queryVoipSessionByLocalId(localId: String?): VoipSessionItem? =
		queryVoipSessions("voip_session_id = ?", arrayOf(localId), null, null).firstOrNull()

	/**
	 * Looks the session up through ref_server_message_id. With several matches, the first row
	 * returned is used.
	 */
	fun queryVoipSessionByMessageServerId(messageServerId: String?): VoipSessionItem? =
		queryVoipSessions("ref_server_message_id = ?", arrayOf(messageServerId), null, null).firstOrNull()

	/** The sessions linked to the VoIP message, oldest first. */
	fun queryVoipSessionByVoipMessageId(messageId: String?): ArrayList<VoipSessionItem?>? =
		ArrayList<VoipSessionItem?>(queryVoipSessions("ref_message_id = ?", arrayOf(messageId), "voip_session_id ASC", null))

	/**
	 * Returns the session with the highest voip_session_id among those of the message.
	 */
	fun queryLastVoipSessionByMessageId(messageId: String?): VoipSessionItem? =
		queryVoipSessions("ref_message_id = ?", arrayOf(messageId), "voip_session_id DESC", "1").firstOrNull()

	fun queryCountVoipSessionByMessageId(messageId: String?): Int =
		countVoipSessions("ref_message_id = ?", arrayOf(messageId))

	/**
	 * Counts the message's sessions whose read is still 0. updateVoipSessionAsReadByMessageId
	 * brings this count to 0.
	 */
	fun queryCountUnreadVoipSessionsByMessageId(messageId: String?): Int =
		countVoipSessions("ref_message_id = ? AND read = 0", arrayOf(messageId))

	/** Stores the session and gives its row id (-1 when the insert fails). */
	fun insertVoipSession(item: VoipSessionItem): Long {
		// voip_session_id is not put into the values, so the database assigns the row's key.
		val values = ContentValues()
		values.put("session_id", item.sessionId)
		values.put("session_type", item.sessionType)
		values.put("session_media_type", item.sessionMediaType)
		values.put("local_ip", item.localIp)
		values.put("local_port", item.localPort)
		values.put("remote_ip", item.remoteIp)
		values.put("remote_port", item.remotePort)
		values.put("sw_to", item.swTo)
		values.put("sw_out", item.swOut)
		values.put("ref_message_id", item.messageId)
		values.put("ref_thread_id", item.threadId)
		values.put("creation_call_time", item.creationCallTime)
		values.put("receive_call_time", item.receiveCallTime)
		// Missing start and end times are stored as the string 0 rather than NULL.
		values.put("start_call_time", item.startCallTime ?: "0")
		values.put("end_call_time", item.endCallTime ?: "0")
		values.put("end_call_status", item.endCallStatus)
		// Boolean fields are stored as 1 or 0, the values queryCountUnreadVoipSessionsByMessageId
		// and the unread message counts test read against.
		values.put("read", if (item.isRead) 1 else 0)
		values.put("sessionGroupId", item.sessionGroupId)
		values.put("ref_server_message_id", item.serverMessageId)
		values.put("caller", item.caller)
		values.put("progress_state", item.progressState)
		values.put("is_forwarded", if (item.isForwarded) 1 else 0)
		values.put("forwarded_from", item.forwardedFrom)
		values.put("forwarded_name", item.forwardedName)
		values.put("video_capture_source", item.videoCaptureSource)
		values.put("call_transferred_from", item.callTransferor)
		values.put("broadcast_call", if (item.isBroadcastCall) 1 else 0)
		Logger.d(Pair.create("VoipSessionDao", "insertVoipSession"), "VOIP|VOIP_DB_OPERATION", "Insert Voip Session")
		return writableDatabase().insert("voip_session", 0, values)
	}

	/** Writes the values on the session's row (by its local id) and gives the number of rows changed. */
	fun updateVoipSession(item: VoipSessionItem, values: ContentValues): Int {
		Logger.d(Pair.create("VoipSessionDao", "updateVoipSession"), "VOIP|VOIP_DB_OPERATION", "Update Voip Session with id :" + item.id)
		// item.id is bound as the voip_session_id. 0 is returned when no row has that id.
		return writableDatabase().update("voip_session", 0, values, "voip_session_id=?", arrayOf(item.id))
	}

	// endregion
}
