package com.dormeren.smartms.lib.core.api.hardware.headset;

import app.registry.SetRegistry;

import android.util.Pair;

import com.dormeren.smartms.lib.logger.Logger;

/**
 * Public facade over the static listener list of SetRegistry; it keeps no state of its own.
 */
public class STWHeadSetManager {
    /**
     * Class name for logs
     */
    private static final String CLASS_NAME = "STWHeadSetManager";

    /**
     * Unique instance
     */
    private static STWHeadSetManager mInstance;

    /**
     * Private constructor to be customize by developers
     */
    private STWHeadSetManager() {
        // private constructor to be customize by developers
    }

    /**
     * Returns the unique instance of STWHeadSetManager.
     *
     * @return the singleton instance
     */
    public static synchronized STWHeadSetManager getInstance() {
        // The check runs inside a synchronized method, so only one instance is ever created.
        if (mInstance == null) {
            mInstance = new STWHeadSetManager();
        }
        return mInstance;
    }


    /**
     * Subscribe to HeadSetManager events, you can subscribe :
     * 1- to be notified when headset is plugged.
     * 2- to be notified when headset is unplugged.
     *
     * @param headSetListener callback which you want to be notified.
     */
    public void registerForHeadsetManagerEvents(IHeadSetListener headSetListener) {
        // lazily creates the headset registry
        synchronized (SetRegistry.class) {
            // Checked while holding the SetRegistry class lock, so concurrent callers create only
            // one registry.
            if (SetRegistry.instance == null) {
                SetRegistry.instance = new SetRegistry();
            }
        }
        // A null listener is logged and dropped rather than stored in the shared list.
        if (headSetListener == null) {
            Logger.e(Pair.create("HeadsetManager", "registerForManagerManagerEvents"), "HARDWARE",
                    "listener is null !! ");
        } else {
            // The list is static, so the listener stays registered until it is removed.
            SetRegistry.listeners.add(headSetListener);
        }
    }


    /**
     * UnSubscribe to an HeadSetManager event
     *
     * @param headSetListener callback which you want to unsubscribe.
     */
    public void unregisterForHeadsetManagerEvents(IHeadSetListener headSetListener) {
        // Same lazy creation as in register, so the order of register and unregister calls does
        // not matter.
        synchronized (SetRegistry.class) {
            if (SetRegistry.instance == null) {
                SetRegistry.instance = new SetRegistry();
            }
        }
        if (headSetListener == null) {
            Logger.e(Pair.create("HeadsetManager", "unregisterForHeadsetManagerEvents"), "HARDWARE",
                    "listener is null !! ");
        } else {
            // Removing a listener that was never added leaves the list unchanged.
            SetRegistry.listeners.remove(headSetListener);
        }
    }
}
