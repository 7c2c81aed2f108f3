package com.dormeren.smartms.lib.core.api_ktx.call.events

/**
 * the session's deny to transmit status has been changed
 *
 * @property isDenyToTransmit the new deny to transmit status
 * @param sessionId the session's Id whose denyToTransmit status has been changed
 */
class DenyToTransmitEvent(
    val isDenyToTransmit: Boolean,
    sessionId: String
): SessionUpdatedEvent("voip.session.deny_to_transmit_changed", sessionId)
