package app.contacts5

import events.UiEvent

/**
 * The "contact details" option: opens the detail screen of the selected contact.
 */
object OnContactDetailClicked : UiEvent()
