/*
 * Builds an endless color blink for a button. One ObjectAnimator swings the label's text color
 * from the theme accept color to white and back. BlinkColorUpdateListener recolors the icon and
 * background on each frame, and BlinkEndListener restores the resting colors when the animator
 * ends. The constructor only configures the animator, which is started through the public animator
 * field. cancelAnimation discards the animator, after which isRunning returns false and stop does
 * nothing, while stop keeps the animator for reuse.
 */
package app.callforwarding;

import com.dormeren.smartms.R;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.Pair;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.process.util.ProcessQueryHelper;

import app.resources.ColorResolver;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.CustomFrameLayout;

public final class BlinkingAnimation {
    /**
     * Null after cancelAnimation, so each method here checks it before use.
     */
    public ObjectAnimator animator;
    public final GradientDrawable background;
    public final FrameLayout container;
    public final AppCompatImageView icon;
    public final TextView label;


    /**
     * Shared with BlinkColorUpdateListener, which blends the background color with it.
     */
    public final ArgbEvaluator evaluator = new ArgbEvaluator();

    public BlinkingAnimation(Context context, CustomFrameLayout customFrameLayout, TextView textView, AppCompatImageView appCompatImageView, GradientDrawable gradientDrawable) {

        this.container = customFrameLayout;
        this.label = textView;
        this.icon = appCompatImageView;
        this.background = gradientDrawable;

        STWLoggerHelper.LOGGER.d(Pair.create("EmergencyBlinkingAnimation", "initAnimation"), "VOIP", "init animation listeners ");
        int resolveThemeColor = ProcessQueryHelper.resolveThemeColor(context, R.attr.btn_accept_color, R.color.blue);
        int paletteColor = ColorResolver.getColor(context, R.color.palette_white);
        // Animates TextView.setTextColor by property name, from the accept color to white.
        ObjectAnimator objectAnimatorOfInt = ObjectAnimator.ofInt(textView, "textColor", resolveThemeColor, paletteColor);
        this.animator = objectAnimatorOfInt;
        objectAnimatorOfInt.setDuration(500L);
        this.animator.setStartDelay(30L);
        // ArgbEvaluator blends each ARGB channel separately; interpolating the two ints as plain
        // numbers would pass through unrelated colors.
        this.animator.setEvaluator(this.evaluator);
        // -1 repeats without end, and REVERSE runs every other 500 ms pass backwards, so one full
        // blink cycle lasts 1 second.
        this.animator.setRepeatCount(-1);
        this.animator.setRepeatMode(ObjectAnimator.REVERSE);
        // The two listeners read their color arguments differently: the end listener takes
        // (background, foreground), the update listener takes the background's start and end.
        this.animator.addListener(new BlinkEndListener(this, paletteColor, resolveThemeColor));
        this.animator.addUpdateListener(new BlinkColorUpdateListener(this, paletteColor, resolveThemeColor));
    }

    public final void cancelAnimation() {
        STWLoggerHelper.LOGGER.d(Pair.create("EmergencyBlinkingAnimation", "cancel"), "VOIP", "cancel current animation");
        ObjectAnimator objectAnimator = this.animator;
        if (objectAnimator != null) {
            objectAnimator.cancel();
            this.animator.end();
            // Once the reference is dropped, a new BlinkingAnimation is needed to blink again.
            this.animator = null;
        }
    }

    /** Whether the blink is running; false once cancelAnimation has dropped the animator. */
    public final boolean isRunning() {
        return this.animator != null && this.animator.isRunning();
    }

    /**
     * Stops the blink but keeps the animator, so it can be started again. cancel fires
     * onAnimationEnd, which restores the resting colors, as in cancelAnimation.
     */
    public final void stop() {
        if (this.animator != null) {
            this.animator.cancel();
        }
    }
}
