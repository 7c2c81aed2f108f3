/*
 * Open base shared by SessionClosedEvent and SessionStoppedEvent; adds nothing to
 * VoipSessionEvents.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.events

open class SessionStateEvents(eventType: String, sessionId: String) :
    VoipSessionEvents(eventType, sessionId)
