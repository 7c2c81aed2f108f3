package com.dormeren.smartms.lib.core.api.account.settings;

/**
 * This class is responsible for listening the operation status, its changes in the list of operational status, 
 * and the changes of its feature.
 */
public interface STWOperationStatusListener {

    /**
     * Triggered when the operation status changed.
     *
     * @param status The new operational status ID.
     */
    void onOperationalStatusUpdated(int status);


    /**
     * Triggered when the operation status feature changed.
     *
     * @param enabled True: operational status feature is enabled. False: the feature if not enabled.
     */
    void onOperationalStatusFeatureChanged(boolean enabled);

    /**
     * Triggered when the list of operational status changed.
     */
    void onOperationalStatusListChanged();

}
