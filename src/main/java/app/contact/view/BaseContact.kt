package app.contact.view

/**
 * A call view that shows the call's other party by name (VoIPVideoCallView's setUpContactName):
 * BaseVideoCallActivity collects its view model's contactState for such a view.
 */
interface BaseContact
