package app.mybusiness2;

/**
 * The host of a process tab list (ProcessByTabActivity): told of the list's toolbar actions.
 */
public interface MyBusinessCallback {
    /** The filter toolbar icon. */
    void onFilterClick();

    /** The favourite toolbar icon: the list shows only the favourite processes, or all of them again. */
    void onFavoriteClick();

    /** "Create process" in the add button's list: a new process, from a template. */
    void onAddClick();

    /** Another row of the add button's list, by its id (R.id.createNewMeeting: a new meeting). */
    void onAddClick(int actionId);
}
