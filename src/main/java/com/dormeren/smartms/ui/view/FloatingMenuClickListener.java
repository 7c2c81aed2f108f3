/*
 * Dispatches clicks from the buttons of an MBFloatingMenu, choosing the action by the mode given
 * at construction. Modes 0 to 3 call the primary, secondary, tertiary and quaternary actions of
 * the menu's callback, and any other mode toggles the menu itself.
 */
package com.dormeren.smartms.ui.view;

import android.view.View;

/**
 * Click listener for the buttons of {@link MBFloatingMenu}.
 * The third and fourth buttons toggle the menu first when it is set to do so.
 */
public final class FloatingMenuClickListener implements View.OnClickListener {

    public final int mode;
    public final MBFloatingMenu menu;

    public FloatingMenuClickListener(MBFloatingMenu menu, int mode) {
        this.mode = mode;
        this.menu = menu;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                // Each callback call is null-checked, so a menu without a callback ignores these
                // button clicks.
                if (menu.getOnClickListener() != null)
                    menu.getOnClickListener().onPrimaryAction();
                break;
            case 1:
                if (menu.getOnClickListener() != null)
                    menu.getOnClickListener().onSecondaryAction();
                break;
            case 2:
                // The menu is closed with animation before the callback only when both takeTheLead
                // and complete are set.
                if (menu.takeTheLead && menu.complete)
                    menu.toggle(true);
                if (menu.getOnClickListener() != null)
                    menu.getOnClickListener().onTertiaryAction();
                break;
            case 3:
                if (menu.takeTheLead && menu.complete)
                    menu.toggle(true);
                if (menu.getOnClickListener() != null)
                    menu.getOnClickListener().onQuaternaryAction();
                break;
            // FAB
            default:
                // The main button animates the toggle only when the menu reports isAnimated.
                menu.toggle(menu.isAnimated());
                break;
        }
    }
}
