package com.dormeren.smartms.ui.view;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * Editor action of the search field of BaseSearchView and ContactSearchView: the keyboard's search
 * key closes the keyboard and runs the search on the typed text (as MapToolbar's search mode does);
 * any other action is left to the field.
 */
public final class SearchEditorActionListener implements TextView.OnEditorActionListener {
    public final BaseSearchView view;

    public SearchEditorActionListener(BaseSearchView view) {
        this.view = view;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        if (actionId != EditorInfo.IME_ACTION_SEARCH) {
            return false;
        }
        InputMethodManager manager = (InputMethodManager) view.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(textView.getWindowToken(), 0);
        }
        view.performSearch();
        return true;
    }
}
