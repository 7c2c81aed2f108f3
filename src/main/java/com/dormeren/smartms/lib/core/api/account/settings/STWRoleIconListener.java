package com.dormeren.smartms.lib.core.api.account.settings;

/**
 * This class is responsible for listening the hide/show role icon company feature.
 */
public interface STWRoleIconListener {

    /**
     * Triggered when the role icon feature change.
     *
     * @param isEnabled True: the role icon feature is enabled. False: the feature if not enabled.
     */
    void onRoleIconFeatureChanged(boolean isEnabled);

}
