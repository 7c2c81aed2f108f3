/*
 * Session event whose type the caller chooses, for example an MbmsStateEventsType constant.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.events

class MbmsStateEvents(eventType: String, sessionId: String) :
    VoipSessionEvents(eventType, sessionId)
