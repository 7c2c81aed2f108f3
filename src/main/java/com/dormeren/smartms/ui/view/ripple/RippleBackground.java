package com.dormeren.smartms.ui.view.ripple;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.dormeren.smartms.R;

import java.util.ArrayList;

/**
 * The record button's ripple: six filled circles (RippleView) centred in this layout that grow to
 * six times their size and fade out, one after the other over three seconds, for as long as the
 * animation runs. record.ToggleResetRunnable shows the circles and starts animatorSet (setting
 * animationStarted); RecordButton stops it. The circles take the theme's pressed ripple colour.
 */
public class RippleBackground extends RelativeLayout {

    private static final int RIPPLE_COUNT = 6;
    private static final int DURATION_MS = 3000;
    private static final float MAX_SCALE = 6.0f;
    private static final int DEFAULT_COLOR = 0xFF0099CC;

    public boolean animationStarted;
    public AnimatorSet animatorSet;
    public final ArrayList<RippleView> rippleViews = new ArrayList<>();

    public RippleBackground(Context context) {
        this(context, null);
    }

    public RippleBackground(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RippleBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        float density = getResources().getDisplayMetrics().density;
        float strokeWidth = 2 * density;
        float radius = 64 * density;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(rippleColor(context));

        int size = (int) (2 * (radius + strokeWidth));
        int delay = DURATION_MS / RIPPLE_COUNT;
        ArrayList<Animator> animators = new ArrayList<>();
        animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        for (int i = 0; i < RIPPLE_COUNT; i++) {
            // RippleView takes the stroke width as the inset of its circle from its edge.
            RippleView rippleView = new RippleView(context, strokeWidth, paint);
            LayoutParams params = new LayoutParams(size, size);
            params.addRule(CENTER_IN_PARENT, TRUE);
            addView(rippleView, params);
            rippleViews.add(rippleView);
            animators.add(repeating(ObjectAnimator.ofFloat(rippleView, "scaleX", 1.0f, MAX_SCALE), i * delay));
            animators.add(repeating(ObjectAnimator.ofFloat(rippleView, "scaleY", 1.0f, MAX_SCALE), i * delay));
            animators.add(repeating(ObjectAnimator.ofFloat(rippleView, "alpha", 1.0f, 0f), i * delay));
        }
        animatorSet.playTogether(animators);
    }

    private static ObjectAnimator repeating(ObjectAnimator animator, long startDelay) {
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setStartDelay(startDelay);
        animator.setDuration(DURATION_MS);
        return animator;
    }

    private static int rippleColor(Context context) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(R.attr.stw_pressed_ripple_color, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return DEFAULT_COLOR;
    }

    /** Ends the ripple; the circles stay where the animation left them until it starts again. */
    public void stopRippleAnimation() {
        if (animationStarted) {
            animatorSet.end();
            animationStarted = false;
        }
    }
}
