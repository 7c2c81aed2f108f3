package com.dormeren.smartms.lib.hardware.api.devices;

/**
 * Device button events; shouldHandleActions lets the implementer refuse handling without
 * unregistering.
 */
public interface IDeviceEventCallback {

    void onPressPreviousSwitch();

    void onPressNextSwitch();

    void onSosButtonPressed();

    void onSosButtonReleased();

    void onPttButtonPressed();

    void onPttButtonReleased();

    /**
     * Return true to handle the action else false
     */
    boolean shouldHandleActions();
}
