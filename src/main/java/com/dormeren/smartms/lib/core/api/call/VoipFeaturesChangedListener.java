package com.dormeren.smartms.lib.core.api.call;

import java.util.List;

/**
 * Abstraction for voip feature changed.
 */
public interface VoipFeaturesChangedListener {

    /**
     * Event fired when the call transfer feature allowance has been updated.
     *
     * @param isAllowed the current value
     */
    void onCallTransferFeatureChanged(boolean isAllowed);

    /**
     * Event fired when the multichannel feature has been updated.
     */
    void onMultichannelFeatureChanged();

    /**
     * Event fired when the PTT channel tail time feature has been updated.
     */
    void onChannelTailTimeFeatureChanged(boolean isAllowed, double timeInSeconds);

    /**
     * Event fired when the VOIP compatibility status has been updated.
     *
     * @param enabled {@link VoipFeatureActivated}
     */
    @Deprecated
    void onVoipFeatureChanged(@VoipFeatureActivated int enabled);

    /**
     * Event fired when the VOIP compatibility status has been updated.
     *
     * @param enabled {@link VoipFeatureActivated}
     */
    void onVoipFeatureChanged(List<Integer> enabled);

    /**
     * Event fired when the VoIP always connected feature has been updated.
     */
    void onVoipAlwaysConnectedFeatureChanged();

}
