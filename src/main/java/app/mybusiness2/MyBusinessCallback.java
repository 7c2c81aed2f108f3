package app.mybusiness2;

/**
 * The host of a process tab list (ProcessByTabActivity): told of the list's toolbar actions.
 */
public interface MyBusinessCallback {
    /** The filter toolbar icon. */
    void onFilterClick();
}
