/*
 * Shows three "." text views that fade in over and over as a loading indicator. startDotsAnimation
 * makes the dots visible and gives each one an endless 0-to-1 alpha animation. stopDotsAnimation
 * clears those animations and removes the dots from layout, so the two calls work as a pair.
 */
package com.dormeren.smartms.ui.view;

import com.dormeren.smartms.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AnimatedTheeDotsView extends LinearLayout {

    public final TextView dot1;
    public final TextView dot2;
    public final TextView dot3;

    public AnimatedTheeDotsView(Context context) {
        this(context, null);
    }

    public AnimatedTheeDotsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimatedTheeDotsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.loading_dots_layout, this);
        dot1 = (TextView) findViewById(R.id.dot_1);
        dot2 = (TextView) findViewById(R.id.dot_2);
        dot3 = (TextView) findViewById(R.id.dot_3);
        dot1.setText(".");
        dot2.setText(".");
        dot3.setText(".");
    }

    /**
     * Each dot gets its own animation with a shorter duration and a later start offset: dot 1 runs
     * 1000 ms from 0, dot 2 runs 666 ms after 333 ms, and dot 3 runs 333 ms after 666 ms, so in
     * the first pass all three reach full opacity together at about the 1000 ms mark.
     */
    public final void startDotsAnimation() {
        dot1.setVisibility(View.VISIBLE);
        dot2.setVisibility(View.VISIBLE);
        dot3.setVisibility(View.VISIBLE);

        Animation animation1 = new AlphaAnimation(0.0f, 1.0f);
        animation1.setDuration(1000);
        animation1.setStartOffset(0);
        animation1.setRepeatCount(Animation.INFINITE);
        dot1.startAnimation(animation1);

        Animation animation2 = new AlphaAnimation(0.0f, 1.0f);
        animation2.setDuration(666);
        animation2.setStartOffset(333);
        animation2.setRepeatCount(Animation.INFINITE);
        dot2.startAnimation(animation2);

        Animation animation3 = new AlphaAnimation(0.0f, 1.0f);
        animation3.setDuration(333);
        animation3.setStartOffset(666);
        animation3.setRepeatCount(Animation.INFINITE);
        dot3.startAnimation(animation3);
    }

    public final void stopDotsAnimation() {
        dot1.clearAnimation();
        dot2.clearAnimation();
        dot3.clearAnimation();
        // GONE rather than INVISIBLE, so the dots stop taking space once loading ends.
        dot1.setVisibility(View.GONE);
        dot2.setVisibility(View.GONE);
        dot3.setVisibility(View.GONE);
    }
}
