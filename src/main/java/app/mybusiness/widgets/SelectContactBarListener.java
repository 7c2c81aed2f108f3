/*
 * Filter-switch callback tied to one MyBusinessSelectContactBottomBar; whenever onFilterSwitched
 * fires, whatever the index, it reads that bar's listener through getListener.
 */
package app.mybusiness.widgets;

import com.dormeren.smartms.ui.view.mybusiness.MyBusinessSelectContactBottomBar;

import app.contact.listeners.ContactFilterSwitchListener;

public final class SelectContactBarListener implements ContactFilterSwitchListener {
    public final MyBusinessSelectContactBottomBar bottomBar;

    public SelectContactBarListener(MyBusinessSelectContactBottomBar myBusinessSelectContactBottomBar) {
        this.bottomBar = myBusinessSelectContactBottomBar;
    }

    @Override
    public final void onFilterSwitched(int i) {
        MyBusinessSelectContactBottomBar bottomBar = this.bottomBar;
        bottomBar.getListener();
    }
}
