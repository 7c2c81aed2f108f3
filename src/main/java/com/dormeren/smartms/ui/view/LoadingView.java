/*
 * Inflates a loading layout with a spinner image and a message label into this LinearLayout.
 * Callers show or hide the label by the text they pass, and start or stop the spinner, which runs
 * one shared rotation that repeats without end.
 */
package com.dormeren.smartms.ui.view;

import app.util.StringUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.dormeren.smartms.R;

public class LoadingView extends LinearLayout {

    /**
     * Shared by every instance: a full turn around the view's own centre (0.5 relative pivot), at
     * linear speed, 1.5 s per turn, repeating forever.
     */
    public static final RotateAnimation ROTATE_ANIMATION = new RotateAnimation(0, 360,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

    static {
        ROTATE_ANIMATION.setInterpolator(new LinearInterpolator());
        ROTATE_ANIMATION.setDuration(1500);
        ROTATE_ANIMATION.setRepeatCount(Animation.INFINITE);
    }

    public final AppCompatImageView imageView;
    public final TextView messageText;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must run before the findViewById calls, because the two children exist only after the
        // layout is inflated into this view.
        View.inflate(getContext(), R.layout.loading_progress_drawable, this);
        imageView = findViewById(R.id.loadingImage);
        messageText = findViewById(R.id.loadingText);
    }

    public void setLoadingMessageText(String text) {
        // Text that StringUtils reports as empty hides the label with GONE, so it takes no space
        // instead of leaving a blank line.
        if (!StringUtils.isEmpty(text)) {
            messageText.setVisibility(VISIBLE);
            messageText.setText(text);
        } else {
            messageText.setVisibility(GONE);
        }
    }

    public void setVisibilityImageLoading(boolean mustBeVisible) {
        if (mustBeVisible) {
            imageView.startAnimation(ROTATE_ANIMATION);
            imageView.setVisibility(VISIBLE);
        } else {
            // Clearing the animation when hidden stops the endless rotation from running on a view
            // that is gone.
            imageView.clearAnimation();
            imageView.setVisibility(GONE);
        }
    }
}
