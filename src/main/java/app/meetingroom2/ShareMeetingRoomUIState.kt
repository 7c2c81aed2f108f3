/*
 * Share screen state; selectedDate and calculatedEndDate become invite bounds only when
 * calendarInvite is true.
 */
package app.meetingroom2

import app.meetingroom.model.ContactKind

data class ShareMeetingRoomUIState(
    val calendarInvite: Boolean,
    val selectedShareOption: ContactKind,
    val selectedPeriod: String?,
    val selectedDate: Long?,
    val calculatedEndDate: Long?,
    val isLoading: Boolean
)
