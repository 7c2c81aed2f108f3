package com.dormeren.smartms.lib.core.api.account.settings;

/**
 * This class is responsible for listening the changes related on the send reminder to external users.
 */
public interface STWExternalUserListener {

    /**
     * Triggered when the feature "invite external user" is changed.
     *
     * @param isEnabled True: the feature is enabled.
     */
    void onInviteExternalUserChanged(boolean isEnabled);

    /**
     * Triggered when the send method of reminder is changed.
     *
     * @param isEmailEnabled True: the sending method by email is enabled.
     * @param isSmsEnabled   True: the sending method by SMS is enabled.
     */
    void onSendMethodChanged(boolean isEmailEnabled, boolean isSmsEnabled);
}
