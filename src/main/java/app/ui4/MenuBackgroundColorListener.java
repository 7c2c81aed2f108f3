/*
 * Update listener for the menu's background fade. On each animation frame, the animator's current
 * integer value becomes the alpha of a fixed RGB colour given at construction. Action values 0 and
 * 1, and any other value, all take the same path.
 */
package app.ui4;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.view.View;

import com.dormeren.smartms.mybusiness.view.floatingmenu.FloatingActionMenu;

/**
 * Applies the animated alpha to the menu's background color.
 */
public final class MenuBackgroundColorListener implements ValueAnimator.AnimatorUpdateListener {
    public final int action;
    public final FloatingActionMenu menu;
    public final int red;
    public final int green;
    public final int blue;

    public MenuBackgroundColorListener(FloatingActionMenu menu, int red, int green, int blue, int action) {
        this.action = action;
        this.menu = menu;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public void onAnimationUpdate(ValueAnimator animation) {
        int b = this.blue;
        int g = this.green;
        int r = this.red;
        View v = this.menu;
        switch (this.action) {
            case 0:
            default:
                int animationDuration = FloatingActionMenu.ANIMATION_DURATION;

                // getAnimatedValue must return an Integer, so the animator has to produce int
                // values. For example, value 128 with (0,0,0) gives a half-transparent black.
                v.setBackgroundColor(Color.argb((Integer) animation.getAnimatedValue(), r, g, b));
                return;
            case 1:
                animationDuration = FloatingActionMenu.ANIMATION_DURATION;
                v.setBackgroundColor(Color.argb((Integer) animation.getAnimatedValue(), r, g, b));
                return;
        }
    }
}
