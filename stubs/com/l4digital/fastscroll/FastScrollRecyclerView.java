package com.l4digital.fastscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the l4digital fastscroll library's RecyclerView (com.l4digital.fastscroll), which
 * no registry here serves: a RecyclerView that puts a FastScroller beside itself when its parent
 * is a FrameLayout or a RelativeLayout, and feeds it section texts from a SectionIndexer adapter.
 */
public class FastScrollRecyclerView extends RecyclerView {

    private final FastScroller fastScroller;

    public FastScrollRecyclerView(Context context) {
        this(context, null);
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fastScroller = new FastScroller(context);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        fastScroller.setSectionIndexer(adapter instanceof FastScroller.SectionIndexer
                ? (FastScroller.SectionIndexer) adapter : null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        fastScroller.attachRecyclerView(this);
        if (fastScroller.getParent() == null && getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) getParent();
            if (parent instanceof FrameLayout) {
                parent.addView(fastScroller, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
            } else if (parent instanceof RelativeLayout) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, 0);
                params.addRule(RelativeLayout.ALIGN_TOP, getId());
                params.addRule(RelativeLayout.ALIGN_BOTTOM, getId());
                params.addRule(RelativeLayout.ALIGN_END, getId());
                parent.addView(fastScroller, params);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        fastScroller.detachRecyclerView();
        super.onDetachedFromWindow();
    }

    /** Hides the fast scroller's bar when true (the library's API). */
    public void setHideScrollbar(boolean hideScrollbar) {
        fastScroller.setHideScrollbar(hideScrollbar);
    }

    public FastScroller getFastScroller() {
        return fastScroller;
    }
}
