/*
 * Switches a SubTabView on click to a tab chosen by the index given at construction.
 */
package com.dormeren.smartms.ui.view;

import android.view.View;

/**
 * Switches the {@link SubTabView} to the tab matching the clicked view
 */
public final class SubTabClickListener implements View.OnClickListener {
    public final int index;
    public final SubTabView tabView;

    public SubTabClickListener(SubTabView tabView, int index) {
        this.index = index;
        this.tabView = tabView;
    }

    @Override
    public final void onClick(View v) {
        // The index is not passed through as is: 0 selects tab 0, 1 selects tab 2, and any other
        // index selects tab 1.
        switch (index) {
            case 0:
                tabView.switchToTab(0);
                break;
            case 1:
                tabView.switchToTab(2);
                break;
            default:
                tabView.switchToTab(1);
                break;
        }
    }
}
