package com.dormeren.smartms.lib.jitsi;

/**
 * Listener notified when a video conference starts or ends.
 */
public interface IVideoConfListener {

    /**
     * Called when a video conference starts
     */
    void onVideoConfStarted();

    /**
     * Called when a video conference ends
     */
    void onVideoConEnded();
}
