/*
 * Queues BLE GATT requests so they run one at a time. Read, notification-subscribe and write
 * requests go into a FIFO queue and are handed in order to the callbacks the owner installs. A
 * request is sent at once only when nothing is in flight and queueEnabled is true. Otherwise it
 * waits until onTransmissionCompleted pulls the next item. The transmitting flag is the state
 * shared by enqueue and sendNextItem, and it only turns false when sendNextItem finds the queue
 * empty.
 */
package com.dormeren.smartms.lib.hardware.internal.bluetooth.ble

import android.bluetooth.BluetoothGattCharacteristic
import com.dormeren.smartms.lib.hardware.logger.Logger
import java.util.LinkedList
import java.util.Queue
import java.util.UUID

object TxQueueManager {

    /**
     * This flag is true from the moment an item is sent until sendNextItem next finds the queue
     * empty, and while it is true, enqueue only appends.
     */
    private var transmitting = false
    private val txQueue: Queue<TxQueueItem> = LinkedList()
    /**
     * These are the send targets for each item type; if one is null, an item of that type is still
     * taken off the queue but no call is made.
     */
    var onWriteCharacteristic: ((characteristic: BluetoothGattCharacteristic?, dataToWrite: ByteArray?) -> Unit)?= null
    var onSubscribeCharacteristic : ((characteristic: BluetoothGattCharacteristic?, enableNotification : Boolean, uuid: UUID?) -> Unit)?= null
    var onReadCharacteristic : ((characteristic: BluetoothGattCharacteristic?) -> Unit)?= null
    /**
     * While this is false, items only pile up; setting it to true does not send them by itself,
     * only the next enqueue or onTransmissionCompleted does.
     */
    var queueEnabled: Boolean = false
    private fun enqueue(item: TxQueueItem) {
        txQueue.add(item)
        if (!transmitting && queueEnabled) {
            sendNextItem()
        }
    }

    /**
     * Must be called once the previous operation has finished, or the queue stalls with
     * transmitting still true; with an empty queue it only clears transmitting.
     */
    fun onTransmissionCompleted() {
        Logger.debug("TxQueueManager","handleTransmissionCompleted")
        sendNextItem()
    }

    private fun sendNextItem() {
        if (txQueue.isEmpty()) {
            transmitting = false
            return
        }
        transmitting = true

        // The item is removed before its callback runs, so a callback that enqueues sees
        // transmitting as true and only appends.
        val nextItem = txQueue.remove()
        // A null type goes to the else branch, which drops the item and leaves transmitting true
        // until the next onTransmissionCompleted.
        when(nextItem.type){
            /**
             * Transmit current data
             */
            TxQueueItemType.WriteCharacteristic -> {
                onWriteCharacteristic?.invoke(nextItem.characteristic,nextItem.data)
            }
            TxQueueItemType.SubscribeCharacteristic -> {
                onSubscribeCharacteristic?.invoke(nextItem.characteristic,nextItem.enableNotification,nextItem.uuid)
            }
            TxQueueItemType.ReadCharacteristic -> {
                onReadCharacteristic?.invoke(nextItem.characteristic)

            }
            else->{
                // do nothing
            }
        }
    }

    fun queueReadCharacteristic(characteristic: BluetoothGattCharacteristic?){
        Logger.debug("TxQueueManager", "queueRequestCharacteristicValue : characteristic = ${characteristic?.uuid}")
        enqueue(TxQueueItem().apply {
            this.characteristic = characteristic
            type = TxQueueItemType.ReadCharacteristic
        })
    }

    fun queueSetNotificationForCharacteristic(characteristic: BluetoothGattCharacteristic?,
                                              enableNotification: Boolean,
                                              uuid: UUID?){
        Logger.debug("TxQueueManager", "queueSetNotificationForCharacteristic : characteristic = ${characteristic?.uuid} - uuid = $uuid")
        enqueue(TxQueueItem().apply {
            this.characteristic = characteristic
            this.enableNotification = enableNotification
            this.uuid = uuid
            type = TxQueueItemType.SubscribeCharacteristic
        })
    }

    fun queueWriteCharacteristic(characteristic: BluetoothGattCharacteristic?, dataToWrite: ByteArray){
        Logger.debug("TxQueueManager", "queueWriteDataToCharacteristic : characteristic = ${characteristic?.uuid} - dataToWrite = ${String(dataToWrite)}")

        enqueue(TxQueueItem().apply {
            this.characteristic = characteristic
            this.data = dataToWrite
            type = TxQueueItemType.WriteCharacteristic
        })
    }

    /**
     * This is a mutable holder, and each queue method sets only the fields its type uses, so the
     * rest keep their defaults.
     */
    class TxQueueItem {
        var characteristic: BluetoothGattCharacteristic? = null
        var data: ByteArray? = null
        var enableNotification : Boolean = false
        var uuid : UUID? = null
        var type : TxQueueItemType? = null
    }

    enum class TxQueueItemType {
        SubscribeCharacteristic,
        ReadCharacteristic,
        WriteCharacteristic
    }

}
