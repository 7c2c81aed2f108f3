package app.contacts5;

import app.di.PreferenceStore;

/**
 * Two field-less instances; they differ only by identity, so compare with ==.
 */
public final class FilterToggleState extends PreferenceStore {
    public static final FilterToggleState ENABLED;
    public static final FilterToggleState DISABLED;

    static {
        ENABLED = new FilterToggleState();
        DISABLED = new FilterToggleState();
    }
}
