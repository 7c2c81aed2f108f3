/*
 * Handles the two buttons of the new-accessory dialog that BluetoothStateHandler shows. It tells
 * the buttons apart by the buttonType fixed at construction, not by the which argument.
 */
package app.main;

import static android.util.Pair.create;
import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.ui.activity.BLEWirelessAccessoriesActivity;

public final class DeviceDialogClickListener implements DialogInterface.OnClickListener {

    /**
     * With 0 the dialog is only closed; any other value also opens BLEWirelessAccessoriesActivity
     * from the current activity.
     */
    public final int buttonType;
    public final BluetoothStateHandler owner;

    public DeviceDialogClickListener(BluetoothStateHandler owner, int buttonType) {
        this.buttonType = buttonType;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (buttonType) {
            case 0:
                LOGGER.i(create("MainManager", "onDeviceConnected"), "APPLICATION", "Ok button is pressed");
                // Emptying the shared slot lets the next connected device open a new dialog; the
                // settings branch does the same after starting the activity.
                owner.mainManager.currentCall = null;
                return;
            default:
                LOGGER.i(create("MainManager", "onDeviceConnected"), "APPLICATION", "Setting button is pressed");
                Activity currentActivity = MainApplication.getInstance().getCurrentActivity();
                currentActivity.startActivity(new Intent(currentActivity, BLEWirelessAccessoriesActivity.class));
                owner.mainManager.currentCall = null;
        }
    }
}
