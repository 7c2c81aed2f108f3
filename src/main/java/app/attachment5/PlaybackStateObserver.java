/*
 * Start and stop callbacks with one boolean flag, the same shape as PlaybackStateListener but a
 * separate type.
 */
package app.attachment5;

public interface PlaybackStateObserver {
    void onStart(boolean onSpeaker);
    void onStop(boolean onSpeaker);
}
