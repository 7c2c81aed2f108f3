/*
 * An event saying the audible call changed, with a nullable session id and a panning value.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.events

class AudibleCallChangedEvent(val sessionId: String?, val panning:Int) : VoipEvents(
    AudioEventType.AUDIBLE_CALL_CHANGED
)
