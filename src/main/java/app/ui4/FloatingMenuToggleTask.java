/*
 * Runnable that hides or shows one button of a FloatingActionMenu along with its label. Action 0
 * hides, and only while menuOpened is true; any other action shows, and only while menuOpened is
 * false. The menu's own main button is never hidden or shown here, but its label still is. Labels
 * change only when they opt in through handleVisibilityChanges.
 */
package app.ui4;

import android.view.View;

import com.dormeren.smartms.R;
import com.dormeren.smartms.mybusiness.view.floatingmenu.FloatingActionButton;
import com.dormeren.smartms.mybusiness.view.floatingmenu.FloatingActionMenu;
import com.dormeren.smartms.mybusiness.view.floatingmenu.Label;

public final class FloatingMenuToggleTask implements Runnable {
    public final int action;
    public final FloatingActionMenu menu;
    public final FloatingActionButton button;
    public final boolean animate;

    public FloatingMenuToggleTask(FloatingActionMenu menu, FloatingActionButton button, boolean visible, int action) {
        this.action = action;
        this.menu = menu;
        this.button = button;
        this.animate = visible;
    }

    public void run() {
        switch (this.action) {
            case 0:
                if (this.menu.menuOpened) {
                    if (this.button != this.menu.menuButton) {
                        this.button.hide(this.animate);
                    }

                    // The label is attached to the button as a view tag under R.id.fab_label. Null
                    // means the button has no label.
                    Label label = (Label) this.button.getTag(R.id.fab_label);
                    if (label != null && label.handleVisibilityChanges) {
                        // The show animation is cancelled first so that a running show does not
                        // compete with the hide.
                        if (this.animate && label.hideAnimation != null) {
                            label.showAnimation.cancel();
                            label.startAnimation(label.hideAnimation);
                        }

                        // Visibility is set whether or not an animation ran.
                        label.setVisibility(View.INVISIBLE);
                    }
                }

                return;
            default:
                if (!this.menu.menuOpened) {
                    if (this.button != this.menu.menuButton) {
                        this.button.show(this.animate);
                    }

                    Label label = (Label) this.button.getTag(R.id.fab_label);
                    if (label != null && label.handleVisibilityChanges) {
                        if (this.animate && label.showAnimation != null) {
                            label.hideAnimation.cancel();
                            label.startAnimation(label.showAnimation);
                        }

                        label.setVisibility(View.VISIBLE);
                    }
                }
        }
    }
}
