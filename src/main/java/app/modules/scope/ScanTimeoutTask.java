package app.modules.scope;

import android.bluetooth.BluetoothGattCharacteristic;

import com.dormeren.smartms.lib.hardware.logger.Logger;

import app.util.PermissionUtil;
import bluetooth.BleManager;
import kotlin.jvm.functions.Function1;

/**
 * Task chosen by kind. Kind 4 is the GATT read step of the BLE transmit queue (TxQueueManager's
 * onReadCallback), beside CharacteristicWriter (write) and GattSubscriptionHandler (notify): it
 * starts the read of a characteristic; the value arrives in GattCallback.onCharacteristicRead.
 */
public final class ScanTimeoutTask implements Function1 {
    public final Object target;
    public final int kind;

    public ScanTimeoutTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object arg) {
        BleManager manager = (BleManager) target;
        BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) arg;
        if (PermissionUtil.INSTANCE.hasBluetoothConnectPermission(manager.context) && manager.gatt != null
                && manager.bleDevice != null && characteristic != null) {
            boolean readCharacteristic = manager.gatt.readCharacteristic(characteristic);
            Logger.debug("BLEManager", "action read : readCharacteristic with characteristic uuid =  " + characteristic.getUuid());
            Logger.info("BLEManager", "action read : readCharacteristic result = " + readCharacteristic);
        }
        return null;
    }
}
