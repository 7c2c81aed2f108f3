package com.dormeren.smartms.ui.view;

/**
 * Callbacks for back presses, text changes and hiding of the search view.
 */
public interface SearchViewListener {
    void onSearchBackPressed();

    /** @param newText new search text */
    void onTextSearchChanged(String newText);

    void onViewHidden(); // triggered when search view is hidden
}
