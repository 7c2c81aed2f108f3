package app.data.entity

/**
 * Holds one VoIP call session row. Nullable fields may be absent, while read, isForwarded,
 * broadcastCall and the creation, start and end call times are always required. refMessageId is
 * the only mutable field.
 */
data class VoipSessionEntity(
    val voipSessionId: Int?,
    val sessionId: String?,
    val sessionType: Long?,
    val sessionMediaType: Long?,
    val localIp: String?,
    val localPort: String?,
    val remoteIp: String?,
    val remotePort: String?,
    val swTo: String?,
    val swOut: String?,
    var refMessageId: Int?,
    val refThreadId: Int?,
    val read: Long,
    val creationCallTime: String,
    val receiveCallTime: String?,
    val startCallTime: String,
    val endCallTime: String,
    val endCallStatus: Long?,
    val sessionGroupId: String?,
    val refServerMessageId: String?,
    val caller: String?,
    val progressState: Long?,
    val isForwarded: Long,
    val forwardedFrom: String?,
    val forwardedName: String?,
    val videoCaptureSource: Long?,
    val callTransferredFrom: String?,
    val broadcastCall: Long
)
