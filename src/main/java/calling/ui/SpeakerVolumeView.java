/*
 * Base callbacks plus setting the volume level and switching the speaker on or off.
 */
package calling.ui;

public interface SpeakerVolumeView extends BaseCallback {

    void setVolume(int volume);

    void setSpeakerEnabled(boolean isEnabled);
}
