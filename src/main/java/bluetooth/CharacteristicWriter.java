/*
 * Writes a byte array to a GATT characteristic over the BleManager's current connection, then logs
 * the call and its result. It is invoked as a two-argument function that takes the characteristic
 * and the value.
 */
package bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import com.dormeren.smartms.lib.hardware.logger.Logger;
import app.util.PermissionUtil;

import java.util.Arrays;

import kotlin.jvm.functions.Function2;

public final class CharacteristicWriter implements Function2 {
    public final BleManager manager;

    public CharacteristicWriter(BleManager manager) {
        this.manager = manager;
    }

    @Override
    public Object invoke(Object characteristic, Object values) {
        BluetoothGattCharacteristic target = (BluetoothGattCharacteristic) characteristic;
        byte[] value = (byte[])values;
        // The write is skipped, with nothing logged, if connect permission is missing, the manager
        // has no GATT connection or device, or the characteristic is null.
        if (PermissionUtil.INSTANCE.hasBluetoothConnectPermission(manager.context) && manager.gatt != null && manager.bleDevice != null
                && target != null) {
            target.setValue(value);
            // writeCharacteristic only reports whether the write was started, so the logged result
            // does not confirm delivery.
            boolean writeCharacteristic = manager.gatt.writeCharacteristic(target);
            Logger.debug("BLEManager",
                    "action write : writeCharacteristic with characteristic uuid =  " + target.getUuid()
                    + " - value = " + Arrays.toString(value));
            Logger.info("BLEManager", "action write : writeCharacteristic result = " + writeCharacteristic);
        }

        // Always returns null, so callers get no result back.
        return null;

    }
}
