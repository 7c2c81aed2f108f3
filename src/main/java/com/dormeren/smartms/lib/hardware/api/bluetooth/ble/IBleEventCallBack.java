package com.dormeren.smartms.lib.hardware.api.bluetooth.ble;

/**
 * Used to call to notify the Ble events callback
 */
public interface IBleEventCallBack {
    /**
     * Whether the app should handle the actions trigged from the BLE
     *
     * @return true/false.
     */
    boolean shouldHandleActions();

    /**
     * Called every time the SOS button is pressed on BLE device
     */
    void onPressSOS();

    /**
     * Called every time the SOS button is released on BLE device
     */
    void onReleaseSOS();

    /**
     * Called every time the Stop SOS button is pressed on BLE device
     */
    void onPressStopSOS();

    /**
     * Called every time the Stop SOS button is released on BLE device
     */
    void onReleaseStopSOS();

    /**
     * Called every time the MBF short click is performed on BLE device
     */
    void onPressMBF();

    /**
     * Called every time the MBF long click is performed on BLE device
     */
    void onLongClickMBF();

    /**
     * Called every time the PTT button is pressed on BLE device
     */
    void onPressPTT();

    /**
     * Called every time the PTT button is released on BLE device
     */
    void onReleasePTT();

    /**
     * Called every time the PTT1 button is pressed on BLE device
     */
    void onPressPTT1();

    /**
     * Called every time the PTT1 button is released on BLE device
     */
    void onReleasePTT1();

    /**
     * Called every time the PTT2 button is pressed on BLE device
     */
    void onPressPTT2();

    /**
     * Called every time the PTT2 button is released on BLE device
     */
    void onReleasePTT2();

    /**
     * Called every time a switch to next is triggered on BLE device
     */
    void onSwitchNext();

    /**
     * Called every time a switch to previous is triggered on BLE device
     */
    void onSwitchPrevious();
}
