package model

/** UI state of the phone contacts screen's selected contact; the screen starts in Loading. */
sealed class ContactState {
    object Loading : ContactState()
}
