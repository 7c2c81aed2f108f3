package app.tasks;

import com.dormeren.smartms.lib.core.network.voip.STWLiveStreamCall;
import com.dormeren.smartms.ui.view.videostreaming.VideoStreamingHeaderBar;

/**
 * The delayed step of VideoStreamingHeaderBar.scheduleNextState: when it fires, the bar moves to
 * the scheduled state with the session's viewer count, capture source and forwarding. With no
 * session (the stop path schedules state 5 with null), the values are those the session listener
 * uses for a missing session: no viewers, capture source 1, not forwarded. Kind 7 is the only
 * kind callers build.
 */
public final class StateDelayedTask implements Runnable {

    public final VideoStreamingHeaderBar headerBar;
    public final STWLiveStreamCall liveStreamCall;
    public final int nextState;
    public final int kind;

    public StateDelayedTask(VideoStreamingHeaderBar headerBar, STWLiveStreamCall liveStreamCall, int nextState, int kind) {
        this.headerBar = headerBar;
        this.liveStreamCall = liveStreamCall;
        this.nextState = nextState;
        this.kind = kind;
    }

    @Override
    public void run() {
        STWLiveStreamCall call = liveStreamCall;
        if (call == null) {
            headerBar.updateStreamingState(nextState, 0, 1, false);
            return;
        }
        headerBar.updateStreamingState(nextState, call.getStreamingViewerCount(), call.getCallerVideoCaptureSource(),
                VideoStreamingHeaderBar.isVideoStreamingForwarded(call));
    }
}
