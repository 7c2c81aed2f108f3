/*
 * Session event for an automatic forward; forwardedBy may be null.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.events

class ForwardEvent(sessionId: String, val forwardedBy : String?) :
    VoipSessionEvents(ForwardEventType.VOIP_CALL_SESSION_AUTO_FORWARDED, sessionId)
