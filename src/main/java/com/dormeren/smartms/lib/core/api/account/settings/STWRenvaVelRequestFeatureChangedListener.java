package com.dormeren.smartms.lib.core.api.account.settings;

/**
 * This class is responsible to indicate the change of the reach back request feature
 */
public interface STWRenvaVelRequestFeatureChangedListener {

    /**
     * Triggered when the status of the feature "request a reach back" changes.
     *
     * @param isEnabled True: the company feature is enabled, false otherwise.
     */
    void onRenvaVelRequestFeatureChanged(boolean isEnabled);

    /**
     * Triggered when the status of the feature "request a reach back" for channel changes.
     *
     * @param isEnabled True: the company feature is enabled, false otherwise.
     */
    void onChannelRenvaVelRequestFeatureChanged(boolean isEnabled);

}
