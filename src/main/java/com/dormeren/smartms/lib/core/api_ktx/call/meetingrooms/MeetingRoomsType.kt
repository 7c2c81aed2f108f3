/*
 * Source-only annotation holding the three room type strings, including the hyphenated
 * organization-and-guests.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.meetingrooms

@Retention(AnnotationRetention.SOURCE)
annotation class MeetingRoomsType {
    companion object {
        const val PUBLIC_ROOM = "public"
        const val ORGANIZATION_ROOM = "organization"
        const val ORGANIZATION_AND_GUESTS_ROOM = "organization-and-guests"
    }
}
