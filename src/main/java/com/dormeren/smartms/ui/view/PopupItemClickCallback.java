package com.dormeren.smartms.ui.view;

import android.view.View;
import android.widget.AdapterView;

/**
 * A callback launched when clicking on a popup menu item.
 */
public interface PopupItemClickCallback {
    /**
     * Receives the standard AdapterView item click arguments unchanged.
     */
    void onItemClick(AdapterView<?> parent, View view, int position, long id);
}
