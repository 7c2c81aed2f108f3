/*
 * Same shape as SessionClosedEvent, but fixes the type to the stopped-state string.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.events

class SessionStoppedEvent(
    sessionId: String,
    val reason: Int,
    val callType: Int
) : SessionStateEvents("voip.session.state_stopped", sessionId)
