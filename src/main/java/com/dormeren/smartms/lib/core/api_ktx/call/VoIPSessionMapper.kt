package com.dormeren.smartms.lib.core.api_ktx.call

import app.data.entity.VoipSessionEntity

/** The API model of a stored voip session row; the 0/1 flag columns become booleans (1 = true). */
fun VoipSessionEntity.toSTWVoIPSession(): STWVoIPSession = STWVoIPSession(
    voipSessionId = voipSessionId,
    sessionId = sessionId,
    sessionType = sessionType,
    sessionMediaType = sessionMediaType,
    swTo = swTo,
    swOut = swOut,
    messageId = refMessageId?.toLong(),
    threadId = refThreadId?.toLong(),
    read = read == 1L,
    creationTime = creationCallTime,
    receiveTime = receiveCallTime,
    startTime = startCallTime,
    endTime = endCallTime,
    endCallStatus = endCallStatus,
    sessionGroupId = sessionGroupId,
    serverMessageId = refServerMessageId,
    caller = caller,
    progressState = progressState,
    isForwarded = isForwarded == 1L,
    forwardedFrom = forwardedFrom,
    forwardedName = forwardedName,
    videoCaptureSource = videoCaptureSource,
    callTransferredFrom = callTransferredFrom,
    broadcast_call = broadcastCall == 1L
)
