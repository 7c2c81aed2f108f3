/*
 * Runnable that starts a contact search in one of two ways, chosen by which constructor built it.
 * The String-filter form hands everything to SearchContactManager.performSearch; the
 * STWContactFilterOption form cancels the manager's running searchTask, resets the search cache,
 * and launches a CompanyContactSearchTask that becomes the manager's new searchTask.
 */
package com.dormeren.smartms.lib.core.service;

import android.content.Context;
import android.database.MatrixCursor;
import android.os.AsyncTask;
import android.util.Pair;

import app.contact.tasks.CompanyContactSearchTask;
import app.contact.tasks.FqdnEventListener;

import com.dormeren.smartms.lib.core.api.contact.STWContactFilterOption;
import com.dormeren.smartms.lib.logger.Logger;

public final class ContactSearchRunnable implements Runnable {
    public final SearchContactManager searchManager;
    public final Context context;
    public final String keyword;
    /**
     * Typed Object because it holds an STWContactFilterOption in mode 1 and a String in mode 0;
     * run() casts it according to the mode.
     */
    public final Object filterOption;
    public final String domain;
    public final String type;
    public final MatrixCursor cursor;
    public final String filter;
    public final FqdnEventListener listener;
    /**
     * Set to 1 by the STWContactFilterOption constructor and 0 by the String one; run() handles
     * every value other than 0 as mode 1.
     */
    public final int mode;

    public ContactSearchRunnable(SearchContactManager searchManager, Context context, String keyword,
                                 STWContactFilterOption contactFilterOption, String domain, String type, MatrixCursor cursor,
                                 String filter, FqdnEventListener listener) {
        mode = 1;
        this.searchManager = searchManager;
        this.context = context;
        this.keyword = keyword;
        this.filterOption = contactFilterOption;
        this.domain = domain;
        this.type = type;
        this.cursor = cursor;
        this.filter = filter;
        this.listener = listener;
    }

    public ContactSearchRunnable(SearchContactManager searchManager, Context context, String keyword, String domain,
                                 String type, String filter, MatrixCursor cursor, String filterOption, FqdnEventListener listener) {
        mode = 0;
        this.searchManager = searchManager;
        this.context = context;
        this.keyword = keyword;
        this.domain = domain;
        this.type = type;
        this.filter = filter;
        this.cursor = cursor;
        this.filterOption = filterOption;
        this.listener = listener;
    }

    @Override
    public void run() {
        String str;
        switch (mode) {
            case 0:
                str = domain;
                // Arguments go out in the order the String constructor received them: keyword,
                // domain, type, filter, cursor, filter option, listener.
                searchManager.performSearch(context, keyword, str, type, filter,
                        cursor, (String)filterOption, listener);
                return;
            default:
                // Cancels any running server search before starting a new one
                Logger.d(Pair.create("SearchContactManager", "performSearch"), "CONTACT",
                        "Search Contacts from Server");
                AsyncTask searchTask = searchManager.searchTask;
                if (searchTask != null) {
                    searchTask.cancel(true);
                    searchManager.searchTask = null;
                }
                // Server results are numbered below the lowest system contact id already cached
                // from earlier searches, so their ids never collide.
                int searchId = SearchContactManager.getMinSystemContactId();
                // The minimum id is read before this reset, so the new task numbers from ids
                // cached by earlier searches.
                SearchContactManager.resetSearchContactCache();
                CompanyContactSearchTask task = new CompanyContactSearchTask(context, searchId, cursor, listener);
                // Set before execute so the filter is in place when the task's background work
                // starts.
                task.contactFilter = (STWContactFilterOption) filterOption;
                // Recorded so the next mode-1 run can cancel this task before starting its own.
                searchManager.searchTask = task;
                // Positional task parameters: keyword, an empty string, domain, filter, type.
                String[] params = new String[5];
                params[0] = keyword;
                params[1] = "";
                params[2] = domain;
                params[3] = filter;
                params[4] = type;
                task.execute(params);
        }
    }
}
