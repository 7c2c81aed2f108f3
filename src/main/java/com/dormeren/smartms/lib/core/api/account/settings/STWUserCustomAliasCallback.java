package com.dormeren.smartms.lib.core.api.account.settings;

/**
 * This class is responsible to indicate changes of the user custom alias settings
 */
public interface STWUserCustomAliasCallback {
    /**
     * Triggered when the user custom alias settings have been updated
     */
    void onUserCustomAliasSettingsChanged();

    /**
     * Triggered when the label of the user custom alias changes
     */
    void onUserCustomAliasLabelChanged();

    /**
     * Triggered when the feature of the user custom alias changed and it is indicated on the user profile
     */
    void onUserCustomAliasFeatureChanged();
}
