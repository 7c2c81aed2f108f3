/*
 * Adds a session id to a VoIP event; VoipEvents sets the type.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.events

open class VoipSessionEvents(
    eventType: String,
    val sessionId: String
) : VoipEvents(eventType)
