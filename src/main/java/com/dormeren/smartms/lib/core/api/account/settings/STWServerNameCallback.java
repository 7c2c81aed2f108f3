package com.dormeren.smartms.lib.core.api.account.settings;

/**
 * This class is responsible for listening changes on the server name.
 */
public interface STWServerNameCallback {

    /**
     * Indicate that the server name has changed.
     *
     * @param newServerName The new server name.
     */
    void onServerNameChanged(String newServerName);
}
