package com.dormeren.smartms.ui.view.message;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teamontherun.R;

/**
 * Recycler view that draws a sticky header over its items. The header is not added as a child: it
 * is measured, laid out and drawn here, and its adapter decides its state from the first visible
 * position.
 */
public class MessageRecyclerView extends RecyclerView {

    @Nullable
    public View headerView;

    public HeaderAdapter headerAdapter;

    public boolean headerVisible;

    public LinearLayoutManager layoutManager;

    public int headerWidth;

    public int headerHeight;

    public MessageRecyclerView(@NonNull Context context) {
        super(context);
    }

    public MessageRecyclerView(@NonNull Context context,
                               @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageRecyclerView(@NonNull Context context,
                               @Nullable AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The header is measured with the list's own specs, after the list, so its width and
        // height are known before onLayout places it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (headerView != null) {
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);

            headerWidth = headerView.getMeasuredWidth();
            headerHeight = headerView.getMeasuredHeight();
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (headerView != null) {
            // Requires a LinearLayoutManager to be set before setAdapter, since layoutManager is
            // read here and in onScrolled without a null check.
            headerView.layout(0, 0, headerWidth, headerHeight);

            updateHeaderPosition(layoutManager.findFirstVisibleItemPosition());
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);

        updateHeaderPosition(layoutManager.findFirstVisibleItemPosition());
    }

    public void updateHeaderPosition(int position) {

        if (headerView == null) {
            return;
        }

        // Unknown states change nothing, so the header keeps its last position and visibility.
        int state = headerAdapter.getHeaderState(position);

        switch (state) {

            // Header hidden
            case 0:
                headerVisible = false;
                break;

            // Header shown at the top
            case 1:
                headerAdapter.applyHeaderAlpha(headerView, position, 255);

                if (headerView.getTop() != 0) {
                    headerView.layout(0, 0, headerWidth, headerHeight);
                }

                headerVisible = true;
                break;

            // Header pushed up by the first visible item
            case 2: {
                View firstView = getChildAt(0);
                int bottom = firstView != null ? firstView.getBottom() : 0;
                // This local uses the header's laid-out height and hides the measured field, which
                // is still used for the layout bottom below.
                int headerHeight = headerView.getHeight();
                int y;
                int alpha;

                // Slides the header up and fades it as the first item's bottom passes it. Example:
                // height 60 and bottom 45 give y = -15 and alpha = 255 * 45 / 60 = 191.
                if (bottom < headerHeight) {
                    y = (bottom - headerHeight);
                    alpha = 255 * (headerHeight + y) / headerHeight;
                } else {
                    y = 0;
                    alpha = 255;
                }

                headerAdapter.applyHeaderAlpha(headerView, position, alpha);

                if (headerView.getTop() != y) {
                    headerView.layout(0, y, headerWidth, y + this.headerHeight);
                }

                headerVisible = true;
                break;
            }

            // Header hidden above the list or shown, depending on the first visible item
            case 3: {
                final View firstView = getChildAt(0);
                int bottom = firstView != null ? firstView.getBottom() : 0;
                int itemHeight = firstView != null ? firstView.getHeight() : 0;
                int headerHeight = headerView.getHeight();
                int y = -headerHeight;

                // Keeps the header hidden above the list until the first item has scrolled more
                // than the header height plus 20 pixels. Example: item 200 and header 60 keep it
                // hidden while bottom is at least 120.
                if (bottom >= itemHeight - headerHeight - 20) {
                    headerAdapter.applyHeaderAlpha(headerView, position, 0);

                    if (headerView.getTop() != y) {
                        headerView.layout(0, y, headerWidth, y + this.headerHeight);
                    }
                } else {
                    headerAdapter.applyHeaderAlpha(headerView, position, 255);

                    if (headerView.getTop() != 0) {
                        headerView.layout(0, 0, headerWidth, this.headerHeight);
                    }
                }

                headerVisible = true;
                break;
            }
        }
    }

    @Override
    public void dispatchDraw(@NonNull Canvas canvas) {
        // The header is drawn after the children so it sits on top of them; headerVisible is only
        // set true while a header exists.
        super.dispatchDraw(canvas);

        if (headerVisible) {
            drawChild(canvas, headerView, getDrawingTime());
        }
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        super.setAdapter(adapter);
        // The adapter must implement HeaderAdapter; the cast throws otherwise. A null adapter
        // leaves headerAdapter null.
        headerAdapter = (HeaderAdapter) adapter;

        // A new header is inflated on every non-null setAdapter call and replaces the previous one;
        // a null adapter removes the header.
        View headerView = adapter != null
                ? LayoutInflater.from(getContext()).inflate(R.layout.message_item_header, this, false)
                : null;
        headerVisible = headerVisible && headerView != null;
        setMessageHeaderView(headerView);
    }

    public void setMessageHeaderView(@Nullable View headerView) {
        this.headerView = headerView;
        layoutManager = (LinearLayoutManager) getLayoutManager();

        if (this.headerView != null) {
            // Fading edges are turned off while a header is shown.
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    /**
     * Returns 0 when no layout manager is known yet.
     */
    public int getFirstVisiblePosition() {

        if (layoutManager != null) {
            return layoutManager.findFirstVisibleItemPosition();
        }

        return 0;
    }

    public int getLastVisiblePosition() {
        if (layoutManager != null) {
            return layoutManager.findLastVisibleItemPosition();
        }

        return 0;
    }

    //=================================================
    // Header adapter
    //=================================================

    /**
     * Adapter side of the sticky header of {@link MessageRecyclerView}.
     *
     * This adapter is in charge of the following:
     *
     * - define the state of the header for a position.
     * - apply a transition to the header view.
     */
    public interface HeaderAdapter {

        /**
         * Detects the current state of the header at the given position.
         *
         * @param position position of the first visible item.
         * @return Returns the state of the header: 0 to hide it, 1 to show it at the top,
         * 2 to push it up by the first visible item, 3 to hide it above the list or show it
         * depending on the height of the first visible item.
         */
        int getHeaderState(int position);

        /**
         * Applies an alpha to the header view.
         *
         * @param header target header view, to apply the transition.
         * @param position position of the first visible item.
         * @param alpha the alpha to apply, from 0 to 255.
         */
        void applyHeaderAlpha(@NonNull View header, int position, int alpha);
    }
}
