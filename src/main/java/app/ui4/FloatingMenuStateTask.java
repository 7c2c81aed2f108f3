/*
 * Runnable that records whether a FloatingActionMenu is open and reports the new state to its
 * toggle listener. Action 0 marks the menu closed and passes false. Any other action marks it open
 * and passes true.
 */
package app.ui4;

import app.knox.KnoxActivateCallback;

import com.dormeren.smartms.mybusiness.view.floatingmenu.FloatingActionMenu;

public final class FloatingMenuStateTask implements Runnable {
    public final int action;
    public final FloatingActionMenu menu;

    public FloatingMenuStateTask(FloatingActionMenu menu, int action) {
        this.action = action;
        this.menu = menu;
    }

    public void run() {
        switch (this.action) {
            case 0:
                this.menu.menuOpened = false;
                // notify listener
                OnMenuToggleListener listener = this.menu.toggleListener;
                // The listener is cast to KnoxActivateCallback, so any other OnMenuToggleListener
                // type throws ClassCastException here.
                if (!(listener == null)) {
                    ((KnoxActivateCallback) listener).onMenuToggle(false);
                }
                return;
            default:
                this.menu.menuOpened = true;
                // notify listener
                listener = this.menu.toggleListener;
                if (!(listener == null)) {
                    ((KnoxActivateCallback) listener).onMenuToggle(true);
                }
                return;
        }
    }
}
