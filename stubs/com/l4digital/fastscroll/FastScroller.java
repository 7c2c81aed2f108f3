package com.l4digital.fastscroll;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the l4digital fastscroll library (com.l4digital.fastscroll), which no registry here
 * serves: a drag handle beside a RecyclerView, with a section bubble when the adapter is a
 * SectionIndexer. Only what the tree uses; the one-letter members are the names the R8-split
 * library pieces under app/ui/fastscroll read (q bubble, r handle, l track, s/t the handle and
 * bubble animations, f auto-hide, h bubble shown, x indexer, y the hide task, p a refresh view).
 */
public class FastScroller extends LinearLayout {

    /** Gives the bubble text of an adapter position. */
    public interface SectionIndexer {
        CharSequence getSectionText(int position);

        default CharSequence f(int position) {
            return getSectionText(position);
        }
    }

    public final TextView q;
    public final ImageView r;
    public final View l;
    public ViewPropertyAnimator s;
    public ViewPropertyAnimator t;
    public boolean f = true;
    public boolean h;
    public SectionIndexer x;
    public ViewGroup p;
    public final Runnable y = () -> a(this);
    public RecyclerView recyclerView;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView rv, int state) {
            if (!isEnabled()) return;
            if (state == RecyclerView.SCROLL_STATE_DRAGGING) {
                getHandler().removeCallbacks(y);
                if (s != null) s.cancel();
                if (r.getVisibility() != VISIBLE) j();
            } else if (state == RecyclerView.SCROLL_STATE_IDLE && f && !l.isSelected()) {
                getHandler().postDelayed(y, 1000L);
            }
        }

        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            if (!l.isSelected() && isEnabled()) c(FastScroller.this, FastScroller.this.f(rv));
        }
    };

    public FastScroller(Context context) {
        this(context, null);
    }

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setClipChildren(false);
        float density = context.getResources().getDisplayMetrics().density;
        q = new TextView(context);
        q.setTextColor(Color.WHITE);
        q.setGravity(Gravity.CENTER);
        q.setMinWidth((int) (48 * density));
        GradientDrawable bubble = new GradientDrawable();
        bubble.setColor(Color.GRAY);
        bubble.setCornerRadius(24 * density);
        q.setBackground(bubble);
        q.setVisibility(GONE);
        l = new LinearLayout(context);
        r = new ImageView(context);
        GradientDrawable handle = new GradientDrawable();
        handle.setColor(Color.GRAY);
        handle.setCornerRadius(4 * density);
        r.setImageDrawable(handle);
        ((LinearLayout) l).addView(r, new LayoutParams((int) (8 * density), (int) (48 * density)));
        addView(q, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(l, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        r.setVisibility(GONE);
        r.setOnTouchListener(this::onHandleTouch);
    }

    /** Hides the scrollbar track and lets the handle fade out after scrolling (the library's API). */
    public void setHideScrollbar(boolean hideScrollbar) {
        f = hideScrollbar;
        l.setVisibility(hideScrollbar ? GONE : VISIBLE);
    }

    /** Follows the list's scrolling and lets the handle scroll it. */
    public void attachRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(scrollListener);
    }

    public void detachRecyclerView() {
        if (recyclerView != null) recyclerView.removeOnScrollListener(scrollListener);
        recyclerView = null;
    }

    public void setSectionIndexer(SectionIndexer indexer) {
        x = indexer;
        h = indexer != null;
    }

    private boolean onHandleTouch(View v, MotionEvent event) {
        if (recyclerView == null) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getHandler().removeCallbacks(y);
                l.setSelected(true);
                if (h && x != null) i();
                // fall through: the press already moves the list
            case MotionEvent.ACTION_MOVE: {
                float proportion = (event.getRawY() - getLocationY()) / Math.max(1, getHeight());
                proportion = Math.max(0f, Math.min(1f, proportion));
                c(this, proportion);
                int position = e(proportion);
                recyclerView.scrollToPosition(position);
                if (h && x != null) q.setText(x.f(position));
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                l.setSelected(false);
                b(this);
                if (f) getHandler().postDelayed(y, 1000L);
                return true;
            default:
                return false;
        }
    }

    private float getLocationY() {
        int[] location = new int[2];
        getLocationOnScreen(location);
        return location[1];
    }

    /** How far the list is scrolled, from 0 (top) to 1 (bottom). */
    public float f(RecyclerView rv) {
        int range = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent();
        return range <= 0 ? 0f : Math.min(1f, rv.computeVerticalScrollOffset() / (float) range);
    }

    /** The adapter position at a scroll proportion. */
    public int e(float proportion) {
        RecyclerView.Adapter<?> adapter = recyclerView != null ? recyclerView.getAdapter() : null;
        int count = adapter != null ? adapter.getItemCount() : 0;
        return count == 0 ? 0 : Math.round(proportion * (count - 1));
    }

    /** Shows the section bubble. */
    public void i() {
        if (t != null) t.cancel();
        q.setAlpha(0f);
        q.setVisibility(VISIBLE);
        t = q.animate().alpha(1f).setDuration(100);
    }

    /** Shows the handle. */
    public void j() {
        r.setAlpha(0f);
        r.setVisibility(VISIBLE);
        s = r.animate().alpha(1f).setDuration(150);
    }

    /** Hides the handle (the delayed hide after scrolling stops). */
    public static void a(FastScroller scroller) {
        scroller.s = scroller.r.animate().alpha(0f).setDuration(300).withEndAction(() -> {
            scroller.r.setVisibility(GONE);
            scroller.s = null;
        });
    }

    /** Hides the section bubble. */
    public static void b(FastScroller scroller) {
        scroller.t = scroller.q.animate().alpha(0f).setDuration(100).withEndAction(() -> {
            scroller.q.setVisibility(GONE);
            scroller.t = null;
        });
    }

    /** Places the handle and the bubble at a scroll proportion. */
    public static void c(FastScroller scroller, float proportion) {
        float handleTravel = scroller.getHeight() - scroller.r.getHeight();
        scroller.r.setY(Math.max(0f, proportion * handleTravel));
        float bubbleTravel = scroller.getHeight() - scroller.q.getHeight();
        scroller.q.setY(Math.max(0f, proportion * bubbleTravel));
    }
}
