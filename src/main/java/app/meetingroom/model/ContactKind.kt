package app.meetingroom.model

/**
 * How a meeting room link is shared (the share screen's radio choices, matched by ordinal in
 * ShareRoomClickListener): to contacts, to conversations, or by e-mail.
 */
enum class ContactKind {
    CONTACT,
    CONVERSATION,
    EMAIL
}
