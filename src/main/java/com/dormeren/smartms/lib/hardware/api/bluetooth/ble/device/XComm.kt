/*
 * Turns one-byte notifications from the buttons characteristic into press, release and long-press
 * events and sends them to every registered callback; it also writes one-byte values to a separate
 * config characteristic. onCharacteristicUpdated compares each new byte with
 * mLastCharacteristicValue to work out a key number and an action, then passes them to
 * handleButtonEvent. handleButtonEvent checks the first callback's mute answer and calls the
 * matching notify method. It then stores the key and action in previousKey and previousAction, so
 * the MBF key can tell a short press from a long one.
 */
package com.dormeren.smartms.lib.hardware.api.bluetooth.ble.device

import android.bluetooth.BluetoothGattCharacteristic

import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.contract.BleDeviceHandler
import com.dormeren.smartms.lib.hardware.logger.Logger

import bluetooth.BleManager

import java.util.UUID

object XComm : BleDeviceHandler() {
    override fun getAccessoriesName(): String = ""
    override fun getServiceUUID(): UUID = SERVICE_UUID
    override fun getCharacteristicsUUID(): UUID = BUTTONS_UUID

    /**
     * Key and action of the last event handled while not muted, -1 and null before the first one.
     * Only the MBF release branch reads them.
     */
    private var previousKey: Int = -1
    private var previousAction: String? = null

    private const val CLASS_NAME = "XComm"

    @Retention(AnnotationRetention.SOURCE)
    annotation class XCOMMBLEData {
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


    //BUTTONS Actions Constants
    private const val ACTION_DOWN = "ACTION_DOWN"
    private const val ACTION_UP = "ACTION_UP"
    private const val ACTION_LONG_PRESS = "ACTION_LONG_PRESS"

    //BUTTONS KEYS Constants
    private const val PTT_KEY = 1
    private const val SOS_KEY = 2
    private const val STOP_SOS_KEY = 3
    private const val PTTS_KEY = 4
    private const val MBF_KEY = 5


    /**
     * The last raw byte, long-press values included. Each new byte is compared with it, and 0
     * means no key is held.
     */
    private var mLastCharacteristicValue: Int = 0

    /**
     * Only the first callback's answer counts, because the return inside forEach leaves after one
     * element. A null or empty list yields false.
     */
    private fun shouldHandleActions(): Boolean {
        mBleEventCallBacks?.let {
            it.forEach { callback -> return callback.shouldHandleActions() }
        }
        return false
    }

    private fun handleButtonEvent(key: Int, action: String?) {
        Logger.debug(CLASS_NAME, "handleButtonEvent : action =  $action , key = $key")
        if (mBleEventCallBacks != null) {
            when {
                // A muted event returns before previousKey and previousAction are updated, so it
                // leaves the MBF history as it was.
                shouldHandleActions().not() -> {
                    Logger.debug(CLASS_NAME, "handleButtonEvent : application is muted ")
                    return
                }
                key == PTT_KEY -> when {
                    ACTION_DOWN == action -> notifyPressPTT1()
                    ACTION_UP == action -> notifyReleasePTT1()
                }
                key == PTTS_KEY -> when {
                    ACTION_DOWN == action -> notifyPressPTT2()
                    ACTION_UP == action -> notifyReleasePTT2()
                }
                key == SOS_KEY -> when {
                    ACTION_UP == action -> notifyReleaseSOS()
                    ACTION_DOWN == action -> notifyPressSOS()
                }
                key == STOP_SOS_KEY -> when {
                    ACTION_UP == action -> notifyReleaseStopSOS()
                    ACTION_DOWN == action -> notifyPressStopSOS()
                }
                key == MBF_KEY -> when (action) {
                    // MBF does nothing on press. Its short press fires on release only if the
                    // event just before was MBF ACTION_DOWN, so a release after ACTION_LONG_PRESS
                    // fires nothing.
                    ACTION_DOWN -> {
                    }
                    ACTION_LONG_PRESS -> notifyLongClickMBF()
                    ACTION_UP -> if (previousKey == MBF_KEY && ACTION_DOWN == previousAction) {
                        notifyPressMBF()
                    }
                }
                else -> Logger.debug(CLASS_NAME, "Unsupported Key : action =  $action , key = $key")
            }

            // Stored for any key and action, unsupported ones and the empty action included, so
            // any of them in between also breaks an MBF down-up pair.
            previousAction = action
            previousKey = key
        } else {
            Logger.debug(CLASS_NAME, "handleButtonEvent : mBleEventCallBacks is empty ")
        }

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

    private fun notifyPressStopSOS() {
        mBleEventCallBacks?.let {
            it.forEach { callback -> callback.onPressStopSOS() }
        }
    }

    private fun notifyReleaseStopSOS() {
        mBleEventCallBacks?.let {
            it.forEach { callback -> callback.onReleaseStopSOS() }
        }
    }

    private fun notifyPressMBF() {
        mBleEventCallBacks?.let {
            it.forEach { callback -> callback.onPressMBF() }
        }
    }

    private fun notifyLongClickMBF() {
        mBleEventCallBacks?.let {
            it.forEach { callback -> callback.onLongClickMBF() }
        }
    }

    /**
     * Negative values are skipped. Others keep only their low 8 bits, so 300 is written as 44.
     */
    override fun writeCharacteristic(characteristicValue: Int) {
        if (characteristicValue >= 0) {
            Logger.debug(CLASS_NAME, "writeCharacteristic : characteristicValue = $characteristicValue")
            BleManager.getInstance().writeCharacteristic(SERVICE_UUID!!, CONFIG_STATE_UUID!!, byteArrayOf(characteristicValue.toByte()))
        }
    }

    override fun onCharacteristicUpdated(characteristic: BluetoothGattCharacteristic) {
        val characteristicValue: Int? = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0)
        // values above 0x80 mark a long press of the previously pressed key
        val isLongPress = characteristicValue!! > 0x80
        // Skips a repeated byte, and a byte equal to the old one minus 0x80. Example: from 0, byte
        // 5 gives ACTION_DOWN on key 5. Then 0x85 gives difference 0, which is replaced by
        // ACTION_LONG_PRESS on key 5. Then 0 gives 0 minus 5, so ACTION_UP on key 5.
        if (characteristicValue != mLastCharacteristicValue && characteristicValue != mLastCharacteristicValue % 0x80) {
            val difference = characteristicValue % 0x80 - mLastCharacteristicValue % 0x80
            var concatenation = when {
                difference > 0 -> ACTION_DOWN
                difference < 0 -> ACTION_UP
                else -> ""
            }
            // The key is the size of the change in the low seven bits, so a move from 1 to 3
            // reports ACTION_DOWN on key 2.
            var buttonKey = Math.abs(difference)
            if (isLongPress) {
                // A long press takes the previous raw byte as its key.
                buttonKey = mLastCharacteristicValue
                concatenation = ACTION_LONG_PRESS
            }
            Logger.debug(CLASS_NAME, "onCharacteristicUpdated : XCOMM new ButtonEvent: action :$concatenation , buttonKey = $buttonKey")

            handleButtonEvent(buttonKey, concatenation)

            mLastCharacteristicValue = characteristicValue
            // After any SOS event the baseline goes back to 0, so the next byte is measured as if
            // no key were held.
            if (buttonKey == SOS_KEY) {
                mLastCharacteristicValue = 0
            }
        }
    }

    private val SERVICE_UUID: UUID = UUID.fromString("492a34ac-54a0-4d75-9c7b-160ac9791d11")
    private val BUTTONS_UUID: UUID = UUID.fromString("492abeef-54a0-4d75-9c7b-160ac9791d11")
    private val CONFIG_STATE_UUID: UUID = UUID.fromString("492adead-54a0-4d75-9c7b-160ac9791d11")
}
