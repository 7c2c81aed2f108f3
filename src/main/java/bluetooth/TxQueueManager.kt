/*
 * Queues Bluetooth GATT requests so that only one read, write or notification setup is in progress
 * at a time. Each queue method wraps its request in a CharacteristicWrite and enqueues it.
 * processNext takes the oldest request and hands it to the matching callback, which makes the
 * actual GATT call. busy marks a request in flight, and whoever receives the GATT completion must
 * call processNext again to send the next request.
 */
package bluetooth

import android.bluetooth.BluetoothGattCharacteristic
import com.dormeren.smartms.lib.hardware.logger.Logger
import java.util.LinkedList
import java.util.UUID

object TxQueueManager {
    private const val TAG = "TxQueueManager"

    @JvmField
    val queue: LinkedList<CharacteristicWrite> = LinkedList()

    var onWriteCallback: ((BluetoothGattCharacteristic?, ByteArray?) -> Unit)? = null

    var onNotifyCallback: ((BluetoothGattCharacteristic?, Boolean, UUID?) -> Unit)? = null

    var onReadCallback: ((BluetoothGattCharacteristic?) -> Unit)? = null

    /**
     * busy stays true from dispatch until a processNext call finds the queue empty; while busy is
     * true or connected is false, enqueue only stores the request.
     */
    @JvmField
    var busy = false
    /**
     * Setting connected does not drain the queue; requests stored while disconnected wait for the
     * next processNext call.
     */
    @JvmField
    var connected = false

    @JvmStatic
    fun queueReadCharacteristic(characteristic: BluetoothGattCharacteristic?) {
        Logger.debug(TAG, "queueRequestCharacteristicValue : characteristic = ${characteristic?.uuid}")
        val characteristicWrite = CharacteristicWrite()
        characteristicWrite.characteristic = characteristic
        characteristicWrite.type = RequestType.ReadCharacteristic
        enqueue(characteristicWrite)
    }


    @JvmStatic
    fun queueSetNotification(characteristic: BluetoothGattCharacteristic?, uuid: UUID?) {
        Logger.debug(TAG, "queueSetNotificationForCharacteristic : characteristic = ${characteristic?.uuid} - uuid = $uuid")
        val characteristicWrite = CharacteristicWrite()
        characteristicWrite.characteristic = characteristic
        // withResponse also serves as the enable flag passed to onNotifyCallback, and it is always
        // true here, so this queue only turns notifications on.
        characteristicWrite.withResponse = true
        characteristicWrite.uuid = uuid
        characteristicWrite.type = RequestType.SubscribeCharacteristic
        enqueue(characteristicWrite)
    }


    @JvmStatic
    fun queueWriteCharacteristic(characteristic: BluetoothGattCharacteristic, dataToWrite: ByteArray) {
        Logger.debug(TAG, "queueWriteDataToCharacteristic : characteristic = ${characteristic.uuid} - dataToWrite = ${String(dataToWrite)}")
        val characteristicWrite = CharacteristicWrite()
        characteristicWrite.characteristic = characteristic
        characteristicWrite.value = dataToWrite
        characteristicWrite.type = RequestType.WriteCharacteristic
        enqueue(characteristicWrite)
    }


    fun enqueue(characteristicWrite: CharacteristicWrite) {
        queue.add(characteristicWrite)
        if (busy || !connected) {
            return
        }
        processNext()
    }

    @JvmStatic
    fun processNext() {
        if (queue.isEmpty()) {
            busy = false
            return
        }
        busy = true
        // remove takes from the head, so requests go out in the order they were enqueued. If the
        // matching callback is null, the request is dropped and busy stays true until processNext
        // runs again.
        val characteristicWrite = queue.remove()
        when (characteristicWrite.type) {
            RequestType.WriteCharacteristic -> {
                val dataToWrite = characteristicWrite.value
                val characteristic = characteristicWrite.characteristic
                onWriteCallback?.invoke(characteristic, dataToWrite)
            }
            RequestType.SubscribeCharacteristic -> {
                val enable = characteristicWrite.withResponse
                onNotifyCallback?.invoke(characteristicWrite.characteristic, enable, characteristicWrite.uuid)
            }
            RequestType.ReadCharacteristic -> {
                val characteristic = characteristicWrite.characteristic
                onReadCallback?.invoke(characteristic)
            }
            else -> {
            }
        }
    }
}
