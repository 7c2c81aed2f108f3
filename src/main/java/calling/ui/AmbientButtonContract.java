/*
 * Extends the base call view callbacks with enabling or disabling opening the video stream.
 */
package calling.ui;

public interface AmbientButtonContract extends BaseCallback {
    void setOpenVideoStreamEnabled(boolean isEnabled);
}
