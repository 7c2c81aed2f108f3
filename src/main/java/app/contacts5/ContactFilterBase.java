package app.contacts5;

/**
 * Common base of the contact list UI states and events; it adds nothing.
 */
public abstract class ContactFilterBase extends events.UiEvent {}
