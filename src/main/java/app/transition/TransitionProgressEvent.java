/*
 * React Native event that carries a transition's progress together with closing and forward flags,
 * sent under the name topTransitionProgress.
 */
package app.transition;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;

public final class TransitionProgressEvent extends Event {
    public final float progress;
    public final boolean closing;
    public final boolean goingForward;
    public final short position;

    public TransitionProgressEvent(int surfaceId, int viewId, float progress, boolean closing, boolean goingForward, short position) {
        super(surfaceId, viewId);
        this.progress = progress;
        this.closing = closing;
        this.goingForward = goingForward;
        this.position = position;
    }

    @Override
    public final String getEventName() {
        return "topTransitionProgress";
    }

    @Override
    public final short getCoalescingKey() {
        // Events with the same position share a coalescing key, so the dispatcher may merge them
        // and keep only the latest; position itself is not sent in the event data.
        return this.position;
    }

    @Override
    public final WritableMap getEventData() {
        WritableMap eventData = Arguments.createMap();
        // The float progress is widened to double because the map has no float setter.
        eventData.putDouble("progress", (double)this.progress);
        // Booleans go out as integers, so closing set to true appears as closing: 1 and false as
        // 0.
        eventData.putInt("closing", this.closing ? 1 : 0);
        eventData.putInt("goingForward", this.goingForward ? 1 : 0);
        return eventData;
    }
}
