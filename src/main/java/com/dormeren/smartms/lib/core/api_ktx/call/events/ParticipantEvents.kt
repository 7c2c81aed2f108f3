/*
 * Open base for events about one participant, keeping that VoipParticipant beside the type and
 * session.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.events

import com.dormeren.smartms.lib.core.api_ktx.call.model.VoipParticipant

open class ParticipantEvents(
    eventType: String,
    sessionId: String,
    val voipParticipant: VoipParticipant
) : ParticipantStateEvents(eventType, sessionId)
