/*
 * Contract for a touch handler: state queries, start and end hooks, a per-event handler and
 * config-driven handling.
 */
package ui.gesture;

import android.view.MotionEvent;

public interface TouchEventListener {

    boolean isActive();

    boolean isInProgress();

    void onTouchStart(MotionEvent event);

    void onTouchEnd(MotionEvent event);

    boolean onTouch(MotionEvent event);

    boolean handleEvent(BaseConfig config);
}
