/*
 * Handles the result of a BLE scan for the accessories screen. When the raw result holds exactly
 * one device and its address matches the one saved in preferences, it connects to that device
 * directly. Otherwise it builds a label for each distinct device, shows a list dialog whose clicks
 * go to a DialogClickListener2 carrying the same device list, and asks the activity to update its
 * BLE view. Scan errors are logged and passed to the activity as a status pair.
 */
package app.callbacks;

import android.util.Pair;

import app.util.DialogClickListener2;
import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.BleDevice;
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.ISWLeScanCallback;
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.STWBLEManager;
import com.dormeren.smartms.ui.activity.BLEWirelessAccessoriesActivity;
import preferences.PreferenceHelper;
import logging.LogHelper;
import dialogs.DialogHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class BleScanCallback implements ISWLeScanCallback {
    public final BLEWirelessAccessoriesActivity activity;

    public BleScanCallback(BLEWirelessAccessoriesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onScanCompleted(List<BleDevice> bleDevices) {
        // Duplicates are dropped through a HashSet. The dialog order is therefore the set's
        // iteration order, not the scan order. A null result gives an empty list.
        Set<BleDevice> setItems = new HashSet<>();
        if (bleDevices != null) setItems.addAll(bleDevices);
        List<BleDevice> fileAttachments = new ArrayList<>(setItems);
        String selectedDeviceAddress = PreferenceHelper.getInstance(activity).getString("selected_le_bluetooth_device_address", "");
        // Auto-connect needs all four checks to pass: a non-null list, exactly one entry, a
        // non-null device and a case-insensitive address match. The size check runs on the raw
        // list, so one device reported twice counts as two and leads to the chooser. Two different
        // devices also lead to the chooser, even when one of them is the saved device.
        if ((bleDevices == null) || (bleDevices.size() != 1)
                || (bleDevices.get(0).getDevice() == null) || !bleDevices.get(0).getDevice().getAddress().equalsIgnoreCase(selectedDeviceAddress)) {
            List<String> items = new ArrayList<>();
            // items and fileAttachments are walked in the same order with one label per device.
            // Position i in the dialog therefore lines up with entry i of the list passed along
            // with the listener.
            for (BleDevice device : fileAttachments) {
                String deviceName = null;
                if (device.getDevice() != null) {
                    deviceName = device.getDevice().getName();
                }
                if ((deviceName != null) && !deviceName.isEmpty()) {
                    STWLoggerHelper.LOGGER.d(Pair.create("BLEWirelessAccessoriesActivity", "onScanCompleted"),
                            "SETTINGS|SETTINGS_APPLICATION", " Add device in available device list by name = " + deviceName);
                    items.add(deviceName);
                } else {
                    // The address is used when the name is null or empty. The placeholder " - " is
                    // used when there is no underlying device at all.
                    String deviceAddress;
                    if (device.getDevice() != null) {
                        deviceAddress = device.getDevice().getAddress();
                    } else {
                        deviceAddress = " - ";
                    }
                    items.add(deviceAddress);
                    LogHelper.logValue(" When device name is not available, Add device in available device list by address = ",
                            deviceAddress, STWLoggerHelper.LOGGER,
                            Pair.create("BLEWirelessAccessoriesActivity", "onScanCompleted"),
                            "SETTINGS|SETTINGS_APPLICATION");
                }
            }
            DialogHelper.showListDialog(activity, activity.getString(R.string.settings_bluetooth_le_device_list_dialog_title), items, new DialogClickListener2(1, BleScanCallback.this, fileAttachments), null);
            activity.updateBleView();
        } else {
            STWBLEManager.getInstance().connect(activity, selectedDeviceAddress);
        }
    }

    @Override
    public final void onScanError(int errorCode) {
        // Logs the code, then hands it to the activity as the second value of a pair whose first
        // value is -1.
        LogHelper.logValue("error ", errorCode, STWLoggerHelper.LOGGER,
                Pair.create("BLEWirelessAccessoriesActivity", "onScanError"), "BLUETOOTH_LE");
        activity.refreshConnectionStatus(Pair.create(-1, errorCode));
    }
}
