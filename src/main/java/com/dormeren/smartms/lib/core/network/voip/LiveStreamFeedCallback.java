/*
 * Adapts a capture Feed's callbacks to a live-stream call's optional FeedCallback: a new surface
 * starts the call's current feed on it, and the feed's end is forwarded as onEndFeed.
 */
package com.dormeren.smartms.lib.core.network.voip;

import android.view.Surface;

import com.dormeren.smartms.voip.video.capture.Feed;

final public class LiveStreamFeedCallback implements Feed.Callback {

    public final STWLiveStreamCall liveStreamCall;
    public final STWLiveStreamCall.FeedCallback feedCallback;

    public LiveStreamFeedCallback(final STWLiveStreamCall liveStreamCall,
                                  final STWLiveStreamCall.FeedCallback feedCallback) {
        this.liveStreamCall = liveStreamCall;
        this.feedCallback = feedCallback;
    }

    @Override
    public final boolean onSurfaceUpdate(Surface surface) {
        // The return value reports whether the surface was handed on: false when no FeedCallback
        // is set.
        if (feedCallback != null) {
            feedCallback.onStartFeed(liveStreamCall.currentFeed, surface);
            return true;
        }
        return false;
    }

    @Override
    public final void onEnd() {
        if (feedCallback != null) {
            feedCallback.onEndFeed();
        }
    }

}
