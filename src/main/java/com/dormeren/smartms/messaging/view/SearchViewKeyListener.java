/*
 * Forwards key events to the static key handler of either ContactSearchView or MessageSearchView
 * and returns that handler's result, which tells Android whether the event was consumed.
 */
package com.dormeren.smartms.messaging.view;

import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

public final class SearchViewKeyListener implements View.OnKeyListener {
    public final int caseIndex;
    public final FrameLayout layout;

    public SearchViewKeyListener(FrameLayout frameLayout, int caseIndex) {
        this.caseIndex = caseIndex;
        this.layout = frameLayout;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Index 0 casts the held layout to ContactSearchView and any other index to
        // MessageSearchView, so the index must match the layout's real type or a
        // ClassCastException is thrown.
        switch (this.caseIndex) {
            case 0:
                return ContactSearchView.onSearchKey((ContactSearchView) this.layout, view, keyCode, keyEvent);
            default:
                return MessageSearchView.onSearchKey((MessageSearchView) this.layout, view, keyCode, keyEvent);
        }
    }
}
