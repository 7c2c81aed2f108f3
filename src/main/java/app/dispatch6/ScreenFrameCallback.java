/*
 * One frame callback whose work depends on mode: 0 re-measures and re-lays out a ScreenContainer
 * at its current size, 1 hands a fresh timer tick for a JavaTimerManager to its JS queue thread
 * and posts itself again, and any other value drains every queue of a ReactChoreographer. The
 * target is cast to the type the mode expects with no check, so mode and target must be paired
 * correctly by the caller. The frame time given to doFrame is passed on to the new timer runnable
 * and to every drained callback.
 */
package app.dispatch6;

import android.view.View;

import choreographer.FrameCallback;
import choreographer.ReactChoreographer;
import choreographer.TimerRunnable;
import logging.Logger;

import com.facebook.react.modules.core.JavaTimerManager;
import com.swmansion.rnscreens.ScreenContainer;

import java.util.ArrayDeque;

public final class ScreenFrameCallback extends FrameCallback {
    /**
     * Selects the branch in doFrame: 0, 1, or anything else.
     */
    public final int mode;
    public final Object target;

    public ScreenFrameCallback(Object obj, int i) {
        super();
        this.mode = i;
        this.target = obj;
    }

    @Override
    public final void doFrame(long j) {
        switch (this.mode) {
            case 0:
                ScreenContainer screenContainer = (ScreenContainer) this.target;
                screenContainer.e = false;
                // 1073741824 is MeasureSpec.EXACTLY, so the container is measured at exactly its
                // present width and height, then laid out in its present bounds.
                screenContainer.measure(View.MeasureSpec.makeMeasureSpec(screenContainer.getWidth(), 1073741824), View.MeasureSpec.makeMeasureSpec(screenContainer.getHeight(), 1073741824));
                screenContainer.layout(screenContainer.getLeft(), screenContainer.getTop(), screenContainer.getRight(), screenContainer.getBottom());
                return;
            case 1:
                // When i is set and j is not, the frame is skipped and this callback is not posted
                // again.
                if (((JavaTimerManager) this.target).i.get() && !((JavaTimerManager) this.target).j.get()) {
                    return;
                }
                TimerRunnable timerRunnable = ((JavaTimerManager) this.target).m;
                // Flags the previous runnable as cancelled before m is replaced by one built with
                // this frame's time.
                if (timerRunnable != null) {
                    timerRunnable.cancelled = true;
                }
                Object obj = this.target;
                ((JavaTimerManager) obj).m = new TimerRunnable((JavaTimerManager) obj, j);
                ((JavaTimerManager) this.target).a.runOnJSQueueThread(((JavaTimerManager) this.target).m);
                ((JavaTimerManager) this.target).c.c(5, this);
                return;
            default:
                ReactChoreographer reactChoreographer = (ReactChoreographer) this.target;
                synchronized (reactChoreographer.lock) {
                    reactChoreographer.dispatching = false;
                    int i2 = 0;
                    while (true) {
                        ReactChoreographer reactChoreographer2 = (ReactChoreographer) this.target;
                        if (i2 >= reactChoreographer2.queues.length) {
                            // Runs only after every queue has been walked, still inside the lock.
                            reactChoreographer2.flush();
                            return;
                        }
                        ArrayDeque arrayDeque = reactChoreographer2.queues[i2];
                        // Only the entries present at the start are polled, so callbacks added to
                        // this queue during the loop wait for a later frame.
                        int size = arrayDeque.size();
                        for (int i3 = 0; i3 < size; i3++) {
                            FrameCallback frameCallback = (FrameCallback) arrayDeque.pollFirst();
                            // A null entry is only logged; pendingCount is lowered just for
                            // callbacks that actually ran.
                            if (frameCallback == null) {
                                Logger.log("ReactNative");
                            } else {
                                frameCallback.doFrame(j);
                                ((ReactChoreographer) this.target).pendingCount--;
                            }
                        }
                        i2++;
                    }
                }
        }
    }
}
