/*
 * Reacts to Bluetooth adapter and device events by starting or stopping the accessory socket and
 * the BLE link, and tells MainManager when the adapter goes on or off. Two pieces of state are
 * shared with other code. HardwareMainManager.delayedStartHandler holds a pending delayed socket
 * start, which the off and disconnect paths cancel and clear. mainManager.currentCall holds the
 * new-accessory dialog, so only one is open at a time. DeviceDialogClickListener empties that slot
 * when one of the dialog's buttons is pressed.
 */
package app.main;

import static android.util.Pair.create;
import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import app.util.CommonUtil;
import app.config7.AppConfig;
import app.hardware.HardwareMainManager;
import app.notification3.NewBleDeviceNotification;

import android.os.Handler;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.hardware.api.bluetooth.IBluetoothStateCallback;
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.STWBLEManager;
import com.dormeren.smartms.lib.hardware.api.bluetooth.classic.STWBluetoothClassicManager;

import preferences.PreferenceHelper;
import app.dialog.DialogHelper;

public final class BluetoothStateHandler implements IBluetoothStateCallback {

    public final MainManager mainManager;

    public BluetoothStateHandler(MainManager mainManager) {
        this.mainManager = mainManager;
    }

    @Override
    public final void onBluetoothTurnedOn() {
        LOGGER.d(create("MainManager", "onBluetoothTurnedOn"), "BLUETOOTH", "Received bluetooth turned on callback");
        // The socket start is scheduled with a delay of 500 and no address, before the stored BLE
        // device is looked at.
        HardwareMainManager.startSocketDelayed(MainApplication.getContext(), 500, null);

        String disabledBleDeviceAddress = PreferenceHelper.getPreferences(MainApplication.getContext()).getString("selected_le_bluetooth_device_address", "");
        boolean isBleEnabled = PreferenceHelper.getPreferences(MainApplication.getContext()).getBoolean("bluetooth_low_energy_enabled", AppConfig.enableVibrate);

        LOGGER.d(create("MainManager", "onBluetoothTurnedOn"),
                "BLUETOOTH", "isBleEnabled = " + isBleEnabled);
        // The remembered BLE device is reconnected only when BLE is enabled in preferences and an
        // address was stored. The default for the BLE setting comes from AppConfig.enableVibrate,
        // and the empty default address skips the reconnect.
        if (isBleEnabled && disabledBleDeviceAddress != null && !disabledBleDeviceAddress.isEmpty()) {
            HardwareMainManager.onDeviceConnected(MainApplication.getContext(), disabledBleDeviceAddress);
        }
        mainManager.onBluetoothConnectionChanged(true);
    }

    @Override
    public final void onBluetoothTurnedOff() {
        LOGGER.d(create("HardwareMainManager", "stopSocket"), "BLUETOOTH",
                "address = " + null + " ,needForceStop = " + true);
        // The pending delayed start is cancelled and the static field set to null, so a socket
        // start scheduled before the adapter went off cannot run afterwards and later code sees no
        // stale handler.
        Handler delayedStartSocketHandler = HardwareMainManager.delayedStartHandler;
        if (delayedStartSocketHandler != null) {
            LOGGER.d(create("HardwareMainManager", "stopSocket"), "BLUETOOTH", " Stop delayed start socket");
            delayedStartSocketHandler.removeCallbacksAndMessages(null);
            HardwareMainManager.delayedStartHandler = null;
        }
        // A null address is passed with force set, unlike the per-device disconnect path below,
        // which passes the device's own address; BLE is disconnected after that.
        STWBluetoothClassicManager.getInstance().stopSocket(null, true);
        STWBLEManager.getInstance().disconnect(MainApplication.getContext());
        mainManager.onBluetoothConnectionChanged(false);
    }

    @Override
    public final void onDeviceConnected(String address) {
        LOGGER.d(create("MainManager", "onDeviceConnected"), "BLUETOOTH", "address = " + address);
        // A dialog or notification appears only when HardwareMainManager.onDeviceConnected returns
        // true. A dialog is used while the app is in the foreground with a current activity;
        // otherwise a system notification is shown.
        if (HardwareMainManager.onDeviceConnected(MainApplication.getContext(), address)) {
            if (CommonUtil.isApplicationInForeground(MainApplication.getContext()) && MainApplication.getInstance().getCurrentActivity() != null) {
                String dialogTitle = MainApplication.getContext().getResources().getString(R.string.wireless_accessories_dialog_title);
                String dialogContent = MainApplication.getContext().getResources().getString(R.string.wireless_accessories_dialog_content);
                // If a dialog is already held in currentCall it is left as it is, so a second
                // device connecting while it is open shows nothing new.
                if (mainManager.currentCall == null) {
                    mainManager.currentCall = DialogHelper.createDialog(MainApplication.getInstance().getCurrentActivity(), dialogTitle, dialogContent, R.string.wireless_accessories_dialog_setting, R.string.wireless_accessories_dialog_ok, 0, true, new DeviceDialogClickListener(this, 0), new DeviceDialogClickListener(this, 1));
                    // A cancelled dialog is cleared like one closed by its buttons, so the next device shows one again.
                    mainManager.currentCall.setOnCancelListener(dialog -> mainManager.currentCall = null);
                }
            } else {
                new NewBleDeviceNotification(MainApplication.getContext()).showNotification();
            }
        }
        // This runs whatever onDeviceConnected returned, so every connected device gets a socket
        // start for its address, scheduled with a delay of 1500.
        HardwareMainManager.startSocketDelayed(MainApplication.getContext(), 1500, address);
    }

    @Override
    public final void onDeviceDisconnect(String address) {
        LOGGER.i(create("MainManager", "onDeviceDisconnect"), "BLUETOOTH", "address = " + address);
        // When the BLE manager returns false for this address, the classic path runs: any pending
        // delayed start is cancelled and the classic socket for this address is force-stopped.
        if (!STWBLEManager.getInstance().disconnect(MainApplication.getContext(), address)) {
            LOGGER.d(create("HardwareMainManager", "stopSocket"), "BLUETOOTH",
                    "address = " + address + " ,needForceStop = true");
            Handler delayedStartSocketHandler = HardwareMainManager.delayedStartHandler;
            if (delayedStartSocketHandler != null) {
                LOGGER.d(create("HardwareMainManager", "stopSocket"), "BLUETOOTH", " Stop delayed start socket");
                delayedStartSocketHandler.removeCallbacksAndMessages(null);
                HardwareMainManager.delayedStartHandler = null;
            }
            STWBluetoothClassicManager.getInstance().stopSocket(address, true);
        }
    }

}
