/*
 * Decodes two-byte notifications from the buttons characteristic into press and release events for
 * every registered callback. The first byte picks PTT one, PTT two or SOS, and the second byte
 * gives the kind of press. No state is kept between updates, so each notification is handled on
 * its own. Writes go as one byte to a separate config characteristic.
 */
package com.dormeren.smartms.lib.hardware.api.bluetooth.ble.device

import android.bluetooth.BluetoothGattCharacteristic

import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.contract.BleDeviceHandler
import com.dormeren.smartms.lib.hardware.logger.Logger

import bluetooth.BleManager

import java.util.UUID

object XCommand : BleDeviceHandler() {

    override fun getAccessoriesName(): String = ACCESSORIES_NAME
    override fun getServiceUUID(): UUID = SERVICE_UUID
    override fun getCharacteristicsUUID(): UUID = BUTTONS_UUID

    private const val CLASS_NAME = "XCommand"
    private const val ACCESSORIES_NAME = CLASS_NAME

    @Retention(AnnotationRetention.SOURCE)
    annotation class XCOMANDBLEData {
        companion object {
            const val FLOOR_TAKEN_G1 = 17
            const val FLOOR_RELEASED_G1 = 16
            const val FLOOR_TAKEN_G2 = 33
            const val FLOOR_RELEASED_G2 = 32
            const val FLOOR_RELEASED_GX = 0
            const val FLOOR_TAKEN_GX = 1
            const val NETWORK_LOSS = 48
            const val NETWORK_BACK = 49
        }
    }

    /**
     * Press kinds, read from the second byte. Short, double and long press all lead to the same
     * press notification.
     */
    private const val SHORT_PRESS = 0x01
    private const val LONG_PRESS = 0x02
    private const val RELEASE = 0x08
    private const val DOUBLE_PRESS = 0x05
    /**
     * Button codes, read from the first byte. They share values with the press kinds but are
     * checked against the other byte.
     */
    private const val PTT_ONE_IDENTIFIER = 0x01
    private const val PTT_TWO_IDENTIFIER = 0x02
    private const val SOS_IDENTIFIER = 0x04

    /**
     * Only the first callback decides, because the return inside forEach leaves after one element.
     * A null or empty list yields false.
     */
    private fun shouldHandleActions(): Boolean {
        mBleEventCallBacks?.let {
            it.forEach { callback -> return callback.shouldHandleActions() }
        }
        return false
    }

    private fun notifyPressPTT1() {
        mBleEventCallBacks?.let {
            it.forEach { callback -> callback.onPressPTT1() }
        }
    }

    private fun notifyReleasePTT1() {
        mBleEventCallBacks?.let {
            it.forEach { callback -> callback.onReleasePTT1() }
        }
    }

    private fun notifyPressPTT2() {
        mBleEventCallBacks?.let {
            it.forEach { callback -> callback.onPressPTT2() }
        }
    }

    private fun notifyReleasePTT2() {
        mBleEventCallBacks?.let {
            it.forEach { callback -> callback.onReleasePTT2() }
        }
    }

    private fun notifyPressSOS() {
        mBleEventCallBacks?.let {
            it.forEach { callback -> callback.onPressSOS() }
        }
    }

    private fun notifyReleaseSOS() {
        mBleEventCallBacks?.let {
            it.forEach { callback -> callback.onReleaseSOS() }
        }
    }

    /**
     * Negative values are skipped. The rest keep only their low 8 bits and go to the config
     * characteristic, not the buttons one.
     */
    override fun writeCharacteristic(characteristicValue: Int) {
        if (characteristicValue >= 0) {
            Logger.debug(CLASS_NAME, "writeCharacteristic : characteristicValue = $characteristicValue")
            BleManager.getInstance().writeCharacteristic(SERVICE_UUID!!, CONFIG_STATE_UUID!!, byteArrayOf(characteristicValue.toByte()))
        }
    }

    override fun onCharacteristicUpdated(characteristic: BluetoothGattCharacteristic) {
        // With no callbacks nothing is read or sent on, only logged.
        if (mBleEventCallBacks != null && !mBleEventCallBacks.isEmpty()) {
            // getIntValue returns null when the offset lies past the end of the value, so a
            // one-byte notification leaves buttonIdentifier null and matches no branch. Despite
            // the names, this first byte holds the button code and the second holds the press
            // kind.
            val characteristicValue: Int? = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0)
            val buttonIdentifier: Int? = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 1)

            Logger.debug(CLASS_NAME, "onCharacteristicUpdated : characteristicValue =  $characteristicValue , buttonIdentifier: $buttonIdentifier       ")

            // When the first callback says actions should not be handled, the event is only logged
            // and dropped.
            if (shouldHandleActions()) {
                // Example: bytes 0x02, 0x08 skip this block and reach the PTT two block, which
                // calls notifyReleasePTT2. A press kind not listed, such as 0x03, is ignored.
                if (characteristicValue != null && characteristicValue == PTT_ONE_IDENTIFIER) {
                    when {
                        buttonIdentifier != null && buttonIdentifier == SHORT_PRESS -> notifyPressPTT1()
                        buttonIdentifier != null && buttonIdentifier == DOUBLE_PRESS -> notifyPressPTT1()
                        buttonIdentifier != null && buttonIdentifier == LONG_PRESS -> notifyPressPTT1()
                        buttonIdentifier != null && buttonIdentifier == RELEASE -> notifyReleasePTT1()
                    }
                }

                if (characteristicValue != null && characteristicValue == PTT_TWO_IDENTIFIER) {
                    when {
                        buttonIdentifier != null && buttonIdentifier == SHORT_PRESS -> notifyPressPTT2()
                        buttonIdentifier != null && buttonIdentifier == DOUBLE_PRESS -> notifyPressPTT2()
                        buttonIdentifier != null && buttonIdentifier == LONG_PRESS -> notifyPressPTT2()
                        buttonIdentifier != null && buttonIdentifier == RELEASE -> notifyReleasePTT2()
                    }
                }

                if (characteristicValue != null && characteristicValue == SOS_IDENTIFIER) {
                    when {
                        buttonIdentifier != null && buttonIdentifier == SHORT_PRESS -> notifyPressSOS()
                        buttonIdentifier != null && buttonIdentifier == DOUBLE_PRESS -> notifyPressSOS()
                        buttonIdentifier != null && buttonIdentifier == LONG_PRESS -> notifyPressSOS()
                        buttonIdentifier != null && buttonIdentifier == RELEASE -> notifyReleaseSOS()
                    }
                }
            } else {
                Logger.debug(CLASS_NAME, "onCharacteristicUpdated : application is mute ")
            }
        } else {
            Logger.debug(CLASS_NAME, "onCharacteristicUpdated : mBleEventCallBacks is empty ")
        }
    }

    private val SERVICE_UUID: UUID = UUID.fromString("935dffa4-b06f-454c-ae74-c35177730db8")
    private val BUTTONS_UUID: UUID = UUID.fromString("935dbeef-b06f-454c-ae74-c35177730db8")
    private val CONFIG_STATE_UUID: UUID = UUID.fromString("935ddead-b06f-454c-ae74-c35177730db8")
}
