package bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

/**
 * Holds the parameters of a single characteristic action.
 */
public final class CharacteristicWrite{

    /**
     * Parameters of one queued characteristic operation.
     */
    public UUID uuid;
    public RequestType type;
    public byte[]  value;
    public boolean withResponse;
    public BluetoothGattCharacteristic characteristic;

}
