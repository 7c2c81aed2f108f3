/*
 * Restores the resting look when the blink animator ends: the background gets colorA, and the text
 * and icon get colorB. BlinkingAnimation passes the white palette color as colorA and the theme
 * accept color as colorB.
 */
package app.callforwarding;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.PorterDuff;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public final class BlinkEndListener extends AnimatorListenerAdapter {
    public final int colorA;
    public final int colorB;
    public final BlinkingAnimation owner;

    public BlinkEndListener(BlinkingAnimation blinkingAnimation, int colorA, int colorB) {

        this.owner = blinkingAnimation;
        this.colorA = colorA;
        this.colorB = colorB;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        STWLoggerHelper.LOGGER.d(Pair.create("EmergencyBlinkingAnimation", "onAnimationEnd"), "VOIP", "onAnimationEnd");
        BlinkingAnimation owner = this.owner;
        owner.background.setColor(this.colorA);
        owner.container.setBackground(owner.background);
        // The text color is set here because a stopped animator leaves it at whatever value the
        // last frame reached.
        owner.label.setTextColor(this.colorB);
        owner.icon.getDrawable().mutate().setColorFilter(this.colorB, PorterDuff.Mode.SRC_IN);
    }
}
