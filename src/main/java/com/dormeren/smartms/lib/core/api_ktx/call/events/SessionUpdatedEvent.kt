/*
 * Open session event whose type is supplied by the caller rather than fixed.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.events

open class SessionUpdatedEvent(eventType: String, sessionId: String): VoipSessionEvents(eventType, sessionId)
