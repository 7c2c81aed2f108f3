package app.data.entity

/**
 * Holds one VoIP call session row. Nullable fields may be absent, while read, is_forwarded,
 * broadcast_call and the creation, start and end call times are always required. ref_message_id is
 * the only mutable field.
 */
data class VoipSessionEntity(
    val voip_session_id: Int?,
    val session_id: String?,
    val session_type: Long?,
    val session_media_type: Long?,
    val local_ip: String?,
    val local_port: String?,
    val remote_ip: String?,
    val remote_port: String?,
    val sw_to: String?,
    val sw_out: String?,
    var ref_message_id: Int?,
    val ref_thread_id: Int?,
    val read: Long,
    val creation_call_time: String,
    val receive_call_time: String?,
    val start_call_time: String,
    val end_call_time: String,
    val end_call_status: Long?,
    val sessionGroupId: String?,
    val ref_server_message_id: String?,
    val caller: String?,
    val progress_state: Long?,
    val is_forwarded: Long,
    val forwarded_from: String?,
    val forwarded_name: String?,
    val video_capture_source: Long?,
    val call_transferred_from: String?,
    val broadcast_call: Long
)
