/*
 * Immutable snapshot of the edit screen's title, group, button, loading and invitation flags.
 */
package app.meetingroom2

data class EditMeetingRoomUIState(
    val titleContent: String,
    val selectedGroup: String,
    val btnClearIsShown: Boolean,
    val saveBtnEnabled: Boolean,
    val isLoading: Boolean,
    val isInviteExternalUserAllowed: Boolean,
)
