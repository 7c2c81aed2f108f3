/*
 * Extends the base call view callbacks with setting the voice volume level.
 */
package calling.ui;

public interface AmbientDispatcherContract extends BaseCallback {
    void setVoiceVolume(int volumeLevel);
}
