package com.dormeren.smartms.lib.core.api.account.settings;

/**
 * This class is responsible to indicate changes of the user custom status settings
 */
public interface STWUserCustomStatusCallback {
    /**
     * Triggered when the user status note is changed and indicated on the user profile.
     */
    void onUserCustomStatusChanged(String customStatus);
}
