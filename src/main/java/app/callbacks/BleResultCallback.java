/*
 * Serves five activity-result launchers with one class, and the caseId passed at construction
 * picks the branch. Each branch casts the result to the type its launcher delivers. Cases 0 and 1
 * expect a Boolean grant, cases 2 and 3 an ActivityResult, and any other id a map from permission
 * name to grant. A grant or RESULT_OK moves the activity to its next step: case 0 asks for
 * Bluetooth to be enabled, cases 1 and 2 start a scan, case 3 refreshes, and the default case
 * starts an LE scan. A denial only logs, or does nothing in the default case.
 */
package app.callbacks;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.app.Activity;
import android.util.Pair;

import com.dormeren.smartms.ui.activity.BLEWirelessAccessoriesActivity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import java.util.Map;

/**
 * Handles the results of the bluetooth permission, bluetooth enable and location permission requests
 */
public final class BleResultCallback implements ActivityResultCallback {
    /**
     * Picks the branch in onActivityResult, and with it the result type the cast expects. It must
     * match the launcher this instance is registered with, or the cast throws ClassCastException.
     */
    public final int caseId;
    public final BLEWirelessAccessoriesActivity activity;

    public BleResultCallback(BLEWirelessAccessoriesActivity activity, int caseId) {
        this.caseId = caseId;
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Object o) {
        switch (caseId) {
            case 0: {
                Boolean isGranted = (Boolean) o;
                if (isGranted) {
                    LOGGER.d(
                            Pair.create(BLEWirelessAccessoriesActivity.class.getSimpleName(), "bluetoothLEPermissionRequest"),
                            "BLUETOOTH_LE",
                            "bluetoothConnectGranted"
                    );

                    // With connect permission granted, the next step is asking the activity to
                    // switch Bluetooth on. The value 1830 is passed through unchanged.
                    activity.requestEnableBluetooth(1830);
                } else {
                    LOGGER.d(
                            Pair.create(BLEWirelessAccessoriesActivity.class.getSimpleName(), "bluetoothLEPermissionRequest"),
                            "BLUETOOTH_LE",
                            "no bluetooth permission is granted"
                    );

                }
                break;
            }
            case 1: {
                Boolean isGranted = (Boolean) o;
                if (isGranted) {
                    LOGGER.d(
                            Pair.create(BLEWirelessAccessoriesActivity.class.getSimpleName(), "bluetoothLEPermissionRequest"),
                            "BLUETOOTH_LE",
                            "bluetoothConnectGranted"
                    );

                    // Here the granted permission is enough to start scanning at once, with null
                    // as the scan argument.
                    activity.startBluetoothScan(null);
                } else {
                    LOGGER.d(
                            Pair.create(BLEWirelessAccessoriesActivity.class.getSimpleName(), "bluetoothLEPermissionRequest"),
                            "BLUETOOTH_LE",
                            "no bluetooth permission is granted"
                    );
                }
                break;
            }
            case 2: {
                ActivityResult result = (ActivityResult) o;
                // Only RESULT_OK counts as Bluetooth being on. A cancelled request or any other
                // code is logged and no scan starts.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    LOGGER.d(
                            Pair.create(BLEWirelessAccessoriesActivity.class.getSimpleName(), "requestPermissionLauncher"),
                            "BLUETOOTH_LE",
                            "Bluetooth enabled"
                    );

                    activity.startBluetoothScan(null);
                } else {
                    LOGGER.d(
                            Pair.create(BLEWirelessAccessoriesActivity.class.getSimpleName(), "requestPermissionLauncher"),
                            "BLUETOOTH_LE",
                            "Bluetooth NOT enabled"
                    );
                }
                break;
            }
            case 3: {
                ActivityResult result = (ActivityResult) o;
                if (result.getResultCode() == Activity.RESULT_OK) {
                    LOGGER.d(
                            Pair.create(BLEWirelessAccessoriesActivity.class.getSimpleName(), "requestPermissionLauncher"),
                            "BLUETOOTH_LE",
                            "Bluetooth enabled"
                    );

                    // This is the same outcome as case 2, but the activity's refresh action runs
                    // instead of a direct scan call.
                    activity.onRefreshClick();
                } else {
                    LOGGER.d(
                            Pair.create(BLEWirelessAccessoriesActivity.class.getSimpleName(), "requestPermissionLauncher"),
                            "BLUETOOTH_LE",
                            "Bluetooth NOT enabled"
                    );
                }
                break;
            }
            default: {
                Map<String, Boolean> result = (Map<String, Boolean>) o;
                // A null map or a missing key counts as denied, because getOrDefault yields false
                // and Boolean.TRUE.equals guards the unboxing.
                boolean fineLocationGranted = result != null && Boolean.TRUE.equals(result.getOrDefault(android.Manifest.permission.ACCESS_FINE_LOCATION, false));
                boolean coarseLocationGranted = result != null && Boolean.TRUE.equals(result.getOrDefault(android.Manifest.permission.ACCESS_COARSE_LOCATION, false));
                // Both permissions must be granted. For example, fine granted but coarse denied
                // starts no scan, and nothing is logged.
                if (fineLocationGranted && coarseLocationGranted) {
                    // Permission is granted.
                    activity.startLeScan();
                }
                break;
            }
        }
    }
}
