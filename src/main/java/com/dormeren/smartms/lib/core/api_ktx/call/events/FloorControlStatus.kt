/*
 * Models floor control results as session events. The open base keeps the session id and an
 * integer floorState, and each nested subclass fixes its event type to one PttFloorState constant,
 * so a listener can branch on either the type string or the subclass. Only the extra fields differ
 * between subclasses.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.events

import com.dormeren.smartms.lib.core.api_ktx.call.model.VoipParticipant

open class FloorControlStatus(sessionId: String, val floorState: Int, eventType: String) :
    FloorEvent(eventType, sessionId) {

    class FloorTaken(
        sessionId: String,
        val talkingParticipant: VoipParticipant,
        val isRevoked: Boolean,
        floorState: Int
    ) : FloorControlStatus(
        sessionId = sessionId,
        floorState = floorState,
        eventType = PttFloorState.FLOOR_TAKEN
    )

    class FloorGranted(sessionId: String, floorState: Int, val isRevoked: Boolean) :
        FloorControlStatus(
            sessionId = sessionId,
            floorState = floorState,
            eventType = PttFloorState.FLOOR_GRANTED
        )

    class FloorRevoke(sessionId: String, floorState: Int, val revokeReason: FloorRevokeReason) :
        FloorControlStatus(
            sessionId = sessionId,
            floorState = floorState,
            eventType = PttFloorState.FLOOR_REVOKED
        )

    /**
     * denyReason stays a raw Int code, unlike the FloorRevokeReason enum that FloorRevoke carries.
     */
    class FloorDenied(sessionId: String, floorState: Int, val denyReason: Int) :
        FloorControlStatus(
            sessionId = sessionId,
            floorState = floorState,
            eventType = PttFloorState.FLOOR_DENIED
        )
}
