/*
 * Receives Bluetooth manager callbacks and only logs them under the "BLUETOOTH" tag. It keeps no
 * state and triggers no other action, so connection and SCO changes have no effect beyond the log.
 */
package app.main;

import logging.LogHelper;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.hardware.bluetooth.BluetoothManagerListener;
import text.StringFormatter;

public class MainBluetoothListener implements BluetoothManagerListener {

    @Override
    public void onBluetoothConnexionStatusChanged(boolean isConnected) {
        // The connection flag is written to the log through LogHelper.logValue and is not stored
        // or acted on.
        LogHelper.logValue("onBluetoothConnexionStatusChanged isConnected = ", isConnected, STWLoggerHelper.LOGGER,
                Pair.create("MainManager",
                        /* fct name */
                        "mBluetoothManagerListener"), "BLUETOOTH");
    }

    @Override
    public void onBluetoothAudioScoStateChanged() {
        // The SCO state is not read here. The callback carries no argument and only records that
        // it fired.
        STWLoggerHelper.LOGGER.d(
                Pair.create("MainManager",
                        /* fct name */
                        "mBluetoothManagerListener"), "BLUETOOTH",
                "onBluetoothAudioScoStateChanged");
    }

    @Override
    public void onCheckExistConnectedDevice() {
        STWLoggerHelper.LOGGER.d(
                Pair.create("MainManager",
                        /* fct name */
                        "mBluetoothManagerListener"), "BLUETOOTH",
                "onCheckExistConnectedDevice ");
    }
}
