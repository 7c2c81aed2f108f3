package callview;

import app.voip5.VoipActionCallback;

/**
 * Video call view's audio controls (VoIPVideoCallView): the speaker (audio output) button's click
 * callback and the noise reduction state.
 */
public interface CallAudioView {
    void setOnSpeakerClickListener(VoipActionCallback callback);

    void onNoiseReductionChange(boolean isNoiseAudioReductionEnabled);
}
