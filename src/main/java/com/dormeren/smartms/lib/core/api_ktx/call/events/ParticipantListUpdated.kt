/*
 * Session event carrying a participant map of lists keyed by Int, always tagged
 * VOIP_CALL_PARTICIPANTS_UPDATED.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.events

import com.dormeren.smartms.lib.core.api_ktx.call.model.VoipParticipant

class ParticipantListUpdated(
    sessionId: String,
    val participantMap: Map<Int, List<VoipParticipant>>
) :
    VoipSessionEvents(eventType = ParticipantUpdateEventType.VOIP_CALL_PARTICIPANTS_UPDATED, sessionId = sessionId)
