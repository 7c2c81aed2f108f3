/*
 * Immutable UI state holding title text, button and toggle flags, the chosen room group, search
 * visibility, external-invite permission and a loading flag; it is changed by copying.
 */
package app.meetingroom2

import app.meetingroom.MeetingRoomGroup

data class CreateMeetingRoomUIState(
    val titleContent: String,
    val btnCreateEnabled: Boolean,
    val btnClearIsShown: Boolean,
    val selectedGroup: MeetingRoomGroup,
    val createdRoomsToggleOn: Boolean,
    val recentRoomsToggleOn: Boolean,
    val searchIsShown: Boolean,
    val isInviteExternalUserAllowed: Boolean,
    val isLoading :Boolean,
)
