package callview;

/**
 * Conference call view's header and action-bar state, as VoIPConferenceCallView writes it: the
 * go-to-conversation and contacts shortcuts, the noise reduction button and the network quality
 * indicator.
 */
public interface AmbientHeaderContract {
    void setGoToConversationEnabled(boolean isEnabled);

    void setContactsEnabled(boolean canManageContacts);

    void setNoiseReductionEnabled(boolean isNoiseAudioReductionEnabled);

    void setNetworkQualityLevel(int qualityLevel);

    void onNetworkAvailabilityChanges(boolean isConnecting);
}
