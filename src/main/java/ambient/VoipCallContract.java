package ambient;

/**
 * Receives the call's volume level and network quality status.
 */
public interface VoipCallContract {
    void onVolumeChanged(int volumeLevel);

    void setNetworkQuality(int status);
}
