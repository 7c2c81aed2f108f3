/*
 * Routes a click to one of five static handlers on a ContactSearchView, chosen by the case index
 * given at construction, so one listener class can serve several buttons of the same view.
 */
package com.dormeren.smartms.messaging.view;

import android.view.View;

public final class ContactSearchClickListener implements View.OnClickListener {
    public final int caseIndex;
    public final ContactSearchView view;

    public ContactSearchClickListener(ContactSearchView contactSearchView, int caseIndex) {
        this.caseIndex = caseIndex;
        this.view = contactSearchView;
    }

    @Override
    public final void onClick(View clickedView) {
        // Indices 0 to 3 map to back, clear, search and filter; every other value, negatives
        // included, reaches the close handler.
        switch (this.caseIndex) {
            case 0:
                ContactSearchView.onBackClick(this.view, clickedView);
                return;
            case 1:
                ContactSearchView.onClearClick(this.view, clickedView);
                return;
            case 2:
                ContactSearchView.onSearchClick(this.view, clickedView);
                return;
            case 3:
                ContactSearchView.onFilterClick(this.view, clickedView);
                return;
            default:
                ContactSearchView.onCloseClick(this.view, clickedView);
                return;
        }
    }
}
