package com.dormeren.smartms.lib.core.api_ktx.call.events

/**
 * the session emergency status has been changed
 *
 * @property isEmergencySession the new session emergency status
 * @param sessionId the session's Id whose emergency status has been changed
 */
class EmergencyChangedEvent(
    val isEmergencySession: Boolean,
    sessionId: String
): SessionUpdatedEvent("voip.session.emergency_changed", sessionId)
