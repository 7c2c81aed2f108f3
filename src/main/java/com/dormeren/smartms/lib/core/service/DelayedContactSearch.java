/*
 * Runnable that runs a contact search later with values captured now: run() calls
 * SearchContactManager.performSearch with the type and domain fields in the third and fourth
 * positions and a fixed "50" in the fifth, where ContactSearchRunnable passes its filter, followed
 * by the cursor, filter and listener.
 */
package com.dormeren.smartms.lib.core.service;

import android.content.Context;
import android.database.MatrixCursor;

import app.contact.tasks.FqdnEventListener;

public final class DelayedContactSearch implements Runnable {
    public final SearchContactManager searchManager;
    public final Context context;
    public final String keyword;
    public final String type;
    public final String domain;
    public final MatrixCursor cursor;
    public final String filter;
    public final FqdnEventListener listener;

    public DelayedContactSearch(SearchContactManager searchManager, Context context, String keyword, String type,
                         String domain, MatrixCursor cursor, String filter, FqdnEventListener listener) {
        this.searchManager = searchManager;
        this.context = context;
        this.keyword = keyword;
        this.type = type;
        this.domain = domain;
        this.cursor = cursor;
        this.filter = filter;
        this.listener = listener;
    }

    @Override
    public void run() {
        searchManager.performSearch(context, keyword, type, domain,
                "50", cursor, filter, listener);
    }
}
