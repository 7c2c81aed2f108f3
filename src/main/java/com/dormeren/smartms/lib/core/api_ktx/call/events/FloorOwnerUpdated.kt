/*
 * Floor event naming the new floor owner, tagged FLOOR_OWNER_UPDATED.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.events

class FloorOwnerUpdated(sessionId: String, val floorOwnerName: String) :
    FloorEvent(PttFloorState.FLOOR_OWNER_UPDATED, sessionId)
