package com.dormeren.smartms.lib.core.data.db.room.dao

import android.database.Cursor
import app.data.entity.VoipSessionEntity

/**
 * Reads the voip_session row under the cursor; each column goes to the property the insert adapter
 * binds at the same position.
 */
internal fun readVoipSessionRow(c: Cursor): VoipSessionEntity =
    VoipSessionEntity(
        voipSessionId = opt(c, "voip_session_id") { c.getInt(it) },
        sessionId = opt(c, "session_id") { c.getString(it) },
        sessionType = opt(c, "session_type") { c.getLong(it) },
        sessionMediaType = opt(c, "session_media_type") { c.getLong(it) },
        localIp = opt(c, "local_ip") { c.getString(it) },
        localPort = opt(c, "local_port") { c.getString(it) },
        remoteIp = opt(c, "remote_ip") { c.getString(it) },
        remotePort = opt(c, "remote_port") { c.getString(it) },
        swTo = opt(c, "sw_to") { c.getString(it) },
        swOut = opt(c, "sw_out") { c.getString(it) },
        refMessageId = opt(c, "ref_message_id") { c.getInt(it) },
        refThreadId = opt(c, "ref_thread_id") { c.getInt(it) },
        read = c.getLong(c.getColumnIndexOrThrow("read")),
        creationCallTime = c.getString(c.getColumnIndexOrThrow("creation_call_time")),
        receiveCallTime = opt(c, "receive_call_time") { c.getString(it) },
        startCallTime = c.getString(c.getColumnIndexOrThrow("start_call_time")),
        endCallTime = c.getString(c.getColumnIndexOrThrow("end_call_time")),
        endCallStatus = opt(c, "end_call_status") { c.getLong(it) },
        sessionGroupId = opt(c, "sessionGroupId") { c.getString(it) },
        refServerMessageId = opt(c, "ref_server_message_id") { c.getString(it) },
        caller = opt(c, "caller") { c.getString(it) },
        progressState = opt(c, "progress_state") { c.getLong(it) },
        isForwarded = c.getLong(c.getColumnIndexOrThrow("is_forwarded")),
        forwardedFrom = opt(c, "forwarded_from") { c.getString(it) },
        forwardedName = opt(c, "forwarded_name") { c.getString(it) },
        videoCaptureSource = opt(c, "video_capture_source") { c.getLong(it) },
        callTransferredFrom = opt(c, "call_transferred_from") { c.getString(it) },
        broadcastCall = c.getLong(c.getColumnIndexOrThrow("broadcast_call"))
    )
