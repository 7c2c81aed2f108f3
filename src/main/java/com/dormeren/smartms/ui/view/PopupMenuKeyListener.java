/*
 * Logs every key event reaching the ListPopupMenu content view and dismisses the popup when the
 * Menu key goes down while it is showing.
 */
package com.dormeren.smartms.ui.view;

import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

/**
 * Listens for "Menu" key press inside {@link ListPopupMenu} and dismisses the shown popup
 */
public final class PopupMenuKeyListener implements View.OnKeyListener {

    public final ListPopupMenu popupMenu;

    public PopupMenuKeyListener(ListPopupMenu popupMenu) {
        this.popupMenu = popupMenu;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        STWLoggerHelper.LOGGER.i(Pair.create("PopupMenu", "PopupMenu"), "APPLICATION", "keycode : " + keyCode);
        // Only ACTION_DOWN is matched, so the ACTION_UP of the same press returns false.
        if (event.getAction() == KeyEvent.ACTION_DOWN && popupMenu.popupWindow.isShowing() && (keyCode == KeyEvent.KEYCODE_MENU)) {
            popupMenu.hide();
            return true;
        }
        return false;

    }
}
