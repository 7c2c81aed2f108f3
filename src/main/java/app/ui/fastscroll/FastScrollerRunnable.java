/*
 * A Runnable that calls one of two static FastScroller methods with the captured scroller: mode 0
 * calls b, and any other mode calls a.
 */
package app.ui.fastscroll;

import com.l4digital.fastscroll.FastScroller;

public final class FastScrollerRunnable implements Runnable {
    public final int mode;
    public final FastScroller scroller;

    /**
     * The mode is fixed at construction, so every run of this instance makes the same call.
     */
    public FastScrollerRunnable(FastScroller fastScroller, int i) {
        this.mode = i;
        this.scroller = fastScroller;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                FastScroller.b(this.scroller);
                return;
            default:
                FastScroller.a(this.scroller);
                return;
        }
    }
}
