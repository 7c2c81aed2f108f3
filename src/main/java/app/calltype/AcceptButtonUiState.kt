package app.calltype

/**
 * The call screen's accept button, by ordinal: 0 shows it in the accept style, 1 hides it, and
 * 2 shows it for an ongoing transfer (the minimize/unhold style).
 */
enum class AcceptButtonUiState {
    ACCEPT,
    NONE,
    TRANSFER
}
