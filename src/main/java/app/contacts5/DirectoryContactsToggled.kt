package app.contacts5

import events.UiEvent

/**
 * The directory contacts switch; the search is active only while the DIRECTORY_CONTACTS
 * preference is set too.
 */
data class DirectoryContactsToggled(val isActivated: Boolean) : UiEvent()
