/*
 * Abstract parent of the participant events, so it cannot be built directly.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.events

abstract class ParticipantStateEvents(eventType: String, sessionId: String) :
    VoipSessionEvents(eventType, sessionId)
