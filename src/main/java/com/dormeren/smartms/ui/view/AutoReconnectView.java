/*
 * Shows a spinning loader icon beside a title and a subtitle. At construction a size attribute
 * picks one of three preset scales for text size, margins, icon padding and icon size, converting
 * each from sp or dp to pixels; a size of 0 keeps the layout's own dimensions. The rotation
 * animation is built once, and setVisibilityImageLoading starts or clears it.
 * setAutoReconnexionLabels hides empty labels and posts a DelayedAnswerTask for the subtitle.
 */
package com.dormeren.smartms.ui.view;

import com.dormeren.smartms.R;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.config3.AttrIds;
import tasks.DelayedAnswerTask;
import app.util.StringUtils;

public class AutoReconnectView extends LinearLayout {

    public final AppCompatImageView spinner;
    public final LinearLayout iconContainer;
    public final LinearLayout textContainer;
    public final TextView titleView;
    public final TextView subtitleView;
    public final RotateAnimation rotationAnimation;

    /**
     * Preset read from the attributes: 1 is the smallest, 2 the largest, any other nonzero value
     * the middle one, and 0 applies none.
     */
    public final int size;

    public int getSize() {
        return size;
    }

    public AutoReconnectView(Context context) {
        this(context, null);
    }

    public AutoReconnectView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(getContext(), R.layout.auto_reconnect_view, this);
        spinner = findViewById(R.id.loader_image_view);
        iconContainer = findViewById(R.id.icon_container);
        textContainer = findViewById(R.id.text_container);
        titleView = findViewById(R.id.title);
        subtitleView = findViewById(R.id.subtitle);

        final TypedArray typedArray = getContext()
                .obtainStyledAttributes(attrs, AttrIds.TEXT_ATTRS);
        // Index 0 is read as the size preset and defaults to 0 when absent.
        size = typedArray.getInt(0, 0);
        typedArray.recycle();

        if (size != 0) {
            Resources resources = getResources();
            int fontSize, textMarginLeft = 0, textMarginTop = 0, iconPadding, iconSize;
            // For example, size 2 gives 18 sp text, 15 dp left and top margins, 20 dp icon padding
            // and a 40 dp spinner; any other nonzero value gives 14 sp, 10 dp, 7 dp and 30 dp.
            // Size 1 leaves the top margin at 0.
            if (1 == size) {
                fontSize = 9;
                textMarginLeft = 5;
                iconPadding = 8;
                iconSize = 20;
            } else if (2 == size) {
                fontSize = 18;
                textMarginLeft = 15;
                iconPadding = 20;
                textMarginTop = 15;
                iconSize = 40;
            } else {
                fontSize = 14;
                textMarginLeft = 10;
                iconPadding = 7;
                textMarginTop = 10;
                iconSize = 30;
            }

            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

            // Margins, padding and icon size are given in dp and scaled by the display density, so
            // at a density of 2.0 a 15 dp margin becomes 30 pixels; the cast truncates any
            // fraction.
            textMarginLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    textMarginLeft,
                    resources.getDisplayMetrics());
            // New layout params replace whatever the inflated layout gave the text container, and
            // only the left margin is set on them.
            LayoutParams textLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textLayoutParams.setMargins(textMarginLeft, 0, 0, 0);
            textContainer.setLayoutParams(textLayoutParams);

            textMarginTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    textMarginTop,
                    resources.getDisplayMetrics());
            iconPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    iconPadding,
                    resources.getDisplayMetrics());

            LayoutParams iconcontainerLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            iconcontainerLayoutParams.setMargins(0, textMarginTop, 0, 0);
            iconContainer.setLayoutParams(iconcontainerLayoutParams);

            iconContainer.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);

            iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    iconSize,
                    resources.getDisplayMetrics());

            // The spinner's existing params are changed in place, so requestLayout is needed for
            // the new size to take effect.
            spinner.getLayoutParams().height = iconSize;
            spinner.getLayoutParams().width = iconSize;
            spinner.requestLayout();
        }
        // we provide a rotation animation.
        rotationAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotationAnimation.setInterpolator(new LinearInterpolator());
        rotationAnimation.setDuration(1500);
        rotationAnimation.setRepeatCount(Animation.INFINITE);
    }

    public void setAutoReconnexionLabels(String connexionTitle, String connexionSubtitle) {
        // An empty or null title is hidden with GONE, so it takes no space.
        if (StringUtils.isEmpty(connexionTitle)) {
            titleView.setVisibility(GONE);
        } else {
            titleView.setVisibility(VISIBLE);
            titleView.setText(connexionTitle);
        }

        if (StringUtils.isEmpty(connexionSubtitle)) {
            subtitleView.setVisibility(GONE);
        } else {
            subtitleView.setVisibility(VISIBLE);
            subtitleView.setText(connexionSubtitle);
            // post queues the task on the view's UI thread, so it runs after this call returns,
            // with the new subtitle text already set.
            subtitleView.post(new DelayedAnswerTask(this, subtitleView, false, 10));
        }
    }

    public void setVisibilityImageLoading(boolean visibility) {
        if (visibility) {
            // Starting loading
            spinner.startAnimation(rotationAnimation);
            spinner.setVisibility(View.VISIBLE);
        } else {
            // The rotation repeats forever, so it is cleared explicitly before the spinner is
            // hidden.
            spinner.clearAnimation();
            spinner.setVisibility(View.GONE);
        }
    }
}
