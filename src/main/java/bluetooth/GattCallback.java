/*
 * Handles GATT callbacks for BleManager. On connection it schedules a delayed ActionTimerTask. On
 * disconnection it closes the GATT handles, notifies listeners, and then bonds, retries or stops.
 * After service discovery it resets TxQueueManager, configures Aina devices and picks the first
 * notifiable characteristic that a compatible handler recognises, falling back to an uncertified
 * accessory. Read, write and descriptor-write completions each call TxQueueManager.processNext so
 * the next queued operation can start, and characteristic changes send battery levels to the
 * manager and other values to the device handler.
 */
package bluetooth;

import app.util.ActionTimerTask;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.IntentFilter;
import android.os.Build;

import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.BleDevice;
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.IBluetoothLEConnectionStatusChanged;
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.contract.BleDeviceHandler;
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.device.AinaVoiceResponder;
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.device.CompatibilityDevice;
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.device.UnCertifiedAccessory;
import com.dormeren.smartms.lib.hardware.logger.Logger;

import app.util.PermissionUtil;
import androidx.core.content.ContextCompat;

import java.util.HashSet;
import receiver.StateReceiver;

import java.util.List;
import java.util.Timer;
import java.util.UUID;

/**
 * Gatt callback of the BLE manager connection
 */
public final class GattCallback extends BluetoothGattCallback {
    /**
     * Owner whose fields every callback reads and writes directly; state is shared through it and
     * through TxQueueManager statics.
     */
    public final BleManager manager;

    public GattCallback(BleManager bleManager) {
        super();
        manager = bleManager;
    }

    /**
     * The first int is the platform's status code for the change and the second is the new profile
     * state. Without connect permission it returns before cancelling the timer or updating
     * connectionState, so nothing below runs.
     */
    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int oldStatus, int newStatus) {

        // check bluetooth permission
        if (!PermissionUtil.INSTANCE.hasBluetoothConnectPermission(manager.context)) {
            Logger.error("BLEManager", "bluetooth permission required");
            return;
        }
        //cancel the timer task when state change or get a new connection successful state
        manager.cancelTimer();
        manager.connectionState = newStatus;
        Logger.info("BLEManager", "onConnectionStateChange : Device name : " + gatt.getDevice().getName() + "  old state = " + oldStatus + "-> New State" + newStatus);
        // Connected is not announced here; in this class that state is broadcast only after
        // service discovery finds a usable characteristic.
        if (newStatus != BluetoothProfile.STATE_CONNECTED)
            manager.notifyConnectionStatus(manager.connectionState);
        if (newStatus == BluetoothProfile.STATE_CONNECTED) {
            Logger.debug("BLEManager", "onConnectionStateChange : Connected to GATT server.");
            if (gatt.getDevice() != null)
                Logger.debug("BLEManager", "onConnectionStateChange : Connected to GATT server, device Name= " + gatt.getDevice().getName());

            // A new Timer is created each time because a cancelled Timer cannot schedule again.
            // ActionTimerTask gets this callback and the gatt and runs after 600 ms.
            manager.timer = new Timer();
            manager.timer.schedule(new ActionTimerTask(this, gatt), 600);
        } else if (newStatus == BluetoothProfile.STATE_DISCONNECTED) {
            // The gatt from the callback and the one stored in the manager are both closed, since
            // after a retry they may be different objects. Setting manager.gatt to null marks that
            // no connection is held.
            gatt.disconnect();
            gatt.close();
            if (manager.gatt != null) {
                manager.gatt.disconnect();
                manager.gatt.close();
                manager.gatt = null;
            }

            Logger.debug("BLEManager", "notifyBLEDisconnected");
            // Every entry must implement IBluetoothLEConnectionStatusChanged, because each one is
            // cast before it is notified.
            for (Object listener : manager.connectionListeners) {
                ((IBluetoothLEConnectionStatusChanged) listener).notifyBLEDisconnected();
            }
            // The manager's noBatteryLevel is reported and stored as the last level, so a later
            // reader does not see the percentage from the closed connection.
            int level = manager.noBatteryLevel;
            manager.notifyBatteryLevel(level);
            manager.lastBatteryLevel = level;

            // start bonding before connecting again
            if (Build.MANUFACTURER.equalsIgnoreCase("CROSSCALL") && Build.MODEL.equalsIgnoreCase("Core-X4") && oldStatus == 19 && manager.bleDevice != null && manager.bleDevice.getDevice() != null && manager.connectPending && manager.bleDevice.getDevice().getBondState() != BluetoothDevice.BOND_BONDED) {
                manager.connectPending = false;
                Logger.info("BLEManager", "onConnectionStateChange : start bond mechanism.");
                manager.stateReceiver = new StateReceiver(9);
                manager.stateReceiver.device = manager.bleDevice.getDevice();
                IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
                filter.setPriority(1000);
                ContextCompat.registerReceiver(manager.context, manager.stateReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
                manager.bleDevice.getDevice().createBond();
                return;
            }
            // retry connection
            if (manager.bleDevice != null && manager.bleDevice.getDevice() != null && manager.connectPending && (oldStatus == 19 || oldStatus == 22 || oldStatus == 143 || oldStatus == 8)) {
                Logger.info("BLEManager", "onConnectionStateChange : do retry connection.");
                manager.connectPending = false;
                manager.gatt = manager.bleDevice.getDevice().connectGatt(manager.context, true, manager.gattCallback);
                return;
            }
            // Reached when neither bonding nor a retry applies: the device is dropped and the
            // manager is told the connection ended.
            manager.bleDevice = null;
            Logger.info("BLEManager", "onConnectionStateChange : Disconnected from GATT server.");
            manager.onBleConnectionStopped();
        }
    }

    /**
     * Any bond-state receiver left from the bonding path is unregistered first, whatever the
     * status, so it is not left registered. On success the transmit queue is reset and its
     * callbacks rewired before anything is queued, and connectPending is set again so a later drop
     * can retry.
     */
    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
        Logger.debug("BLEManager", "onServicesDiscovered, status " + status);
        BleDeviceHandler handler = null;
        if (manager.stateReceiver != null) {
            manager.context.unregisterReceiver(manager.stateReceiver);
            manager.stateReceiver = null;
        }
        if (gatt == null) {
            Logger.error("BLEManager", "onServicesDiscovered, gatt is null");
            return;
        }
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Logger.debug("TxQueueManager", "onBleDeviceDiscovered");
            // Clearing the queue and the busy flag drops operations left from an earlier
            // connection, so the reads and writes queued below are not held behind them.
            TxQueueManager.queue.clear();
            TxQueueManager.busy = false;
            TxQueueManager.INSTANCE.setOnReadCallback(manager.scanTimeoutTask);
            TxQueueManager.INSTANCE.setOnWriteCallback(manager.connectionTask);
            TxQueueManager.INSTANCE.setOnNotifyCallback(manager.gattWriteTask);
            TxQueueManager.connected = true;
            manager.connectPending = true;

            // When the Aina service is present, a software version read and then a one-byte config
            // write are queued. stopRequested is set so that onCharacteristicRead treats the next
            // Aina read as that version read.
            BluetoothGattService mBluetoothGattService = gatt.getService(AinaVoiceResponder.getInstance().getServiceUUID());
            Logger.info("BLEManager", "onServicesDiscovered, is Aina device : " + (mBluetoothGattService != null));
            if (mBluetoothGattService != null) {
                manager.stopRequested = true;
                BluetoothGattCharacteristic c = mBluetoothGattService.getCharacteristic(AinaVoiceResponder.getInstance().getSwVersionUUID());
                if (c != null) {
                    // Returning here also skips the config write and the handler search below, so
                    // the connection is not announced.
                    if (!PermissionUtil.INSTANCE.hasBluetoothConnectPermission(manager.context)) {
                        Logger.error("BLEManager", "bluetooth permission required");
                        return;
                    }
                    TxQueueManager.queueReadCharacteristic(c);
                }
                // change the Aina configuration
                if (!PermissionUtil.INSTANCE.hasBluetoothConnectPermission(manager.context)) {
                    Logger.error("BLEManager", "bluetooth permission required");
                } else if (gatt.getService(AinaVoiceResponder.getInstance().getServiceUUID()) == null) {
                    Logger.error("BLEManager", "changeConfigAina : BluetoothGatt service UUID is null");
                } else {
                    BluetoothGattCharacteristic configCharacteristic = gatt.getService(AinaVoiceResponder.getInstance().getServiceUUID()).getCharacteristic(AinaVoiceResponder.getInstance().getConfigCharUUID());
                    if (configCharacteristic != null) {
                        TxQueueManager.queueWriteCharacteristic(configCharacteristic, new byte[]{49});
                    }
                }
            }

            // look for a notifiable characteristic of a compatible device, else of an uncertified accessory
            iterateServices:
            {
                // Two passes over all characteristics. The first takes the first notifiable one
                // whose UUID CompatibilityDevice recognises. Only if none matches does the second
                // take the first notifiable one of any kind and treat the device as an uncertified
                // accessory. Breaking out of the labelled block ends both passes.
                if (manager.bleDevice == null) {
                    Logger.debug("BLEManager", "iterateGattServices : mConnectedBluetoothDevice is null");
                } else {
                    List<BluetoothGattService> services = gatt.getServices();
                    if (services != null && !services.isEmpty()) {
                        for (BluetoothGattService service : services) {
                            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                                if (characteristic == null) {
                                    Logger.error("isCharacteristicNotifiable", "characteristic is null");
                                    continue;
                                }
                                // PROPERTY_NOTIFY is one bit among the property flags, so the AND
                                // tests just that bit.
                                if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                                    BleDeviceHandler compatible = CompatibilityDevice.isCompatible(characteristic.getUuid());
                                    if (compatible != null) {
                                        Logger.debug("BLEManager", " characteristic = " + characteristic.getUuid());
                                        manager.enableNotification(gatt, characteristic);
                                        // The device is rewrapped with the compatible handler only
                                        // when it has none yet, so a handler already set is kept.
                                        if (manager.bleDevice != null && manager.bleDevice.getHandler() == null) {
                                            manager.bleDevice = new BleDevice(manager.bleDevice.getDevice(), compatible);
                                            if (manager.bleDevice.getDevice() != null) {
                                                BleManager.lastDeviceAddress = manager.bleDevice.getDevice().getAddress();
                                            }
                                        }
                                        manager.characteristic = characteristic;
                                        manager.connectionState = BluetoothProfile.STATE_CONNECTED;
                                        manager.notifyConnectionStatus(BluetoothProfile.STATE_CONNECTED);
                                        manager.onBleConnectionSuccess(manager.bleDevice.getDevice());
                                        // Kept for registering button actions after the block; the
                                        // uncertified path registers its actions inline, so
                                        // handler stays null there.
                                        handler = compatible;
                                        break iterateServices;
                                    }
                                }
                            }
                        }
                        for (BluetoothGattService service : services) {
                            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                                if (characteristic == null) {
                                    Logger.error("isCharacteristicNotifiable", "characteristic is null");
                                    continue;
                                }
                                if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0 && manager.bleDevice.getDevice() != null) {
                                    Logger.info("BLEManager", " iterateGattServices = device is uncertified");
                                    BleDeviceHandler uncertifiedHandler = new UnCertifiedAccessory(manager.bleDevice.getDevice());
                                    manager.bleDevice = new BleDevice(manager.bleDevice.getDevice(), uncertifiedHandler);
                                    // The handler gets a new HashSet built from the manager's
                                    // actions, so changes it makes to the set do not reach the
                                    // manager's set.
                                    uncertifiedHandler.registerButtonActions(new HashSet<>(manager.buttonActions));
                                    Logger.info("BLEManager", "register button events callback for uncertified accessory");
                                    manager.enableNotification(gatt, characteristic);
                                    manager.notifyConnectionStatus(BluetoothProfile.STATE_CONNECTED);
                                    manager.onBleConnectionSuccess(manager.bleDevice.getDevice());
                                    break iterateServices;
                                }
                            }
                        }
                    } else {
                        // With a null or empty service list no handler is chosen and the
                        // connection is not announced.
                        Logger.error("BLEManager", "iterateGattServices : service discovery has not yet been performed");
                    }
                }
            }
            if (handler != null) {
                handler.registerButtonActions(new HashSet<>(manager.buttonActions));
                Logger.info("BLEManager", "register for button events");
            }
        }
    }

    /**
     * Without connect permission it returns before processNext, so the queue is not advanced.
     * Otherwise every read completion advances the queue and then handles reads on Aina devices.
     * While stopRequested is set, the value is taken as the version read and its length chooses
     * the next read from the battery service. Once it is clear, the value's first byte is stored
     * and reported as the battery level, and a notification subscription is queued.
     */
    @Override
    public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // check bluetooth permission
        if (!PermissionUtil.INSTANCE.hasBluetoothConnectPermission(manager.context)) {
            Logger.error("BLEManager", "bluetooth permission required");
            return;
        }

        Logger.debug("TxQueueManager", "handleTransmissionCompleted");
        // Called before the status is checked, so the next queued operation starts even after a
        // failed read.
        TxQueueManager.processNext();

        if (status == BluetoothGatt.GATT_SUCCESS) {
            Logger.info("BLEManager", "onCharacteristicRead - characteristic read operation is SUCCEEDED ");
            BluetoothGattService ainaService = gatt.getService(AinaVoiceResponder.getInstance().getServiceUUID());
            Logger.error("BLEManager", "onCharacteristicRead, is Aina device : " + (ainaService != null));
            if (ainaService != null) {
                byte[] value = characteristic.getValue();
                Logger.debug("BLEManager", "handleAinaCharacteristicReadReceived : mIsRegisterToBatteryService = " + manager.stopRequested);
                if (manager.stopRequested) {
                    manager.stopRequested = false;
                    BluetoothGattService batteryService;
                    UUID characteristicUuid;
                    // Example: a 6-byte value leads to a read of the battery level UUID. Any other
                    // length, such as 4, reads the software version UUID from the battery service.
                    // Because stopRequested is already false, that next read takes the battery
                    // branch.
                    if (value.length == 6) {
                        Logger.debug("BLEManager", "handleAinaCharacteristicReadReceived - length of characteristic is equal to 6 ");
                        batteryService = manager.gatt.getService(AinaVoiceResponder.getInstance().getBatteryServiceUUID());
                        characteristicUuid = AinaVoiceResponder.getInstance().getBatteryLevelUuid();
                    } else {
                        Logger.debug("BLEManager", "handleAinaCharacteristicReadReceived - length of is not equal to 6 ");
                        batteryService = manager.gatt.getService(AinaVoiceResponder.getInstance().getBatteryServiceUUID());
                        characteristicUuid = AinaVoiceResponder.getInstance().getSwVersionUUID();
                    }
                    TxQueueManager.queueReadCharacteristic(batteryService.getCharacteristic(characteristicUuid));
                } else {
                    // value[0] is a signed byte widened to int, so byte values of 0x80 and above
                    // become negative levels.
                    manager.lastBatteryLevel = value[0];
                    manager.notifyBatteryLevel(manager.lastBatteryLevel);
                    Logger.debug("BLEManager", "handleAinaCharacteristicReadReceived - batteryLevel = " + manager.lastBatteryLevel);
                    // The battery subscription is queued after the first level is read, and later
                    // levels then arrive through onCharacteristicChanged.
                    TxQueueManager.queueSetNotification(manager.gatt.getService(AinaVoiceResponder.getInstance().getBatteryServiceUUID())
                            .getCharacteristic(AinaVoiceResponder.getInstance().getBatteryLevelUuid()),
                            AinaVoiceResponder.getInstance().getClientCharConfig());
                }
            }
        }
    }

    /**
     * A write completion only advances the queue; failures are not logged or retried here.
     */
    @Override
    public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

        Logger.debug("TxQueueManager", "handleTransmissionCompleted");
        TxQueueManager.processNext();

        if (status == BluetoothGatt.GATT_SUCCESS) {
            Logger.info("BLEManager", "onCharacteristicWrite - characteristic write operation is SUCCEEDED ");
        }
    }

    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

        // check permissions
        if (!PermissionUtil.INSTANCE.hasBluetoothConnectPermission(manager.context)) {
            Logger.error("BLEManager", "bluetooth permission required");
            return;
        }

        // Battery level changes are handled here and return early, so they never reach the device
        // handler. Every other characteristic is passed to the connected device's handler.
        if (characteristic.getUuid().equals(AinaVoiceResponder.getInstance().getBatteryLevelUuid())) {
            byte[] value = characteristic.getValue();
            manager.lastBatteryLevel = (int) value[0];
            Logger.debug("BLEManager", "onCharacteristicChanged : Device Name  " + gatt.getDevice().getName() + " , battery level = " + manager.lastBatteryLevel);
            manager.notifyBatteryLevel(manager.lastBatteryLevel);
            return;
        }
        // The first byte is read as an unsigned 8-bit value only for the log line below.
        int value = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        UUID characteristicId = characteristic.getUuid();
        Logger.debug("BLEManager", "onCharacteristicChanged : Device Name  " + gatt.getDevice().getName() + " ,characteristic  " + characteristicId + " Value " + value);
        if (manager.bleDevice != null && manager.bleDevice.getHandler() != null) {
            manager.bleDevice.getHandler().onCharacteristicUpdated(characteristic);
        } else
            Logger.error("BLEManager", "onCharacteristicChanged : no connected device");
    }

    /**
     * A descriptor write completion advances the queue the same way reads and writes do, and a
     * failed status is not logged.
     */
    @Override
    public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

        Logger.debug("TxQueueManager", "handleTransmissionCompleted");
        TxQueueManager.processNext();
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Logger.info("BLEManager", "onDescriptorWrite - subscription to specific characteristic is SUCCEEDED ");
        }
    }
}
