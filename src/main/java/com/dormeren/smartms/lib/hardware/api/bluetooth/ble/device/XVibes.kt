package com.dormeren.smartms.lib.hardware.api.bluetooth.ble.device

import android.bluetooth.BluetoothGattCharacteristic
import androidx.annotation.IntDef
import bluetooth.BleManager
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.contract.BleDeviceHandler
import com.dormeren.smartms.lib.hardware.logger.Logger
import java.util.UUID

object XVibes : BleDeviceHandler() {


    /**
     * Restricts the annotated Int to 0 or 1; checked by lint at compile time only.
     */
    @IntDef(XVibesEvents.NO_SESSION, XVibesEvents.SESSION_ONGOING)
    @Retention(AnnotationRetention.SOURCE)
    annotation class XVibesEvents {
        companion object {
            const val NO_SESSION = 0
            const val SESSION_ONGOING = 1
        }
    }



    private const val CLASS_NAME = "XVibes"
    private const val ACCESSORIES_NAME = CLASS_NAME

    private val SERVICE_UUID: UUID = UUID.fromString("0000ffa4-0000-1000-8000-00805F9B34FB")
    private val BUTTONS_UUID: UUID = UUID.fromString("0000beef-0000-1000-8000-00805F9B34FB")
    private val CONFIG_STATE_UUID: UUID = UUID.fromString("0000B006-0000-1000-8000-00805F9B34FB")
    //README : add new characteristic UUID here as a constant

    private var lastButtonAction = 0


    /**
     * PRESS_EVERY_400MS has no branch below, so that action only updates lastButtonAction.
     */
    private const val RELEASE = 8
    private const val LONG_PRESS = 2
    private const val SHORT_PRESS = 1
    private const val DOUBLE_SHORT_PRESS = 5
    private const val PRESS_EVERY_400MS = 3

    /**
     * Button identifier sent in byte 0 of a notification, which here equals SHORT_PRESS (1), so
     * only notifications whose first byte is 1 are handled.
     */
    private const val MULTIFUNCTION_BUTTON = SHORT_PRESS


    /**
     * Notifies every registered callback in list order; does nothing if the list is null.
     */
    private fun notifyPressPTT() {
        mBleEventCallBacks?.forEach { it.onPressPTT()}
    }

    private fun notifyReleasePTT() {
        mBleEventCallBacks?.forEach { it.onReleasePTT()}
    }

    private fun notifyPressSOS() {
        mBleEventCallBacks?.forEach { it.onPressSOS()}
    }

    private fun notifyReleaseSOS() {
        mBleEventCallBacks?.forEach { it.onReleaseSOS()}
    }

    /**
     * Returns false when there are no callbacks.
     */
    private fun shouldHandleActions(): Boolean = mBleEventCallBacks?.firstOrNull()?.shouldHandleActions() ?: false


    /**
     * Return the UUID of the service. Each BLE device is using a specific uuid service.
     * Before to interact with your service and his characteristics you need to have the service reference and his uuid.
     */
    override fun getServiceUUID(): UUID = SERVICE_UUID

    /**
     * Return the UUID of the characteristic. Each characteristic have an uuid @BUTTONS_UUID
     * it is used to know the addressee of the callback
     */
    override fun getCharacteristicsUUID(): UUID? = BUTTONS_UUID


    /**
     * Return the Accessories name of this Device. you can use it to decide that this event is for you
     */
    override fun getAccessoriesName(): String? = ACCESSORIES_NAME


    /***
     * BLE gives you the change notification when a characteristic of a BLE service has changed
     * in this case you have a characteristic with two different int
     */
    override fun onCharacteristicUpdated(characteristic: BluetoothGattCharacteristic) {
        if (mBleEventCallBacks == null || mBleEventCallBacks!!.isEmpty()) {
            Logger.debug(CLASS_NAME, "onCharacteristicUpdated : mBleEventCallBacks is empty ")
            return
        }

        // Byte 0 identifies the button and byte 1 the action; both are read as unsigned 0..255.
        val characteristicValue: Int? = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        val characteristicValue1: Int? = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 1);

        Logger.debug(CLASS_NAME, "onCharacteristicUpdated : characteristicValue =  $characteristicValue , characteristicValue: $characteristicValue1       " )

        // The first callback alone decides whether any callback receives button events.
        if (!shouldHandleActions()) {
            Logger.debug(CLASS_NAME, "onCharacteristicUpdated : application is mute ")
            return
        }

        when (characteristicValue) {

            MULTIFUNCTION_BUTTON -> {

                when (characteristicValue1) {
                    SHORT_PRESS -> notifyPressPTT()
                    DOUBLE_SHORT_PRESS -> notifyPressSOS()
                    // A long press can arrive repeatedly while held; PTT is pressed only on the
                    // first one, since lastButtonAction is already LONG_PRESS for the repeats.
                    LONG_PRESS -> if (lastButtonAction != LONG_PRESS) {
                        notifyPressPTT()
                    }
                    RELEASE -> notifyReleasePTT()
                }

                // getIntValue returns null when the value is shorter than two bytes, so a one-byte
                // notification leaves the previous action in place.
                if (characteristicValue1 != null) {
                    lastButtonAction = characteristicValue1
                }
            }
        }
    }

    override fun writeCharacteristic(characteristicValue: Int) {

        // Negative values are dropped; toByte keeps only the low 8 bits, so 256 is written as 0.
        if (characteristicValue >= 0) {
            Logger.debug(CLASS_NAME, "writeCharacteristic : characteristicValue = $characteristicValue")
            BleManager.getInstance().writeCharacteristic(SERVICE_UUID, CONFIG_STATE_UUID, byteArrayOf(characteristicValue.toByte()));

        }

    }
}
