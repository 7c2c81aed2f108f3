package com.dormeren.smartms.lib.core.api.account.settings;

/**
 * Information about an account changes.
 */
public interface STWAccountChanged {


    /**
     * The profile picture has changed.
     */
    void onProfilePictureChanged();


    /**
     * The account settings has been updated.
     */
    void onProfileSettingsUpdated();


    /**
     * The account information has been updated.
     */
    void onProfileInformationChanged();
}
