package com.dormeren.smartms.lib.core.api_ktx.call.events

import com.dormeren.smartms.lib.core.api_ktx.call.model.VoipParticipant

/**
 * The eventType argument is passed on to the parent; participantState keeps the participant's
 * state code.
 */
class ParticipantLeftEvent(
    eventType: String,
    sessionId: String,
    voipParticipant: VoipParticipant,
    val participantState: Int
) : ParticipantEvents(
    eventType = eventType,
    sessionId = sessionId,
    voipParticipant = voipParticipant
)
