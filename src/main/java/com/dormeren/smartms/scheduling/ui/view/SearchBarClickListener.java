/*
 * Sends a click to SearchBarView's back or clear handler, picked by the index given at
 * construction: 0 calls onBackClick and every other value, including 1 or a negative, calls
 * onClearClick.
 */
package com.dormeren.smartms.scheduling.ui.view;

import android.view.View;

public final class SearchBarClickListener implements View.OnClickListener {
    public final int index;
    public final SearchBarView searchBar;

    public SearchBarClickListener(SearchBarView searchBar, int index) {
        this.index = index;
        this.searchBar = searchBar;
    }

    @Override
    public final void onClick(View view) {
        switch (index) {
            case 0:
                SearchBarView.onBackClick(searchBar, view);
                break;
            default:
                SearchBarView.onClearClick(searchBar, view);
                break;
        }
    }
}
