package com.dormeren.smartms.lib.core.api_ktx.call.events

import com.dormeren.smartms.lib.core.api_ktx.call.model.VoipParticipant

/**
 * The eventType argument is not forwarded; the parent always receives
 * VOIP_CALL_PARTICIPANT_REFUSED.
 */
class ParticipantLeftEvent(
    eventType: String,
    sessionId: String,
    voipParticipant: VoipParticipant,
    val participantState: Int
) : ParticipantEvents(
    eventType = ParticipantStateEventsType.VOIP_CALL_PARTICIPANT_REFUSED,
    sessionId = sessionId,
    voipParticipant = voipParticipant
)
