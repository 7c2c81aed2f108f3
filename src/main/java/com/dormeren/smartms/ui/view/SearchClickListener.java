/*
 * Routes clicks from the search view's buttons to the BaseSearchView it was built with: one id
 * shows the search input again, another hides the search and tells the view's searchListener, if
 * set, that back was pressed.
 */
package com.dormeren.smartms.ui.view;

import android.util.Pair;
import android.view.View;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public final class SearchClickListener implements View.OnClickListener {
    public final BaseSearchView searchView;

    public SearchClickListener(BaseSearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public final void onClick(View v) {
        if (v.getId() == 2131362294) {
            STWLoggerHelper.LOGGER.d(Pair.create("BaseSearchView", "SearchClickListener"),
                    "CONTACT","Clear search button is pressed");
            searchView.showSearchInput();
        }
        // Both checks run on every click rather than as else-if; a view has a single id, so at
        // most one branch acts and any other id does nothing.
        if (v.getId() == 2131362293) {
            STWLoggerHelper.LOGGER.d(Pair.create("BaseSearchView", "SearchClickListener"),
                    "CONTACT","back search button is pressed");
            searchView.hideSearch();
            if (searchView.searchListener != null) {
                searchView.searchListener.onSearchBackPressed();
            }
        }
    }
}
