/*
 * Source-only annotation listing the lowercase meeting room edit actions: create, update, delete
 * and delete-recent.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.meetingrooms

@Retention(AnnotationRetention.SOURCE)
annotation class MeetingRoomsEditType {
    companion object {
        const val CREATE_ROOM = "create"
        const val UPDATE_ROOM = "update"
        const val DELETE_ROOM = "delete"
        const val DELETE_RECENT_ROOM = "delete-recent"
    }
}
