package app.callback;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.MBFloatingMenu;
import com.github.clans.fab.FloatingActionMenu;

import logging.LogHelper;

/**
 * The toggle listener MBFloatingMenu sets on itself: each opening or closing of the menu's option
 * buttons is logged in the menu's own form, with the flags that built them.
 */
public final class KnoxActivateCallback implements FloatingActionMenu.OnMenuToggleListener {
    public final MBFloatingMenu menu;

    public KnoxActivateCallback(MBFloatingMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onMenuToggle(boolean opened) {
        LogHelper.logValue("mTakeTheLead = " + menu.takeTheLead + ", mComplete = " + menu.complete + ", opened = ",
                opened, STWLoggerHelper.LOGGER, Pair.create("MBFloatingMenu", "onMenuToggle"),
                "MY_BUSINESSWIDGET");
    }
}
