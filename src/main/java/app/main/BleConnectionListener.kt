/*
 * Handles BLE connection callbacks and hands the link between BLE and the classic Bluetooth
 * socket. HardwareMainManager.delayedStartHandler is the shared state between the two paths. When
 * BLE stops, any socket start still pending is cancelled, a new main-looper Handler is stored in
 * that field, and a StartupTask is queued on it. When BLE succeeds, whatever is queued on that
 * handler is cancelled, the socket is stopped and the device is saved to preferences.
 */
package app.main

import android.bluetooth.BluetoothDevice
import android.os.Handler
import android.os.Looper
import android.util.Pair
import app.dispatch.StartupTask
import app.hardware.HardwareMainManager
import app.concurrent.MainThreadExecutor
import app.eventbus.MessageEventBusService
import events.MainEvent
import app.util.BackgroundTask
import app.util.CommonUtil
import app.util.DeferredActionRunnable
import preferences.PreferenceHelper
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.IBluetoothLEConnectionStatusChanged
import com.dormeren.smartms.lib.hardware.api.bluetooth.classic.STWBluetoothClassicManager
import logging.LogHelper

class BleConnectionListener : IBluetoothLEConnectionStatusChanged {
    override fun notifyBLEDisconnected() {
        STWLoggerHelper.LOGGER.w(Pair.create("MainManager", "notifyBLEDisconnected"), "BLUETOOTH",
                "Ble device is disconnected")

        // The background task is posted only while the app is in the foreground, but the deferred
        // action below is queued in either case, 200 ms later.
        if (CommonUtil.isApplicationInForeground(MainApplication.context)) {
            Handler(Looper.getMainLooper()).post(BackgroundTask(BG_NOTIFY_BLE_DISCONNECTED))
        }
        Handler(Looper.getMainLooper()).postDelayed(DeferredActionRunnable(DEFERRED_NOTIFY_BLE_DISCONNECTED), 200L)
    }

    override fun onBLEConnectionStopped() {
        STWLoggerHelper.LOGGER.w(Pair.create("MainManager", "onBLEConnectionStopped"), "BLUETOOTH",
                "Ble connexion is stopped, try to connect with Socket")
        val context = MainApplication.context
        HardwareMainManager.pendingSocketAddress = null
        val delayedStartHandler = HardwareMainManager.delayedStartHandler
        if (delayedStartHandler != null) {
            LogHelper.logValue("Stop delayed start socket, bluetoothDeviceAddress = ", null, STWLoggerHelper.LOGGER,
                    Pair.create("HardwareMainManager", "startSocket"), "BLUETOOTH")
            // Passing null removes every callback and message on that handler, so a socket start
            // queued earlier does not also run alongside the one queued next.
            delayedStartHandler.removeCallbacksAndMessages(null)
            HardwareMainManager.delayedStartHandler = null
        }

        // start socket connection
        // this will create a new handler and set it to hardwareMainManager static field
        Handler(Looper.getMainLooper()).also { HardwareMainManager.delayedStartHandler = it }
                .postDelayed(StartupTask(context, 2), 0)
        // The StartupTask above goes on a Handler stored in
        // HardwareMainManager.delayedStartHandler first, so onBLEConnectionSuccess can still
        // cancel it while it is queued. The scan-stop action follows 200 ms later.
        Handler(Looper.getMainLooper()).postDelayed(DeferredActionRunnable(DEFERRED_STOP_SCAN), 200L)
    }

    override fun onBLEConnectionSuccess(selectedDevice: BluetoothDevice?) {
        STWLoggerHelper.LOGGER.d(Pair.create("MainManager", "mBluetoothLEListener"), "BLUETOOTH",
                "onBLEConnectionSuccess, stop socket")
        // With a null device only the first log line runs: the socket is not stopped and the saved
        // preferences stay unchanged.
        if (selectedDevice != null) {
            val address = selectedDevice.address
            val name = selectedDevice.name
            STWLoggerHelper.LOGGER.d(Pair.create("MainManager", "mBluetoothLEConnectionStatusChanged"), "onBLEConnectionSuccess",
                    " address =  $address name = $name")

            // stop the socket connection
            STWLoggerHelper.LOGGER.d(Pair.create("HardwareMainManager", "stopSocket"), "BLUETOOTH",
                    "address = " + null + " ,needForceStop = " + true)
            // Cancels a StartupTask still queued by onBLEConnectionStopped before the socket is
            // stopped, so that task does not run after the stop.
            val delayedStartHandler = HardwareMainManager.delayedStartHandler
            if (delayedStartHandler != null) {
                STWLoggerHelper.LOGGER.d(Pair.create("HardwareMainManager", "stopSocket"), "BLUETOOTH", " Stop delayed start socket")
                delayedStartHandler.removeCallbacksAndMessages(null)
                HardwareMainManager.delayedStartHandler = null
            }
            STWBluetoothClassicManager.getInstance().stopSocket(null, true)

            // after a successful ble connection, store the selected BLE device address and name in local preferences
            PreferenceHelper.getPreferences(MainApplication.context).putString("selected_le_bluetooth_device_address", address)
            PreferenceHelper.getPreferences(MainApplication.context).putString("selected_le_bluetooth_device_name", name)
        }
    }

    override fun onConnectionStatusChanged(connectionStatus: Int) {
        STWLoggerHelper.LOGGER.d(Pair.create("MainManager", "mBluetoothLEConnectionStatusChanged"),
                "onLeDeviceConnectionStatusChanged", "connectionStatus = $connectionStatus")
        // The raw status is wrapped unchanged in a MainEvent, and the post to the event bus
        // happens on the main thread through MainThreadExecutor, whatever thread delivered the
        // callback.
        MainThreadExecutor.post { MessageEventBusService.getInstance().post(MainEvent(2099, connectionStatus)) }
    }

    /**
     * The two DEFERRED_ codes are handed to DeferredActionRunnable, and BG_NOTIFY_BLE_DISCONNECTED
     * to BackgroundTask.
     */
    companion object {
        private val DEFERRED_STOP_SCAN = 11
        private val DEFERRED_NOTIFY_BLE_DISCONNECTED = 12
        private val BG_NOTIFY_BLE_DISCONNECTED = 6
    }
}
