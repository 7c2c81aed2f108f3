package app.contacts5;

import app.di.PreferenceStore;

/**
 * Adds nothing to PreferenceStore; subclasses inherit its behaviour unchanged.
 */
public abstract class ContactFilterBase extends PreferenceStore {}
