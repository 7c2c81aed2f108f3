package com.dormeren.smartms.lib.hardware.api.bluetooth.classic;

/**
 * Small interface for classic Custom Audio Accessories hardware buttons event notifications
 */
public interface IClassicBluetoothEventCallback {

	/**
	 * We received "PTT pressed" action from remote bluetooth device.
	 */
	void onButtonPressed();

	/**
	 * We received "PTT released" action from remote bluetooth device.
	 */
	void onButtonReleased();

	/**
	 * We received "Custom Audio Accessory button down" action from remote bluetooth device.
	 */
	void onCustomAccessoryPressed();

	/**
	 * We received "Custom Audio Accessory button up" action from remote bluetooth device.
	 */
	void onCustomAccessoryReleased();

    /**
     * We received "SOS pressed" action from remote bluetooth device.
     */
    void onSOSButtonPressed();

    /**
     * We received "SOS released" action from remote bluetooth device.
     */
    void onSOSButtonReleased();

    /**
     * We received "Switch to next channel" action from remote bluetooth device.
     */
    void onSwitchToNextChannel();

	/**
	 * We received "Switch to previous channel" action from remote bluetooth device.
	 */
	void onSwitchToPreviousChannel();

	/***
	 * Method to check if we should handle callbacks
	 *
	 * @return true if we should handle actions
	 */
	boolean shouldHandleActions();

}
