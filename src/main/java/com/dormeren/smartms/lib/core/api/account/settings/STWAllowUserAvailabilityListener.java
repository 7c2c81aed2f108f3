package com.dormeren.smartms.lib.core.api.account.settings;

/**
 * This class is responsible for listening changes on Allow User availability feature.
 */
public interface STWAllowUserAvailabilityListener {

    /**
     * Indicate that the allow user availability is changed.
     */
    void onAllowUserAvailabilityChanged();

}
