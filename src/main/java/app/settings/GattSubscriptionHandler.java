package app.settings;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.dormeren.smartms.lib.hardware.logger.Logger;
import com.dormeren.smartms.ui.view.customfont.CustomFontButton;

import java.util.List;
import java.util.UUID;

import app.concurrent.MainThreadExecutor;
import tasks.ButtonUpdateTask;
import bluetooth.BleManager;
import app.util.PermissionUtil;
import kotlin.jvm.functions.Function3;

/**
 * Listener that serves two unrelated jobs chosen by mode. The meaning and types of arg1 to arg3
 * depend on it, and target must be a BleManager for any mode other than 0.
 */
public final class GattSubscriptionHandler implements Function3 {
    public final int mode;
    public final Object target;

    public GattSubscriptionHandler(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    // Mode 0 posts a button update to the main thread; any other mode enables or disables
    // notifications for a BLE characteristic and writes the matching descriptor value.
    @Override
    public Object invoke(Object arg1, Object arg2, Object arg3) {
        // Handle the case based on the mode integer passed to the handler
        switch (mode) {
            // Mode 0 expects (String text, CustomFontButton button, Integer blinking). The UI
            // change is posted to the main thread because this callback may arrive on another
            // thread.
            case 0:
                // Get the button text (as a String), the CustomFontButton itself, and an Integer from the arguments
                String text = (String) arg1;
                final CustomFontButton channelListButton = (CustomFontButton) arg2;
                final Integer isBlinkingEnable = (Integer) arg3;
                // Execute a runnable on the main thread to update the button's state
                MainThreadExecutor.post(new ButtonUpdateTask(this, isBlinkingEnable, text, channelListButton, 3, false));
                return null; // Return null since no result is needed
            default:
                // This case handles the BLE GATT-related operation (subscription)
                // Cast the passed arguments to their respective types
                final BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) arg1;
                // A null isEnabled throws when unboxed below, once the guard checks pass.
                final Boolean isEnabled = (Boolean) arg2;
                final UUID descriptorUuid = (UUID) arg3;
                // Retrieve the BLE device manager from the stored target
                BleManager bleManager = (BleManager) this.target;
                // Only continue when the check on the manager's context passes
                if (PermissionUtil.INSTANCE.hasBluetoothConnectPermission(bleManager.context)) {
                    // Check if the GATT instance, BLE device, and characteristic are valid
                    if (bleManager.gatt != null && bleManager.bleDevice != null && characteristic != null) {
                        // Set the notification status for the characteristic (enabled or disabled)
                        boolean result = bleManager.gatt.setCharacteristicNotification(characteristic, isEnabled.booleanValue());
                        // Enabling notification locally does not reach the remote device; the
                        // client configuration descriptor must also be written, which the steps
                        // below do.
                        Logger.info("BLEManager", "action subscriber : setCharacteristicNotification result = " + result);

                        // Retrieve the descriptor associated with the characteristic, using the UUID
                        BluetoothGattDescriptor bluetoothGattDescriptor = null;
                        // With no UUID, the first descriptor is used, assuming it is the
                        // configuration descriptor. A characteristic with no descriptors gets no
                        // write, but the local notification flag above stays set.
                        if (descriptorUuid == null) {
                            // If no UUID is provided, get the first descriptor
                            List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
                            if (!descriptors.isEmpty()) {
                                bluetoothGattDescriptor = descriptors.get(0);
                            }
                        } else {
                            // If a UUID is provided, get the corresponding descriptor
                            bluetoothGattDescriptor = characteristic.getDescriptor(descriptorUuid);
                        }

                        if (bluetoothGattDescriptor != null) {
                            // Set the descriptor value based on whether we are enabling or disabling notifications
                            bluetoothGattDescriptor.setValue(
                                    isEnabled.booleanValue() ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
                            );

                            // Attempt to write the descriptor value to the GATT server
                            boolean writeResult = bleManager.gatt.writeDescriptor(bluetoothGattDescriptor);
                            // writeDescriptor returning true only means the request was queued;
                            // the outcome arrives later through the GATT callback.
                            Logger.debug("BLEManager", "subscriber : writeDescriptor with characteristic uuid =  " + characteristic.getUuid());
                            Logger.info("BLEManager", "subscriber : writeDescriptor result = " + writeResult);
                        }
                    }
                }
                return null; // Return null at the end for GATT-related operations
        }
    }
}
