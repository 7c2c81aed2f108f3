/*
 * Global static state for the MONP user agent: a single UA instance, an enabled flag, a session
 * map and a Wi-Fi multicast lock.
 */
package com.dormeren.smartms.lib.core.network.voip;

import android.net.wifi.WifiManager;

import com.dormeren.smartms.voip.monp.UA;

import java.util.HashMap;

public abstract class MonpState {
    /**
     * Holds the user agent.
     */
    public static final UA ua = new UA();

    /**
     * True if library is enabled.
     */
    public static boolean enabled = false;

    /**
     * Raw HashMap, so keys and values are untyped and readers must cast what they get.
     */
    public static final HashMap sessions;

    /**
     * Starts null; nothing here creates it.
     */
    public static WifiManager.MulticastLock multicastLock;

    static {
        sessions = new HashMap();
    }
}
