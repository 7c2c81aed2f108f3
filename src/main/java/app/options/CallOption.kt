package app.options

/** An entry of a channel call's reach menu. */
enum class CallOption {
    CONTACT_DETAIL,
    BROADCAST_VIDEO,
    REACH_BACK_REQUEST,
    URGENT_REACH_BACK_REQUEST
}
