/*
 * An animator listener that, when an animation ends or is cancelled, sets visibility 8 (View.GONE)
 * on a field of a FastScroller and clears a paired field. Mode 0 acts on q and t; any other mode
 * acts on r and s. Cancel and end run the same steps, so the result is the same however the
 * animation stops.
 */
package app.ui.fastscroll;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.l4digital.fastscroll.FastScroller;

public final class FastScrollerHideListener extends AnimatorListenerAdapter {
    public final int mode;
    public final FastScroller scroller;

    /**
     * The mode is fixed here and picks which pair of fields every callback of this instance
     * touches.
     */
    public FastScrollerHideListener(FastScroller fastScroller, int i) {
        this.mode = i;
        this.scroller = fastScroller;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        switch (this.mode) {
            case 0:
                super.onAnimationCancel(animation);
                FastScroller fastScroller = this.scroller;
                // Visibility is set before the field is nulled, and both steps run in each branch.
                fastScroller.q.setVisibility(8);
                fastScroller.t = null;
                return;
            default:
                super.onAnimationCancel(animation);
                FastScroller fastScroller2 = this.scroller;
                fastScroller2.r.setVisibility(8);
                fastScroller2.s = null;
                return;
        }
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // Android calls onAnimationEnd after onAnimationCancel, so a cancelled animation runs
        // these steps a second time, which leaves the same result.
        switch (this.mode) {
            case 0:
                super.onAnimationEnd(animation);
                FastScroller fastScroller = this.scroller;
                fastScroller.q.setVisibility(8);
                fastScroller.t = null;
                return;
            default:
                super.onAnimationEnd(animation);
                FastScroller fastScroller2 = this.scroller;
                fastScroller2.r.setVisibility(8);
                fastScroller2.s = null;
                return;
        }
    }
}
