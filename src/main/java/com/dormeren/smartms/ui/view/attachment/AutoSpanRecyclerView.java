/*
 * Picks the column count of a vertical grid from how many item cells fit across the view. The
 * constructor installs a GridLayoutManager and fixed span settings. On each onLayout that reports
 * a change, the view inflates one item and measures its natural width, then divides its own width
 * by it. It clamps that result against the configured count for the current orientation, applies
 * it, and posts a relayout so the grid is laid out again with the new count.
 */
package com.dormeren.smartms.ui.view.attachment;

import text.StringFormatter;
import logging.LogHelper;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public class AutoSpanRecyclerView extends RecyclerView {

    /**
     * Posted from onLayout so requestLayout runs after the current layout pass rather than inside
     * it, letting the grid lay out again with the updated span count.
     */
    public final Runnable relayoutRunnable =

            () -> {
                requestLayout();
            };

    @LayoutRes
    public final int itemLayoutRes;
    public final int minSpanCount;
    public final int portraitSpanCount;
    public final int landscapeSpanCount;

    public AutoSpanRecyclerView(Context context) {
        this(context, null);
    }

    public AutoSpanRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoSpanRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Starts at 3 spans; the first changed layout replaces this count.
        LayoutManager layoutManager = new GridLayoutManager(getContext(), 3, RecyclerView.VERTICAL, false);
        itemLayoutRes = 2131558997;
        minSpanCount =3;
        portraitSpanCount =4;
        landscapeSpanCount =6;
        setLayoutManager(layoutManager);
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            final GridLayoutManager layoutManager = (GridLayoutManager) getLayoutManager();
            final LayoutInflater inflater = LayoutInflater.from(
                    getContext());
            final View view = inflater.inflate(itemLayoutRes, this, false);

            // One UNSPECIFIED spec is used for both width and height, so the inflated cell reports
            // its natural size instead of one limited by the grid.
            final int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            view.measure(widthSpec, widthSpec);
            final int cellWidth = view.getMeasuredWidth();

            final int width = getMeasuredWidth();
            final int biggestSize = Math.max(width, getMeasuredHeight());
            // A square view counts as landscape because the width then equals the larger side.
            final boolean isLandscape = biggestSize == width;
            LogHelper.logValue("isLandscape = ", isLandscape, STWLoggerHelper.LOGGER,
                    Pair.create("AutoSpanRecyclerView", "onLayout"), "CUSTOM_VIEW");

            int spanCount = isLandscape ? landscapeSpanCount : portraitSpanCount;
            // Example: width 1080 and cellWidth 100 give 10 cells; a fit of only 2 is raised to
            // minSpanCount 3.
            int newSpanCount = Math.max(minSpanCount, width / cellWidth);
            LogHelper.logValue("spanCount = ", newSpanCount, STWLoggerHelper.LOGGER,
                    Pair.create("AutoSpanRecyclerView", "onLayout"), "CUSTOM_VIEW");
            if (newSpanCount > spanCount) {
                // Keep the span count close to the configured one when more cells would fit
                int extraSpans = 0;
                // Finds the smallest extraSpans for which newSpanCount <= (extraSpans + 2) *
                // spanCount. Portrait (4) with 10 fitting cells: 10 > 8 gives 1, then 10 > 12
                // fails, so the result is 5. With 7 fitting cells the loop never runs and the
                // result is 4.
                while (newSpanCount > (extraSpans + 2) * spanCount) {
                    extraSpans++;
                }
                newSpanCount = spanCount + extraSpans;
            }
            LogHelper.logValue("new spanCount = ", newSpanCount, STWLoggerHelper.LOGGER,
                    Pair.create("AutoSpanRecyclerView", "onLayout"), "CUSTOM_VIEW");

            layoutManager.setSpanCount(newSpanCount);

            post(relayoutRunnable);
        }
    }
}
