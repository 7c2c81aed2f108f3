/*
 * Frame layout that, once given a positive width-to-height ratio, rewrites the incoming measure
 * specs into exact sizes that fit that ratio inside the offered space minus padding, then lets the
 * normal frame layout measure its children against them.
 */
package com.dormeren.smartms.lib.camera.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AspectFrameLayout extends FrameLayout {

    /**
     * Zero or below leaves measuring untouched; the default -1 means no ratio is applied.
     */
    public double aspectRatio = -1;

    public AspectFrameLayout(@NonNull Context context) {
        super(context);
    }

    public AspectFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio > 0) {

            int specWidthSize = MeasureSpec.getSize(widthMeasureSpec);
            int specHeightSize = MeasureSpec.getSize(heightMeasureSpec);
            int horizontalPadding = getPaddingLeft() + getPaddingRight();
            int verticalPadding = getPaddingTop() + getPaddingBottom();

            specWidthSize -= horizontalPadding;
            specHeightSize -= verticalPadding;

            // Example: ratio 1.5 with 1000 by 1000 content space gives an actual ratio of 1.0 and
            // a difference of 1.5, so height shrinks to 1000 / 1.5 = 666 while width stays 1000.
            double actualRatio = ((double) specWidthSize ) / ((double) specHeightSize);
            double differenceWithConfigured = aspectRatio / actualRatio;

            // Within one percent of the wanted ratio the original specs pass through unchanged.
            if ( !(Math.abs(differenceWithConfigured - 1.0D) < 0.01D) ) {
                if (differenceWithConfigured > 1.0D) {
                    specHeightSize = (int) ((double) specWidthSize / aspectRatio);
                } else {
                    specWidthSize = (int) ((double) specHeightSize * aspectRatio);
                }

                // Padding is added back so the content area, not the whole view, holds the ratio.
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(specHeightSize + verticalPadding, MeasureSpec.EXACTLY);
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(specWidthSize + horizontalPadding, MeasureSpec.EXACTLY);

            }

        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setAspectRatio(double aspectRatio) {
        if (aspectRatio < 0) {
            throw new IllegalArgumentException();
        }

        // Zero is accepted and switches the ratio off; an unchanged value skips the relayout.
        boolean sameAspectRatio = Double.compare(aspectRatio, this.aspectRatio) == 0;
        if (!sameAspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }

}
