/*
 * Single callback that sets whether mute is enabled.
 */
package calling.ui;

public interface MuteListener {
    void setMuteEnabled(boolean isMuted);
}
