/*
 * Start and stop callbacks for clip playback, each taking one boolean flag.
 */
package app.attachment5;

public interface PlaybackStateListener {
    void onStart(boolean fromUs);
    void onStop(boolean fromUs);
}
