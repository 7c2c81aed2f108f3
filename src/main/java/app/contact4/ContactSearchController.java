/*
 * Runs a paged contact search and reports through an STWContactSearchCallback. search() resets the
 * query, loaded count and result cursor. It then either schedules a remote search on
 * SearchContactManager's main handler, or, when the AllowSearchContacts preference is off, queries
 * local contacts on the spot and completes at once. loadNextPage() adds one page to the loaded
 * count and schedules a delayed search that reuses the stored query, offset and cursor, so
 * search() must run first. Each scheduling clears all pending messages on that handler and posts
 * after 200 ms, so calls closer together than that leave only the last one.
 */
package app.contact4;

import android.content.Context;
import android.database.MatrixCursor;
import android.util.Pair;

import app.di.PreferenceStore;
import app.engine.MultiTaskHandler;

import com.dormeren.smartms.lib.core.api.contact.ContactsError;
import com.dormeren.smartms.lib.core.api.contact.STWContactFilterOption;
import com.dormeren.smartms.lib.core.api.contact.STWContactSearchCallback;
import com.dormeren.smartms.lib.core.data.provider.CachedItemsCursor;
import com.dormeren.smartms.lib.core.data.provider.ContactMapProvider;
import com.dormeren.smartms.lib.core.service.ContactSearchRunnable;
import com.dormeren.smartms.lib.core.service.DelayedContactSearch;
import com.dormeren.smartms.lib.core.service.SearchContactManager;
import com.dormeren.smartms.lib.logger.Logger;

import config.AppResources;

import java.util.ArrayList;

public final class ContactSearchController {
    public final STWContactSearchCallback callback;
    /**
     * Set to null by each new search() and passed unchanged into every scheduled search.
     */
    public MatrixCursor resultCursor;
    public final int pageSize;
    public String query;
    public STWContactFilterOption filterOption;
    /**
     * Public and never assigned in this class, so it stays 0 unless a caller sets it.
     */
    public int searchOffset;
    public int loadedCount = 0;
    public int totalCount = 0;

    public ContactSearchController(STWContactSearchCallback callback, int pageSize) {
        this.totalCount = -1;
        this.callback = callback;
        this.pageSize = pageSize;
    }

    /**
     * Example: with pageSize 20 after a search, the first call raises loadedCount from 0 to 20 and
     * passes "20" as the count string. The second call passes "40". Name order is "LN" when the
     * reverse display preference is on, else "FN".
     */
    public final void loadNextPage(Context context) {
        this.loadedCount += this.pageSize;
        ContactManager.getInstance();
        String nameOrder = PreferenceStore.getPreferences(context).getBoolean("reverse_contact_name_display", AppResources.DEFAULT_REVERSE_CONTACT_NAME_DISPLAY) ? "LN" : "FN";
        SearchContactManager instance = SearchContactManager.getInstance();
        String str = this.query;
        String valueOf = String.valueOf(this.searchOffset);
        String valueOf2 = String.valueOf(this.loadedCount);
        DelayedContactSearch runnable2 = new DelayedContactSearch(instance, context, str, valueOf, valueOf2, this.resultCursor, nameOrder, new MultiTaskHandler(11, this, context));
        // Drops every pending callback and message on the shared handler, not only earlier
        // searches.
        instance.mainHandler.removeCallbacksAndMessages(null);
        instance.mainHandler.postDelayed(runnable2, 200);
    }

    /**
     * Fails with error code 1 only when both the stored and the new query are null. A null query
     * after an earlier one is accepted and replaces it.
     */
    public final void search(Context context, String query) {
        STWContactFilterOption searchOption = null;
        if (this.query == null &&
                query == null) {
            this.callback.onError(new ContactsError(1, ""));
        } else {
            this.query = query;
            this.loadedCount = 0;
            this.resultCursor = null;
            if (this.callback != null) {
                this.callback.onStart();
            }
            ContactManager.getInstance();
            String nameOrder = PreferenceStore.getPreferences(context).getBoolean("reverse_contact_name_display", AppResources.DEFAULT_REVERSE_CONTACT_NAME_DISPLAY) ? "LN" : "FN";
            // The remote path passes the page size as the count and the just-reset loadedCount of
            // 0 as the start. When a filter option is set, it takes the place of the offset
            // argument.
            if (PreferenceStore.getPreferences(context).getBoolean("AllowSearchContacts", false)) {
                MultiTaskHandler runnable = new MultiTaskHandler(11, this, context);
                int loadPageSize = pageSize;
                String loadPageSize2 = String.valueOf(loadPageSize);
                if (this.filterOption != null) {
                    SearchContactManager instance = SearchContactManager.getInstance();
                    searchOption = this.filterOption;
                    String loadedCount = String.valueOf(this.loadedCount);
                    ContactSearchRunnable handler = new ContactSearchRunnable(instance, context, query, searchOption, loadedCount, loadPageSize2, resultCursor, nameOrder, runnable);
                    instance.mainHandler.removeCallbacksAndMessages(null);
                    instance.mainHandler.postDelayed(handler, 200);
                    return;
                }
                String offset = String.valueOf(searchOffset);
                String loadedCount = String.valueOf(this.loadedCount);
                SearchContactManager instance = SearchContactManager.getInstance();
                ContactSearchRunnable handler = new ContactSearchRunnable(instance, context, query, offset, loadedCount, loadPageSize2, resultCursor, nameOrder, runnable);
                instance.mainHandler.removeCallbacksAndMessages(null);
                instance.mainHandler.postDelayed(handler, 200);
                return;
            }
            Logger.i(Pair.create("ContactSearchController", "search"), "CONTACT", "Search in full company contacts is not allowed");
            // Only local contacts may be searched
            CachedItemsCursor cursor;
            // The local path finishes synchronously. A filter option selects business contacts,
            // otherwise searchOffset goes to the by-type query. A second query on the stored
            // query, with its flag set to true, supplies the second list passed to onComplete.
            if (this.filterOption != null) {
                cursor = ContactMapProvider.getInstance().queryBusinessContactsCursor(context, this.filterOption, this.query);
            } else {
                cursor = ContactMapProvider.getInstance().queryContactsCursorByType(context, this.searchOffset, this.query);
            }
            ArrayList list = ContactMapProvider.toContactList(cursor);
            CachedItemsCursor nameNumber = ContactMapProvider.getInstance().queryContactsCursor(context, this.query, true);
            ArrayList deletionContacts = ContactMapProvider.toContactList(nameNumber);
            if (this.callback != null) {
                this.callback.onComplete(list, deletionContacts, this.query);
            }
        }
    }
}
