/*
 * Reacts to Bluetooth broadcasts: adapter-level connection changes, headset and A2DP profile
 * connection changes, and the adapter being turned on or off. Connection events first pass through
 * a duplicate filter, which compares the device address and state with the last event held in
 * static fields. That filter is shared by every receiver instance and by all three connection
 * actions. Connected or disconnected events that pass are forwarded to BluetoothManager2 as true
 * or false; on the adapter-level path, a connect is forwarded only for audio-video class devices.
 * Adapter on/off changes go to SwBeaconManager together with the context.
 */
package com.dormeren.smartms.lib.core.service.receiver;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormeren.smartms.lib.logger.Logger;

import app.receiver.BluetoothManager2;
import app.beacon.SwBeaconManager;

public class BluetoothReceiver extends BroadcastReceiver {

	/**
	 * These hold the last device and state recorded by isDuplicateConnectionEvent; they are
	 * static, so they persist across receiver instances, and a state of -1 means nothing has been
	 * recorded yet.
	 */
	public static BluetoothDevice lastDevice;
	public static int lastState = -1;

	public final boolean isDuplicateConnectionEvent(@NonNull BluetoothDevice device, int state) {
		// Any difference (no earlier device, another address, no earlier state, or a new state)
		// records the event and reports it as new. For example, device A connected (2), then A
		// connected (2) again, returns false and then true; A disconnected (0) after that returns
		// false. A state of -1 is never reported as a duplicate, because a stored -1 counts as
		// nothing recorded.
		if (lastDevice == null || !lastDevice.getAddress().equals(device.getAddress()) || lastState == -1 || lastState != state) {
			//Not the same device or not the same state so we save infos for the next comparison
			lastDevice = device;
			lastState = state;
			return false;
		}

		//Device and state are the same of last saved bluetooth device
		return true;
	}

	/**
	 * A device with no class information counts as not audio-video, so it cannot trigger a
	 * connected notification on the adapter path.
	 */
	private static boolean isAudioVideoBluetoothMajorDeviceClass(@NonNull BluetoothDevice bluetoothDevice) {
		if (bluetoothDevice.getBluetoothClass() == null) {
			Logger.d(Pair.create("BluetoothReceiver", "isAudioVideoBluetoothMajorDeviceClass"), "RECEIVER", "bluetoothClass is null");
			return false;
		}
		return bluetoothDevice.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.AUDIO_VIDEO;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onReceive(@NonNull Context context, @Nullable Intent intent) {
		if (intent == null) {
			Logger.d(Pair.create("BluetoothReceiver", "onReceive"), "RECEIVER", " aboard the receiver since intent is null.");
			return;
		}

		String action = intent.getAction();
		//Bluetooth connection state has changed
		if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
			Logger.d(Pair.create("BluetoothReceiver", "onReceive"), "RECEIVER", "ACTION_CONNECTION_STATE_CHANGED");// 2 is connected and 0 is disconnected

			if (intent.getExtras() == null) {
				Logger.d(Pair.create("BluetoothReceiver", "onReceive"), "RECEIVER", "aboard the action connection state changed receiver since intent extras is null.");
				return;
			}

			BluetoothDevice bluetoothDevice = intent.getExtras().getParcelable(BluetoothDevice.EXTRA_DEVICE);
			if (bluetoothDevice != null) {
				// The state is -1 when the extra is absent; that value matches neither connected
				// nor disconnected below, so the event is only recorded by the filter.
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1);
				Logger.d(Pair.create("BluetoothReceiver", "onReceive"), "RECEIVER", "receive ACTION_CONNECTION_STATE_CHANGED : bluetoothDevice state = " + state);

				//Duplicate event detector management
				boolean isSameExtra = isDuplicateConnectionEvent(bluetoothDevice, state);
				if (isSameExtra) {
					Logger.d(Pair.create("BluetoothReceiver", "onReceive"), "RECEIVER", "isSameExtra = true");
					return;
				}

				// Connects are filtered by device class, but a disconnect is forwarded for any
				// device, so a device that is not audio-video still reports false when it
				// disconnects.
				if (state == BluetoothProfile.STATE_CONNECTED) {
					boolean isAudioVideoClass = isAudioVideoBluetoothMajorDeviceClass(bluetoothDevice);
					if (isAudioVideoClass) {
						Logger.d(Pair.create("BluetoothReceiver", "onReceive"), "RECEIVER", "save new bluetooth device connected with address mac:  " + bluetoothDevice.getAddress());
						BluetoothManager2.notifyConnexionStateChanged(true);
					}
				} else if (state == BluetoothProfile.STATE_DISCONNECTED) {
					BluetoothManager2.notifyConnexionStateChanged(false);
				}
			} else
				Logger.d(Pair.create("BluetoothReceiver", "onReceive"), "RECEIVER", " Bluetooth Device is null");

		} // if ACTION_CONNECTION_STATE_CHANGED is received from Headset
		else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equalsIgnoreCase(action)
				|| BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equalsIgnoreCase(action)) {
			Logger.d(Pair.create("BluetoothReceiver", "onReceive"), "RECEIVER", action);
			Bundle extra = intent.getExtras();
			if (extra != null) {
				//recuperate bluetooth device
				BluetoothDevice bluetoothDevice = extra.getParcelable(BluetoothDevice.EXTRA_DEVICE);
				if (bluetoothDevice != null) {
					// Bundle.getInt returns 0 when the key is missing, and 0 equals
					// STATE_DISCONNECTED, so an event without the state extra is handled as a
					// disconnect.
					int state = extra.getInt(BluetoothProfile.EXTRA_STATE);

					//Duplicate event detector management
					boolean isSameExtra = isDuplicateConnectionEvent(bluetoothDevice, state);
					// The filter is shared with the adapter-level path, so a device that reaches
					// the same state through both broadcasts is forwarded only once.
					if (isSameExtra) {
						Logger.d(Pair.create("BluetoothReceiver", "onReceive"), "RECEIVER", "isSameExtra = true");
						return;
					}
					// Unlike the adapter path, a connect here is forwarded without checking the
					// device class; connecting and disconnecting states are only logged.
					if (BluetoothProfile.STATE_CONNECTED == state) {
						Logger.d(Pair.create("BluetoothReceiver", "onReceive"), "RECEIVER", "bluetoothDevice = " + bluetoothDevice.getName());
						BluetoothManager2.notifyConnexionStateChanged(true);
					} else if (BluetoothProfile.STATE_DISCONNECTED == state) {
						Logger.d(Pair.create("BluetoothReceiver", "onReceive"),
								"RECEIVER",
								"bluetoothDevice  disconnected = " + bluetoothDevice.getName() + " ,state = " + state);

						BluetoothManager2.notifyConnexionStateChanged(false);
					} else if (BluetoothProfile.STATE_CONNECTING == state) {
						Logger.d(Pair.create("BluetoothReceiver", "onReceive"), "RECEIVER", "bluetoothDevice " + bluetoothDevice.getName() + " Is reconnecting");
					} else if (BluetoothProfile.STATE_DISCONNECTING == state) {
						Logger.d(Pair.create("BluetoothReceiver", "onReceive"), "RECEIVER", "bluetoothDevice  " + bluetoothDevice.getName() + " Is disconnecting ");
					}
				} else
					Logger.w(Pair.create("BluetoothReceiver", "onReceive"), "RECEIVER", "device is null");
			} else
				Logger.w(Pair.create("BluetoothReceiver", "onReceive"), "RECEIVER", "Extra is null");
		} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action))// Bluetooth adapter is changed
		{
			if (intent.getExtras() == null) {
				Logger.d(Pair.create("BluetoothReceiver", "onReceive"), "RECEIVER", "aboard the bluetooth action state changed receiver since intent extras is null.");
				return;
			}

			// Any adapter state other than off or on, such as a turning-on or turning-off
			// transition, leads to no beacon call.
			if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
				Logger.d(Pair.create("BluetoothReceiver", "onReceive"), "RECEIVER", "Bluetooth is disconnected");
				SwBeaconManager.handleBluetoothStateChanged(context, false);
			} else if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
				Logger.d(Pair.create("BluetoothReceiver", "onReceive"), "RECEIVER", "Bluetooth is connected");
				SwBeaconManager.handleBluetoothStateChanged(context, true);
			}
		}
	}
}
