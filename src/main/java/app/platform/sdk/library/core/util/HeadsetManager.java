package app.platform.sdk.library.core.util;

import app.audio2.AudioOutputHelper;
import app.media.AudioHelper;
import app.media.AudioHelper2;
import app.media.AudioOutputManager;
import kotlin.Unit;

/**
 * Wired headset state for the core audio: the plug state read from the audio outputs, the plug
 * events that redirect the audio output, and the release of the audio after an emergency.
 */
public final class HeadsetManager {
    public static final HeadsetManager INSTANCE = new HeadsetManager();

    private HeadsetManager() {
    }

    /** A wired headset is among the audio outputs, whatever the last plug broadcast said. */
    public boolean isHeadsetReallyPlugged() {
        return AudioHelper2.isHeadsetPlugged(AudioHelper.instance.audioManager);
    }

    /**
     * state 3 plugged, 4 unplugged (AudioHelper's redirect event codes): the output list is
     * rebuilt, then the audio output follows.
     */
    public void setState(int state) {
        AudioOutputHelper outputHelper = AudioOutputManager.INSTANCE.getAudioOutputState();
        if (state == 3) {
            outputHelper.setHeadsetPluggedCallback(() -> {
                AudioHelper.instance.redirectAudioOutput(3);
                return Unit.INSTANCE;
            });
        } else if (state == 4) {
            outputHelper.setHeadsetUnpluggedCallback(() -> {
                AudioHelper.instance.redirectAudioOutput(4);
                return Unit.INSTANCE;
            });
        }
    }

    /** Back to normal audio mode with the focus released, unless a session is still live. */
    public void releaseAudio() {
        AudioHelper.instance.setNormalAudioMode();
    }
}
