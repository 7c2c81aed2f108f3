package app.data.entity

import androidx.room.ColumnInfo
import androidx.room.Ignore

/**
 * Room row for a conversation thread. Flag-like columns are stored as Long, so 0 and 1 stand in
 * for false and true.
 */
data class ThreadEntity(
    val system_thread_id: Long?,
    val thread_uuid: String?,
    var last_message_id: Long,
    var last_mgm_message_id: Long?,
    var recipient_ids: String?,
    var group_contact_ids: String?,
    var date: String,
    var mgm_date: String?,
    var failed_type: Long,
    var has_draft: Long,
    var unread_count: Long,
    var unread_mgm_count: Long,
    val group_id: String?,
    val group_name: String?,
    val thread_type: Long,
    var active_group: Long?,
    var is_business: Long,
    val owner: Long,
    val sharedChannelID: String?,
    val server_conversation_id: String?,
    val has_more_messages: Long,
    var emergency_alert_state: Long,
    var emergency_alert_level: Long?,
    val thread_participants_name: String?,
    val process_template_icon: String?,
    val available_only_recipient: Long,
    var call_out: Long,
    val group_added_users: String?,
    var alert_type: Long?,
    var alerter_number: String?,
    var call_in_progress: Long,
    val admin_initiator: String?,
    val regular_admins: String?,
    var audio_conference_in_progress: Long,
    var is_closed: Long,
    val hidden: Long,
    val broadcast_group_call: Long,
    val broadcast_call_initiator: Long?,
    val large_conversation_group: Long,
    var is_favorite: Long,
    var is_muted: Long,
) {
    /**
     * Ignored by Room, so it is never read from or written to the table even though a column name
     * is given; it stays null until code sets it.
     */
    @Ignore
    @ColumnInfo(name = "priority")
    var priority: Int? = null

    /**
     * Builds a thread that has no system_thread_id yet. It sets failed_type, has_draft and both
     * unread counts to 0, is_business and owner to 1, has_more_messages, is_closed,
     * large_conversation_group, is_favorite and is_muted to 0, and leaves sharedChannelID,
     * server_conversation_id, group_added_users and regular_admins null.
     */
    @Ignore
    constructor(
        thread_uuid: String?,
        last_message_id: Long,
        last_mgm_message_id: Long?,
        recipient_ids: String?,
        group_contact_ids: String?,
        date: String,
        mgm_date: String?,
        group_id: String?,
        group_name: String?,
        thread_type: Long,
        active_group: Long?,
        emergency_alert_state: Long,
        emergency_alert_level: Long?,
        thread_participants_name: String?,
        process_template_icon: String?,
        available_only_recipient: Long,
        call_out: Long,
        alert_type: Long?,
        alerter_number: String?,
        call_in_progress: Long,
        admin_initiator: String? = null,
        audio_conference_in_progress: Long,
        hidden: Long,
        broadcast_group_call: Long,
        broadcast_call_initiator: Long?
    ) : this(
        null, thread_uuid, last_message_id, last_mgm_message_id, recipient_ids, group_contact_ids, date, mgm_date,
        0, 0, 0, 0, group_id, group_name, thread_type, active_group, 1, 1,
        null, null, 0, emergency_alert_state, emergency_alert_level, thread_participants_name, process_template_icon, available_only_recipient, call_out,
        null, alert_type, alerter_number, call_in_progress, admin_initiator, null, audio_conference_in_progress,
        0, hidden, broadcast_group_call, broadcast_call_initiator, 0, 0, 0)
}
