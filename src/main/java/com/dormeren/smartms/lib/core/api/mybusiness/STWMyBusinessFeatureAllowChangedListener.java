package com.dormeren.smartms.lib.core.api.mybusiness;

/**
 * Notified when My Business authorization changes; only the new value is passed, not the old one.
 */
public interface STWMyBusinessFeatureAllowChangedListener {
    /**
     * Called when the authorization of the My Business feature changes
     * @param newIsMyBusinessFeatureAuthorized the new authorization value
     */
    void onMyBusinessFeatureAuthorizationChanged(boolean newIsMyBusinessFeatureAuthorized);
}
