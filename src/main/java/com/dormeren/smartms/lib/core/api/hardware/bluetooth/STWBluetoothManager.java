package com.dormeren.smartms.lib.core.api.hardware.bluetooth;

import app.receiver.BluetoothManager2;

import android.util.Pair;

import com.dormeren.smartms.lib.logger.Logger;

/**
 * Public facade that only adds or removes listeners on the static list held by BluetoothManager;
 * it keeps no state of its own.
 */
public class STWBluetoothManager {
    /**
     * Class name for logs
     */
    private static final String CLASS_NAME = "STWBluetoothManager";

    /**
     * Private constructor to be customize by developers
     */
    private STWBluetoothManager() {
        // private constructor to be customize by developers
    }

    /**
     * Unique instance
     */
    private static STWBluetoothManager mInstance;

    /**
     * Returns the unique instance of STWBluetoothManager.
     *
     * @return the singleton instance
     */
    public static synchronized STWBluetoothManager getInstance() {
        // The check runs inside a synchronized method, so two threads never create two instances.
        if (mInstance == null) {
            Logger.i(Pair.create(CLASS_NAME,"getInstance"), "BLUETOOTH","initialize STWBluetoothManager singleton");
            mInstance = new STWBluetoothManager();
        }
        return mInstance;
    }

    /**
     * Subscribe to BluetoothManager events, you can subscribe :
     *      1- to see connexion status of a bluetooth device
     *      2- to know when bluetooth audio is set up done in order to switch from headset to bluetooth if all conditions are OK
     *
     * @param androidIncomingCallListener callback which you want to be notified when a notification is triggered
     */
    public void registerForBluetoothManagerEvents(BluetoothManagerListener androidIncomingCallListener)
    {
        // makes sure the internal bluetooth manager is initialized
        BluetoothManager2.getInstance();
        // A null listener is logged and dropped rather than stored, so the shared list never holds
        // a null entry from here.
        if (androidIncomingCallListener == null) {
            Logger.e(Pair.create("BluetoothManager", "registerIncomingCallListener"), "BLUETOOTH",
                    "listener is null !! ");
        } else {
            // The list is static on BluetoothManager, so a listener stays registered until it is
            // removed; callers must unregister to release it.
            BluetoothManager2.listeners.add(androidIncomingCallListener);
        }
    }

    /**
     * Unsubscribe to an BluetoothManager event
     *
     * @param androidIncomingCallListener callback which you want to unsubscribe
     */
    public void unregisterForBluetoothManagerEvents(BluetoothManagerListener androidIncomingCallListener)
    {
        // Same initialization as in register, so unregistering before any registration still
        // works.
        BluetoothManager2.getInstance();
        if (androidIncomingCallListener == null) {
            Logger.e(Pair.create("BluetoothManager", "unregisterIncomingCallListener"), "BLUETOOTH",
                    "listener is null !! ");
        } else {
            // Removing a listener that was never added leaves the list unchanged.
            BluetoothManager2.listeners.remove(androidIncomingCallListener);
        }
    }


}
