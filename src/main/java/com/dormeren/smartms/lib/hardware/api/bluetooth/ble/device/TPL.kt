/*
 * Handles a BLE accessory whose button state arrives as bits of a single byte. Each update of the
 * button characteristic is compared with the previous byte. The changed low bit gives the button,
 * the sign of the change gives press or release, and the top bit marks a long press. Key and
 * action are routed to per-button handlers, which notify every registered callback, but only if
 * callbacks exist and the first one allows handling. In the other direction, a one-byte state goes
 * to the config characteristic and a channel name to the channel characteristic through
 * BleManager.
 */
package com.dormeren.smartms.lib.hardware.api.bluetooth.ble.device

import android.bluetooth.BluetoothGattCharacteristic

import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.contract.BleDeviceHandler
import com.dormeren.smartms.lib.hardware.logger.Logger

import java.util.UUID

import kotlin.math.abs

import bluetooth.BleManager

object TPL : BleDeviceHandler() {

    private const val CLASS_NAME = "TPL"
    private const val ACCESSORIES_NAME = "TPL"

    private val SERVICE_UUID: UUID = UUID.fromString("1C7CFFE3-EB94-46F3-B8F2-95C692EB56C2")
    private val BUTTONS_UUID: UUID = UUID.fromString("1C7C0001-EB94-46F3-B8F2-95C692EB56C2")
    private val CONFIG_STATE_UUID: UUID = UUID.fromString("1C7C0002-EB94-46F3-B8F2-95C692EB56C2")
    private val SWITCH_CHANNEL_UUID: UUID = UUID.fromString("1C7C0003-EB94-46F3-B8F2-95C692EB56C2")

    /**
     * Each key is one of the lower seven bits, leaving 0x80 free for the long-press flag.
     */
    private const val PTT_KEY = 0x01
    private const val PTTS_KEY = 0x02
    private const val NEXT_KEY = 0x04
    private const val PREVIOUS_KEY = 0x08
    private const val SOS_KEY = 0x10
    private const val MBF_KEY = 0x20
    private const val HEARTBEAT_MBF_KEY = 0x40


    /**
     * Action labels passed to the per-button handlers; an empty string means no direction was
     * found.
     */
    private const val ACTION_DOWN = "ACTION_DOWN"
    private const val ACTION_UP = "ACTION_UP"
    private const val ACTION_LONG_PRESS = "ACTION_LONG_PRESS"




    override fun getAccessoriesName(): String = ACCESSORIES_NAME
    override fun getServiceUUID(): UUID = SERVICE_UUID
    override fun getCharacteristicsUUID(): UUID = BUTTONS_UUID
    /**
     * writeCharacteristic sends to this characteristic, not to BUTTONS_UUID.
     */
    val configStateUUID: UUID
        get() = CONFIG_STATE_UUID

    /**
     * Raw byte of the last handled update, long-press bit included. It starts at 0 (no button
     * down).
     */
    private var mLastCharacteristicValue = 0x0

    override fun onCharacteristicUpdated(characteristic: BluetoothGattCharacteristic) {
        // Reads one unsigned byte at offset 0, so intValue is in 0..255.
        val intValue: Int =
            characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0)
        // the highest bit flags a long press
        val longPressDetected: Boolean = intValue > 0x80

        if (intValue != mLastCharacteristicValue) {
            // Skips an update that only clears the long-press bit. After 0x81, a value of 0x01
            // equals 0x81 % 0x80, so no event is raised and the stored value stays 0x81.
            if (intValue != mLastCharacteristicValue % 0x80) {
                // remove highest bit from both values
                val mod =
                    (intValue % 0x80) - (mLastCharacteristicValue % 0x80)
                // mod is the difference of the lower seven bits, so when one bit changes it equals
                // that key. Going from 0x00 to 0x01 gives +1, a press of key 0x01; going from 0x03
                // to 0x01 gives -2, a release of key 0x02. From 0x81, a value of 0x00 gives -1,
                // the release after a long press.
                var action = ""
                if (mod > 0) {
                    action = ACTION_DOWN
                } else if (mod < 0) {
                    action = ACTION_UP
                }
                var buttonKey = abs(mod)
                // Going from 0x01 to 0x81 gives mod 0, so the previous raw value becomes the key
                // with ACTION_LONG_PRESS. None of the handlers act on that label, so it is only
                // logged.
                if (longPressDetected) {
                    action = ACTION_LONG_PRESS
                    buttonKey = mLastCharacteristicValue
                }
                Logger.debug(
                    CLASS_NAME,
                    "onCharacteristicUpdated : TPL new ButtonEvent: action :$action , buttonKey = $buttonKey"
                )
                handleButtonEvent(buttonKey, action)
                // Stored even when handleButtonEvent returned early, so the next update is
                // compared with this one.
                mLastCharacteristicValue = intValue
            }
        }
    }

    private fun handleButtonEvent(
        key: Int,
        action: String
    ) {
        Logger.debug(
            CLASS_NAME,
            "handleButtonEvent : action =  $action , key = $key"
        )
        // A null or empty callback list means the event is logged and dropped.
        if(mBleEventCallBacks.isNullOrEmpty()){
            Logger.debug(
                CLASS_NAME,
                "handleButtonEvent : mBleEventCallBacks is empty "
            )
            return
        }
        if(!shouldHandleActions()) {
            Logger.debug(
                CLASS_NAME,
                "handleButtonEvent : application is muted "
            )
            return
        } else{
            // Only exact single-bit masks match. A key of 0, or a sum from several bits changing
            // at once, reaches the else branch unless it equals a mask.
            when (key) {
                PTT_KEY -> handlePTT1ButtonEvent(action)
                PTTS_KEY -> handlePTT2ButtonEvent(action)
                NEXT_KEY -> handleNextButtonEvent(action)
                PREVIOUS_KEY -> handlePreviousButtonEvent(action)
                SOS_KEY -> handleSOSButtonEvent(action)
                MBF_KEY -> handleMBFButtonEvent(action)
                HEARTBEAT_MBF_KEY -> handleHeartBeatMBFButtonEvent(action)
                else -> {
                    Logger.debug(
                        CLASS_NAME,
                        "Unsupported Key : action =  $action , key = $key"
                    )
                }
            }
        }
    }

    private fun handlePTT1ButtonEvent(action: String) {
        if (ACTION_DOWN == action) {
            notifyPressPTT1()
        } else if (ACTION_UP == action) {
            notifyReleasePTT1()
        }
    }

    private fun handlePTT2ButtonEvent(action: String) {
        if (ACTION_DOWN == action) {
            notifyPressPTT2()
        } else if (ACTION_UP == action) {
            notifyReleasePTT2()
        }
    }

    /**
     * Next, Previous, MBF and heartbeat MBF react only to ACTION_DOWN; their releases are ignored.
     */
    private fun handleNextButtonEvent(action: String) {
        if (ACTION_DOWN == action) {
            notifySwitchNext()
        }
    }

    private fun handlePreviousButtonEvent(action: String) {
        if (ACTION_DOWN == action) {
            notifySwitchPrevious()
        }
    }

    private fun handleSOSButtonEvent(action: String) {
        if (ACTION_DOWN == action) {
            notifyPressSOS()
        } else if (ACTION_UP == action) {
            notifyReleaseSOS()
        }
    }

    private fun handleMBFButtonEvent(action: String) {
        if (ACTION_DOWN == action) {
            notifyPressMBF()
        }
    }

    /**
     * The 0x40 heartbeat key is reported to callbacks as a long click of MBF, independent of the
     * 0x80 long-press flag.
     */
    private fun handleHeartBeatMBFButtonEvent(action: String) {
        if (ACTION_DOWN == action) {
            notifyLongClickMBF()
        }
    }

    private fun notifyPressPTT1() {
        // The elvis return exits on a null list; otherwise callbacks are called in list order.
        for (bleEventCallBack in mBleEventCallBacks ?: return) {
            bleEventCallBack.onPressPTT1()
        }
    }

    private fun notifyReleasePTT1() {
        for (bleEventCallBack in mBleEventCallBacks ?: return) {
            bleEventCallBack.onReleasePTT1()
        }
    }

    private fun notifyPressPTT2() {
        for (bleEventCallBack in mBleEventCallBacks ?: return) {
            bleEventCallBack.onPressPTT2()
        }
    }

    private fun notifyReleasePTT2() {
        for (bleEventCallBack in mBleEventCallBacks ?: return) {
            bleEventCallBack.onReleasePTT2()
        }
    }

    private fun notifyPressSOS() {
        for (bleEventCallBack in mBleEventCallBacks ?: return) {
            bleEventCallBack.onPressSOS()
        }
    }

    private fun notifyReleaseSOS() {
        for (bleEventCallBack in mBleEventCallBacks ?: return) {
            bleEventCallBack.onReleaseSOS()
        }
    }

    private fun notifySwitchNext() {
        for (bleEventCallBack in mBleEventCallBacks ?: return) {
            bleEventCallBack.onSwitchNext()
        }
    }

    private fun notifySwitchPrevious() {
        for (bleEventCallBack in mBleEventCallBacks ?: return) {
            bleEventCallBack.onSwitchPrevious()
        }
    }

    private fun notifyPressMBF() {
        for (bleEventCallBack in mBleEventCallBacks ?: return) {
            bleEventCallBack.onPressMBF()
        }
    }

    private fun notifyLongClickMBF() {
        for (bleEventCallBack in mBleEventCallBacks ?: return) {
            bleEventCallBack.onLongClickMBF()
        }
    }

    // only the first registered callback decides
    private fun shouldHandleActions(): Boolean {
        // Returns on the first pass of the loop. A null or empty list gives false, which
        // handleButtonEvent treats as muted.
        for (bleEventCallBack in mBleEventCallBacks ?: return false) {
            return bleEventCallBack.shouldHandleActions()
        }
        return false
    }

    override fun writeCharacteristic(characteristicValue: Int) {
        // Negative values are dropped. toByte keeps only the low 8 bits, so 257 is sent as 0x01.
        if (characteristicValue < 0)
            return;
        Logger.debug(
            CLASS_NAME,
            "writeCharacteristic : characteristicValue = $characteristicValue"
        )
        BleManager.getInstance().writeCharacteristic(
            serviceUUID, configStateUUID,
            byteArrayOf(characteristicValue.toByte())
        )
    }

    /**
     * Sends the name as Kotlin's default UTF-8 bytes, with no length check here.
     */
    fun writeChannelName(channel: String) {
        Logger.debug(CLASS_NAME, "writeChannelName = $channel")
        BleManager.getInstance()
            .writeCharacteristic(SERVICE_UUID, SWITCH_CHANNEL_UUID, channel.toByteArray())
    }

    /**
     * Source-retained annotation whose companion groups named event codes; nothing in this object
     * references them.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class TPLEvents {
        companion object {
            const val DEVICE_NOT_READY = 0
            const val DEVICE_READY = 1
            const val PTT_CALL_IN_PROGRESS = 5
            const val PTT_CALL_RECEIVED = 7
            const val CHANNEL_FLOOR_GRANTED = 9
            const val FLOOR_GRANTED = 13
            const val CHANNEL_FLOOR_DENIED = 17
            const val FLOOR_DENIED = 21
            const val CHANNEL_FLOOR_TAKEN = 33
            const val FLOOR_TAKEN = 37
            const val DUPLEX_CALL_IN_PROGRESS = 45
            const val DUPLEX_CALL_RECEIVED = 47
            const val EMERGENCY_ALERT_LAUNCHED = 65
            const val EMERGENCY_ALERT_RECEIVED = 67
            const val EMERGENCY_CALL_IN_PROGRESS = 69
            const val EMERGENCY_CALL_RECEIVED = 71
            const val FLOOR_GRANTED_EMERGENCY = 77
            const val FLOOR_DENIED_EMERGENCY = 85
            const val FLOOR_TAKEN_EMERGENCY = 101
        }
    }

}
