package app.mybusiness2;

/**
 * The host of a process tab list (ProcessByTabActivity): told of the list's toolbar actions.
 */
public interface MyBusinessCallback {
    /** The add button's "create process" choice. */
    void onAddClick();

    /** The add button's other choices, by menu id (R.id.createNewMeeting for "create meeting"). */
    void onAddClick(int menuId);

    /** The favorites toolbar icon. */
    void onFavoriteClick();

    /** The filter toolbar icon. */
    void onFilterClick();
}
