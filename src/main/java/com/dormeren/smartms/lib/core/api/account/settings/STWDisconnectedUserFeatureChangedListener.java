package com.dormeren.smartms.lib.core.api.account.settings;

/**
 * This class is responsible to indicate the change of the "Show disconnected users" feature
 */
public interface STWDisconnectedUserFeatureChangedListener {

    /**
     * Triggered when the status of the feature "show disconnected users" changes
     */
    void onDisconnectedUsersFeatureChanged(boolean isEnabled);
}
