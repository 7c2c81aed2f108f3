/*
 * Type strings for floor control events. FLOOR_TAKEN, FLOOR_GRANTED, FLOOR_REVOKED and
 * FLOOR_DENIED are fixed by the FloorControlStatus subclasses, and FLOOR_OWNER_UPDATED by
 * FloorOwnerUpdated. The other constants are not tied to an event class here.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.events

@Retention(AnnotationRetention.SOURCE)
annotation class PttFloorState {
    companion object {

        const val FLOOR_IDLE = "voip.ptt.floor.idle"

        const val ACTIVE_PTT_CALL_CHANGED = "voip.ptt.floor.active_ptt.call_changed"

        const val FLOOR_TAKEN = "voip.ptt.floor.taken"

        const val FLOOR_GRANTED = "voip.ptt.floor.granted"

        const val FLOOR_REVOKED = "voip.ptt.floor.revoked"

        const val FLOOR_DENIED = "voip.ptt.floor.denied"

        const val USER_TALKING_IN_OTHER_CHANNEL = "voip.ptt.floor.user_in_other_channel"

        const val FLOOR_RELEASE_OK = "voip.ptt.floor.release_ok"

        const val FLOOR_REQUEST_OK = "voip.ptt.floor.request_ok"

        const val FLOOR_OWNER_UPDATED = "voip.ptt.floor.owner_updated"

        const val NEW_FLOOR_CONTROL_STATUS = "voip.ptt.floor.new_floor.control_status"
    }
}
