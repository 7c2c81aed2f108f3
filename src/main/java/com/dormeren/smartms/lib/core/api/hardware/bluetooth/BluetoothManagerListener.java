package com.dormeren.smartms.lib.core.api.hardware.bluetooth;

/**
 * Implementations are added to the shared listener list through
 * STWBluetoothManager.registerForBluetoothManagerEvents.
 */
public interface BluetoothManagerListener {

    /**
     * Called when we check for exist connected bluetooth device.
     */
    void onCheckExistConnectedDevice();

    /**
     * Called on connection status changed.
     *
     * @param status connection status
     */
    void onBluetoothConnexionStatusChanged(boolean status);

    /**
     * Called on bluetooth sco audio state changed.
     */
    void onBluetoothAudioScoStateChanged();

}
