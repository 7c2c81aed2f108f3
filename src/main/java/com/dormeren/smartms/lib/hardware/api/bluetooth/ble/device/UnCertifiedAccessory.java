/*
 * Turns one-byte button reports from a BLE accessory into press, release and channel-switch
 * callbacks on the inherited mBleEventCallBacks listeners. onCharacteristicUpdated first asks
 * shouldHandleActions whether to act, reads the first byte as unsigned, drops a value equal to the
 * last handled one, and sends each known code to its notify method. A zero byte is a release, and
 * mLastAction records the most recent press so the right release callback fires.
 */
package com.dormeren.smartms.lib.hardware.api.bluetooth.ble.device;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;

import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.IBleEventCallBack;
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.contract.BleDeviceHandler;
import com.dormeren.smartms.lib.hardware.logger.Logger;

import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

public class UnCertifiedAccessory extends BleDeviceHandler {
	private static String CLASS_NAME = UnCertifiedAccessory.class.getSimpleName();

	/**
	 * Starts at 0, so a zero byte that arrives before any press is dropped by the repeat check.
	 */
	private int mLastAction;
	private BluetoothDevice mDevice;

	public UnCertifiedAccessory(BluetoothDevice device) {
		super();
		this.mDevice = device;
	}

	/**
	 * Each notify method loops over the inherited callback set. A null or empty set drops the
	 * event without logging.
	 */
	private void notifyButton1Pressed() {
		if (mBleEventCallBacks != null && !mBleEventCallBacks.isEmpty()) {
			for (IBleEventCallBack callback : mBleEventCallBacks)
				// notify with pressPTT action
				callback.onPressPTT1();
		}
	}

	private void notifyButton1Released() {
		if (mBleEventCallBacks != null && !mBleEventCallBacks.isEmpty()) {
			for (IBleEventCallBack callback : mBleEventCallBacks)
				callback.onReleasePTT1();
		}
	}

	private void notifyButton2Pressed() {
		if (mBleEventCallBacks != null && !mBleEventCallBacks.isEmpty()) {
			for (IBleEventCallBack callback : mBleEventCallBacks)
				// notify with pressPTT action
				callback.onPressPTT2();
		}
	}

	private void notifyButton2Released() {
		if (mBleEventCallBacks != null && !mBleEventCallBacks.isEmpty()) {
			for (IBleEventCallBack callback : mBleEventCallBacks)
				callback.onReleasePTT2();
		}
	}

	private void notifyButtonSosPressed() {
		if (mBleEventCallBacks != null && !mBleEventCallBacks.isEmpty()) {
			for (IBleEventCallBack callback : mBleEventCallBacks)
				callback.onPressSOS();
		}
	}

	private void notifyButtonSosReleased() {
		if (mBleEventCallBacks != null && !mBleEventCallBacks.isEmpty()) {
			for (IBleEventCallBack callback : mBleEventCallBacks)
				callback.onReleaseSOS();
		}
	}

	private void notifyButtonSwitchNext() {
		if (mBleEventCallBacks != null && !mBleEventCallBacks.isEmpty()) {
			for (IBleEventCallBack callback : mBleEventCallBacks)
				callback.onSwitchNext();
		}
	}

	private void notifyButtonSwitchPrevious() {
		if (mBleEventCallBacks != null && !mBleEventCallBacks.isEmpty()) {
			for (IBleEventCallBack callback : mBleEventCallBacks)
				callback.onSwitchPrevious();
		}
	}

	/***
	 * Method to check if we should handle callbacks
	 *
	 * @return true if we should handle actions
	 */
	private boolean shouldHandleActions() {
		// The return inside the loop ends on the first element, so only the first callback the
		// iterator yields decides for all listeners. Which one that is depends on the set's
		// iteration order.
		if (mBleEventCallBacks != null && !mBleEventCallBacks.isEmpty()) {
			Iterator<IBleEventCallBack> it = mBleEventCallBacks.iterator();
			if (it != null) {
				while (it.hasNext()) {
					return it.next().shouldHandleActions();
				}
			}
		}
		return false;
	}

	@Override
	public UUID getServiceUUID() {
		return null;
	}

	@Override
	public UUID getCharacteristicsUUID() {
		return null;
	}

	@Override
	public String getAccessoriesName() {
		return null;
	}

	@Override
	public void onCharacteristicUpdated(BluetoothGattCharacteristic characteristic) {
		// Returning here leaves mLastAction untouched, so a press that arrives while muted is
		// never recorded. The zero byte that follows it fires no release.
		if (!shouldHandleActions()) {
			Logger.debug(CLASS_NAME, "onCharacteristicUpdated : application is mute ");
			return;
		}
		// FORMAT_UINT8 at offset 0 reads only the first byte, giving 0 to 255. Any later bytes are
		// ignored.
		int characteristicValue = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
		Logger.info(CLASS_NAME, "onCharacteristicUpdated = characteristicValue = " + characteristicValue);
		// ignore an event equal to the last handled action
		if (mLastAction == characteristicValue) {
			Logger.error(CLASS_NAME, "onCharacteristicUpdated, ignore received event");
			return;
		}
		// Example: the bytes 1, 1, 0 fire onPressPTT1 and set mLastAction to 1. The second 1 is
		// dropped as a repeat. The 0 fires onReleasePTT1 and resets mLastAction to 0. A value with
		// no branch, such as 3, notifies nothing and keeps mLastAction.
		if (1 == characteristicValue) {
			Logger.debug(CLASS_NAME, "onCharacteristicUpdated : notifyButton1Pressed");
			notifyButton1Pressed();
			mLastAction = 1;
		} else if (4 == characteristicValue) {
			Logger.debug(CLASS_NAME, "onCharacteristicUpdated : notifyButton2Pressed");
			// Received button 2 pressed event from bluetooth
			notifyButton2Pressed();
			mLastAction = 4;
		} else if (2 == characteristicValue) {
			Logger.debug(CLASS_NAME, "onCharacteristicUpdated : notifyButtonSosPressed");
			// Received button sos pressed event from bluetooth
			notifyButtonSosPressed();
			mLastAction = 2;
		} else if (8 == characteristicValue) {
			Logger.debug(CLASS_NAME, "onCharacteristicUpdated : notifyButtonSwitchNext");
			// Received button switch next pressed event from bluetooth
			notifyButtonSwitchNext();
			mLastAction = 8;
		} else if (10 == characteristicValue) {
			Logger.debug(CLASS_NAME, "onCharacteristicUpdated : notifyButtonSwitchPrevious");
			// Received button switch previous pressed event from bluetooth
			notifyButtonSwitchPrevious();
			mLastAction = 10;
		} else if (0 == characteristicValue) {
			// send action releasePTT depending on last received action (pressPTT)
			if (1 == mLastAction) {
				Logger.debug(CLASS_NAME, "onCharacteristicUpdated : notifyButton1Released");
				// Received button 1 released event from bluetooth
				notifyButton1Released();
			} else if (4 == mLastAction) {
				Logger.debug(CLASS_NAME, "onCharacteristicUpdated : notifyButton2Released");
				// Received button 2 released event from bluetooth
				notifyButton2Released();
			} else if (2 == mLastAction) {
				Logger.debug(CLASS_NAME, "onCharacteristicUpdated : notifyButtonSosReleased");
				// Received button sos released event from bluetooth
				notifyButtonSosReleased();
			}
			// Resetting to 0 makes a second consecutive zero byte count as a repeat and be
			// ignored.
			mLastAction = 0;
		}
	}

	@Override
	public void writeCharacteristic(int value) {

	}
}
