package com.dormeren.smartms.lib.core.api.contact;

import android.content.Context;
import android.database.MatrixCursor;
import android.os.AsyncTask;

import com.dormeren.smartms.lib.core.service.SearchContactManager;

import app.contact4.ContactSearchController;

/**
 * Wraps one ContactSearchController. Filter state set by one call carries into later search and
 * loadMore calls unless it is reset.
 */
@SuppressWarnings({"WeakerAccess", "unused", "deprecation"})
public class STWSearchController {

    private final ContactSearchController mSearchController;

    // pageSize is passed to the controller unchanged.
    public STWSearchController(STWContactSearchCallback mCallback, int pageSize) {
        mSearchController = new ContactSearchController(mCallback, pageSize);
    }

    /**
     * Cancel an ongoing search process.
     **/
    public void cancelSearch() {
        // Resets the query and sets the filter back to ALL with no option before touching the
        // shared manager.
        ContactSearchController controller = mSearchController;
        controller.query = null;
        controller.searchOffset = STWContactFilter.ALL;
        controller.filterOption = null;
        SearchContactManager manager = SearchContactManager.getInstance();
        // The manager is a singleton, so this cancels its current task and drops every pending
        // handler message, whichever controller queued them.
        AsyncTask task = manager.searchTask;
        if (task != null) {
            task.cancel(true);
            manager.searchTask = null;
        }
        manager.mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Filter the searched contacts according to a certain type, as parameter.
     *
     * @param context     - Context.
     * @param searchType- Filter option shall be: {@link STWContactFilter}.
     * @deprecated Use {@link #search(Context, String, int)} instead.
     */
    @Deprecated
    public void filter(Context context, int searchType) {
        // Context is unused. The type takes effect from the next search or loadMore.
        mSearchController.searchOffset = searchType;
    }

    /**
     * Filter the searched contacts according to a {@link STWContactFilterOption}
     *
     * @param context - Context.
     * @param options - Advanced filter option {@link STWContactFilterOption}
     * @deprecated Use {@link #search(Context, String, STWContactFilterOption)} instead.
     */
    @Deprecated
    public void filter(Context context, STWContactFilterOption options) {
        mSearchController.filterOption = options;
    }

    /**
     * @return true if not all contacts are searched.
     */
    public boolean hasMoreItems() {
        // A totalCount of -1 means the total is unknown, so more items are assumed. Example: a
        // total of 50 with 20 rows loaded gives true, and a null cursor with a known total gives
        // false.
        ContactSearchController controller = mSearchController;
        int totalCount = controller.totalCount;
        if (totalCount != -1) {
            MatrixCursor resultCursor = controller.resultCursor;
            if (resultCursor == null || totalCount <= resultCursor.getCount()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Load the next page of the search result contacts.
     *
     * @param context - Context.
     */
    public void loadMore(Context context) {
        mSearchController.loadNextPage(context);
    }

    /**
     * Load the next page of the search result contacts, and filter it according to a {@link STWContactFilterOption}
     *
     * @param context - Context.
     * @param options - Advanced filter option {@link STWContactFilterOption}
     */
    public void loadMore(Context context, STWContactFilterOption options) {
        // Setting an option resets the type to ALL, and setting a type clears the option, so only
        // one filter is ever active.
        mSearchController.filterOption = options;
        mSearchController.searchOffset = STWContactFilter.ALL;
        mSearchController.loadNextPage(context);
    }

    /**
     * Load the next page of the search result contacts, and filter it according to a certain type, as parameter.
     *
     * @param context    - Context.
     * @param searchType - Filter option shall be: {@link STWContactFilter}.
     */
    public void loadMore(Context context, int searchType) {
        mSearchController.searchOffset = searchType;
        mSearchController.filterOption = null;
        mSearchController.loadNextPage(context);
    }

    /**
     * Perform search, and filter results according to a filter option {@link STWContactFilterOption}.
     *
     * @param context     - Context.
     * @param pattern - Text to be search with.
     * @param options     - Advanced filter option.
     */
    public void search(Context context, String pattern, STWContactFilterOption options) {
        mSearchController.filterOption = options;
        mSearchController.searchOffset = STWContactFilter.ALL;
        mSearchController.search(context, pattern);
    }

    /**
     * Perform search with the current filter settings.
     *
     * @param context     - Context.
     * @param query - Text to be search with.
     */
    public void search(Context context, String query) {
        // Uses whatever type and option earlier calls left in place.
        mSearchController.search(context, query);
    }

    /**
     * Perform search, and filter results according to a certain type, as parameter.
     *
     * @param context     - Context.
     * @param query - Text to be search with.
     * @param searchType- Filter option shall be: {@link STWContactFilter}.
     */
    public void search(Context context, String query, int searchType) {
        mSearchController.searchOffset = searchType;
        mSearchController.filterOption = null;
        mSearchController.search(context, query);
    }

}
