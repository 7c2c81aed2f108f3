package bluetooth;

/**
 * The kind of GATT request a queued CharacteristicWrite carries (see TxQueueManager).
 */
public enum RequestType {
    WriteCharacteristic,
    SubscribeCharacteristic,
    ReadCharacteristic
}
