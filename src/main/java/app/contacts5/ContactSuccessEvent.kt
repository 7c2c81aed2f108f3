package app.contacts5

/**
 * A contact was added to or removed from the company contacts; the screen needs no action for it.
 */
object ContactSuccessEvent : ContactSelectionResult()
