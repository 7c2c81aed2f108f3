package app.meetingroom

/** Who may join a meeting room: everyone, the organisation and guests, or the hosts only or with participants. */
enum class MeetingRoomGroup {
    ALL,
    GUEST,
    HOST_ONLY,
    HOST_PARTICIPANTS
}
