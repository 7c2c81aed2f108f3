/*
 * Open base for floor-related session events; both arguments pass straight up.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.events

open class FloorEvent(eventType: String, sessionId: String) :
    VoipSessionEvents(eventType, sessionId)
