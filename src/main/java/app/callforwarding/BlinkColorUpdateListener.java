/*
 * Drives one frame of the blink. The icon tint follows the animator's current text color. The
 * background is blended from startColor to endColor at the same fraction, so it moves opposite to
 * the text. Views and the evaluator come from the owning BlinkingAnimation.
 */
package app.callforwarding;

import android.animation.ValueAnimator;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;

public final class BlinkColorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int startColor;
    public final int endColor;
    public final BlinkingAnimation owner;

    public BlinkColorUpdateListener(BlinkingAnimation blinkingAnimation, int startColor, int endColor) {
        this.owner = blinkingAnimation;
        this.startColor = startColor;
        this.endColor = endColor;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        BlinkingAnimation owner = this.owner;
        // Throws NullPointerException if owner is null, before any view is touched.
        owner.getClass();
        // An update that arrives while the animator isn't started cancels it and changes no
        // colors.
        if (!valueAnimator.isStarted()) {
            valueAnimator.cancel();
            return;
        }
        owner.icon.getDrawable().mutate().setColorFilter(((Integer) valueAnimator.getAnimatedValue()).intValue(), PorterDuff.Mode.SRC_IN);
        int intValue = (Integer) owner.evaluator.evaluate(valueAnimator.getAnimatedFraction(), Integer.valueOf(this.startColor), Integer.valueOf(this.endColor));
        GradientDrawable gradientDrawable = owner.background;
        gradientDrawable.setColor(intValue);
        owner.container.setBackground(this.owner.background);
    }
}
