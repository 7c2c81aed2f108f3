package com.dormeren.smartms.lib.core.api.account.settings;

/**
 * This class is responsible for listening changes on user availability.
 */
public interface STWUserAvailabilityListener {

    /**
     * Indicate that the user availability has changed.
     *
     * @param availability The new user availability.
     */
    void onUserAvailabilityChanged(@STWUserAvailability int availability);
}
