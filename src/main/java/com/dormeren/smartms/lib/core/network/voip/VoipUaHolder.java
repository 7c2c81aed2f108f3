package com.dormeren.smartms.lib.core.network.voip;

import com.dormeren.smartms.voip.UA;

/**
 * Holds the VoIP library state: the user agent (client) and whether the library is enabled.
 */
public abstract class VoipUaHolder {

    /**
     * Holds the user agent.
     */
    public static final UA ua = UA.createPhoneUA();

    /**
     * True if library is enabled.
     */
    public static boolean enabled = false;


    static {
        // Runs once when the class loads, right after the user agent is created, so events are
        // handled from the first use of ua.
        ua.setEventHandler(new eventhandlers.UaEventHandler(6));
    }

}
