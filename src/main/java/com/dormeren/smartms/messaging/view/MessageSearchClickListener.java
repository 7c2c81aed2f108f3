/*
 * Routes a click to one of five static handlers on a MessageSearchView, chosen by the case index
 * given at construction, so one listener class can serve several buttons of the same view.
 */
package com.dormeren.smartms.messaging.view;

import android.view.View;

public final class MessageSearchClickListener implements View.OnClickListener {
    public final int caseIndex;
    public final MessageSearchView view;

    public MessageSearchClickListener(MessageSearchView messageSearchView, int caseIndex) {
        this.caseIndex = caseIndex;
        this.view = messageSearchView;
    }

    @Override
    public final void onClick(View clickedView) {
        // Indices 0 to 3 map to back, clear, search and filter; every other value, negatives
        // included, reaches the close handler.
        switch (this.caseIndex) {
            case 0:
                MessageSearchView.onBackClick(this.view, clickedView);
                return;
            case 1:
                MessageSearchView.onClearClick(this.view, clickedView);
                return;
            case 2:
                MessageSearchView.onSearchClick(this.view, clickedView);
                return;
            case 3:
                MessageSearchView.onFilterClick(this.view, clickedView);
                return;
            default:
                MessageSearchView.onCloseClick(this.view, clickedView);
                return;
        }
    }
}
