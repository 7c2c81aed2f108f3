/*
 * Animates a fling of a TouchImageView's image. The constructor marks the view as flinging, reads
 * the current translation from the view's matrix, and starts an OverScroller bounded so the image
 * edges cannot pass the view edges. Each run applies one scroller step as a translation delta and
 * reposts itself on the next animation frame while the scroller is still moving. ImageTouchHandler
 * stops a running fling by forcing the scroller to finish, after which the next run sets
 * scrollerHolder to null.
 */
package com.dormeren.smartms.ui.view;

import android.graphics.Matrix;
import android.widget.OverScroller;


public final class FlingRunnable implements Runnable {

    public final TouchImageView view;

    public OverScroller scrollerHolder;

    public int lastX;
    public int lastY;

    public FlingRunnable(TouchImageView view, int velocityX, int velocityY) {
        this.view = view;
        view.setState(TouchState.FLING);
        scrollerHolder = new OverScroller(view.getContext());
        // Fills the view's shared value array from its matrix so the current translation can be
        // read out below.
        view.getLocalMatrix().getValues(view.getM());

        int startX = (int) view.getM()[Matrix.MTRANS_X];
        int startY = (int) view.getM()[Matrix.MTRANS_Y];

        int minX, maxX, minY, maxY;

        // A wider image may move from viewWidth - imageWidth (right edges flush) up to 0 (left
        // edges flush); e.g. view 1000 and image 1500 allow -500 to 0. Otherwise both bounds equal
        // the start, so there is no horizontal movement.
        if (view.getImageWidth() > view.getViewWidth()) {
            minX = view.getViewWidth() - (int) view.getImageWidth();
            maxX = 0;

        } else {
            maxX = minX = startX;
        }

        if (view.getImageHeight() > view.getViewHeight()) {
            minY = view.getViewHeight() - (int) view.getImageHeight();
            maxY = 0;

        } else {
            maxY = minY = startY;
        }

        scrollerHolder.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);

        lastX = startX;
        lastY = startY;
    }

    /**
     * Runs the fling display
     */
    @Override
    public void run() {
        if (scrollerHolder.isFinished()) {
            scrollerHolder = null;
            return;
        }

        OverScroller scroller = scrollerHolder;
        boolean moving = scroller.computeScrollOffset();
        if (moving) {
            int newX = scrollerHolder.getCurrX();
            int newY = scrollerHolder.getCurrY();
            // postTranslate is relative, so each step moves by the difference from the previous
            // scroller position rather than to an absolute position.
            int transX = newX - lastX;
            int transY = newY - lastY;
            lastX = newX;
            lastY = newY;
            view.getLocalMatrix().postTranslate(transX, transY);
            view.fixTrans();
            view.setImageMatrix(view.getLocalMatrix());
            // The runnable reposts only while computeScrollOffset reports movement, so the first
            // frame without movement ends the fling.
            view.postOnAnimation(this);
        }
    }
}
