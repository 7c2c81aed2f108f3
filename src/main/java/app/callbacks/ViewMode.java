package app.callbacks;

/**
 * Defines the text field state for this media type view mode.
 */
public enum ViewMode {
    /**
     * The numeric value matches the mode int read from intent extras, where 1 is view and 2 is
     * edit.
     */
    VIEW_MODE(1),
    EDIT_MODE(2);

    public final int value;

    ViewMode(int value) {
        this.value = value;
    }
}
