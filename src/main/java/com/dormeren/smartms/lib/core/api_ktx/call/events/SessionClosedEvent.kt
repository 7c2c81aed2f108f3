/*
 * Fixes the event type to the closed-state string and adds an integer reason and call type.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.events

class SessionClosedEvent(
    sessionId: String,
    val reason: Int,
    val callType: Int
) : SessionStateEvents("voip.session.state_closed", sessionId)
