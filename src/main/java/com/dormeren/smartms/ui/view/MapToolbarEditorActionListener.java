/*
 * Handles the IME search action of a MapToolbar text field, choosing behaviour by the mode given
 * at construction: mode 0 runs the toolbar's search, while any other mode only hides the keyboard.
 */
package com.dormeren.smartms.ui.view;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Handles the search action of the {@link MapToolbar} input: searches for a location or hides the keyboard
 */
public final class MapToolbarEditorActionListener implements TextView.OnEditorActionListener {

    public final int mode;
    public final MapToolbar toolbar;

    public MapToolbarEditorActionListener(MapToolbar toolbar, int mode) {
        this.mode = mode;
        this.toolbar = toolbar;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (mode) {
            case 0:
                boolean handled = false;
                // Returning true consumes the action; any other action id returns false, so the
                // default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    toolbar.performSearch();
                    handled = true;
                }
                return handled;
            default:
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    toolbar.hideKeyboard();
                    return true;
                }
                return false;
        }
    }
}
