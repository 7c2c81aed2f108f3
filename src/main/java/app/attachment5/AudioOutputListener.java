/*
 * No-argument callback that signals an audio output change without giving the new output.
 */
package app.attachment5;

public interface AudioOutputListener {
    void onAudioOutputChanged();
}
