package callview;

import app.voip5.VoipActionCallback;

/**
 * Call-screen state the one-to-one call views show (VoIPLiveCallView, VoIPLiveCallOutView): the
 * noise reduction state, the network reconnecting state and signal level, and the camera button's
 * action.
 */
public interface CallInitiatorView {
    void onNoiseReductionChange(boolean isNoiseAudioReductionEnabled);

    void onNetworkAvailabilityChanged(boolean isConnecting);

    void setNetworkIndicatorLevel(int signalLevel);

    void setCameraClickListener(VoipActionCallback changeListener);
}
