/*
 * Holds one VoIP session record as a value object, with identifiers, time strings, numeric status
 * codes and forwarding details.
 */
package com.dormeren.smartms.lib.core.api_ktx.call

/**
 * Only read, creationTime, startTime, endTime, isForwarded and broadcast_call must be passed;
 * every other field defaults to null. Equality and copy cover all fields, and times stay unparsed
 * strings.
 */
data class STWVoIPSession(
    val voipSessionId: Int? = null,
    val sessionId: String? = null,
    val sessionType: Long? = null,
    val sessionMediaType: Long? = null,
    val swTo: String? = null,
    val swOut: String? = null,
    val messageId: Long? = null,
    val threadId: Long? = null,
    val read: Boolean,
    val creationTime: String,
    val receiveTime: String? = null,
    val startTime: String,
    val endTime: String,
    val endCallStatus: Long? = null,
    val sessionGroupId: String? = null,
    val serverMessageId: String? = null,
    val caller: String? = null,
    val progressState: Long? = null,
    val isForwarded: Boolean,
    val forwardedFrom: String? = null,
    val forwardedName: String? = null,
    val videoCaptureSource: Long? = null,
    val callTransferredFrom: String? = null,
    val broadcast_call: Boolean
)
