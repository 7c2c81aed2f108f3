package com.dormeren.smartms.lib.hardware.api.bluetooth;

import android.content.Context;

import com.dormeren.smartms.lib.template.receiver.BaseReceiver;

import bluetooth.BluetoothStateManager;
import bluetooth.KeyEventReceiver;

/**
 * <p>
 * Bluetooth events manager class
 */
public class STWBluetoothStateManager {

    private static final String CLASS_NAME = "STWBluetoothStateManager";

    private static STWBluetoothStateManager mInstance;

    /**
     * Register for bluetooth state callback change
     *
     * @param context context
     * @param bluetoothStateCallback listener to notify about bluetooth state change
     */
    public void registerForBluetoothStateCallback(Context context, IBluetoothStateCallback bluetoothStateCallback) {
        // The receiver and callback are kept on the shared BluetoothStateManager, so a second
        // registration replaces the first one's references.
        BluetoothStateManager stateManager = BluetoothStateManager.getInstance();
        try {
            unregisterForBluetoothStateCallback(context);
        } catch (IllegalArgumentException ignored) {
            // The earlier receiver was registered with another context.
        }
        BaseReceiver receiver = new KeyEventReceiver(14);
        stateManager.mReceiver = receiver;
        // The receiver is registered before the callback is set, so an event that arrives in
        // between sees the previous callback.
        context.registerReceiver(receiver, receiver.getIntentFilter(), Context.RECEIVER_EXPORTED);
        stateManager.bluetoothStateCallback = bluetoothStateCallback;
    }

    /**
     * Unregister from bluetooth state change callback
     *
     * @param context context
     */
    public void unregisterForBluetoothStateCallback(Context context) {
        // The receiver reference is cleared after unregistering, so calling this twice does nothing.
        KeyEventReceiver receiver = (KeyEventReceiver) BluetoothStateManager.getInstance().mReceiver;
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            BluetoothStateManager.getInstance().mReceiver = null;
        }
    }

    /**
     * Private constructor
     */
    private STWBluetoothStateManager() {
    }

    /**
     * Gets instance of class
     *
     * @return the same instance always
     */
    public static synchronized STWBluetoothStateManager getInstance() {

        if (mInstance == null) {
            mInstance = new STWBluetoothStateManager();
        }
        return mInstance;
    }
}
