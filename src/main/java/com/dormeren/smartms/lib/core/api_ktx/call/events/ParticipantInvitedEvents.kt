/*
 * Participant state event covering several participants at once; oldSessionId may be null.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.events

import com.dormeren.smartms.lib.core.api_ktx.call.model.VoipParticipant

class ParticipantInvitedEvents(
    eventType: String,
    sessionId: String,
    val voipParticipants: List<VoipParticipant>,
    val oldSessionId: String?
) : ParticipantStateEvents(eventType, sessionId)
