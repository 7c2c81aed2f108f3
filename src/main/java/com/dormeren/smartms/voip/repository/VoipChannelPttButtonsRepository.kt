/*
 * Keeps two observable channel ids, one per PTT button, in step with the stored preferences and
 * the BLE accessory state. Callers share one instance obtained from getInstance. Its flows start
 * with the stored values whether or not an accessory is connected. Connection changes reach the
 * flows only after registerBleAccessoryStatusChangedListener has been called, and onCleared
 * detaches the listener again. Both the status callback and setPrefValue use
 * isBLEAccessoryConnected to choose between the stored ids and empty strings.
 */
package com.dormeren.smartms.voip.repository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import android.bluetooth.BluetoothDevice
import android.util.Pair

import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.IBluetoothLEConnectionStatusChanged
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.STWBLEManager
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.contract.BleDeviceHandler
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.device.TPL

import preferences.PreferenceHelper

/**
 * Exposes the channel ids assigned to the 2 PTT buttons.
 * The ids are read from SharedPreferences and reset to empty while no Aina or TPL BLE accessory is connected.
 */
class VoipChannelPttButtonsRepository {

    /**
     * This must stay declared before the flows below, because their initializers call getPrefValue
     * and properties are initialized in declaration order.
     */
    private val mainSharedPreferences: PreferenceHelper =
        PreferenceHelper.getInstance(MainApplication.context)

    private val _pttOneChannelId: MutableStateFlow<String> = MutableStateFlow(getPrefValue("settingPttOneChannel"))
    private val _pttTwoChannelId: MutableStateFlow<String> = MutableStateFlow(getPrefValue("settingPttTwoChannel"))

    /**
     * These are read-only views, so only this class can change the values.
     */
    val pttOneChannelId: StateFlow<String> = _pttOneChannelId.asStateFlow()
    val pttTwoChannelId: StateFlow<String> = _pttTwoChannelId.asStateFlow()

    private val bluetoothLEConnectionStatusChanged: IBluetoothLEConnectionStatusChanged =
        object : IBluetoothLEConnectionStatusChanged {
            override fun onConnectionStatusChanged(connectionStatus: Int) {
                STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "bluetoothLEConnectionStatusChanged"),
                    TAG,
                    "connectionStatus = $connectionStatus"
                )
                // Only status 2 can restore the stored ids, and only if an Aina or TPL accessory
                // is connected at that moment; every other status empties both ids.
                if (connectionStatus == 2) {
                    if(isBLEAccessoryConnected()) {
                        _pttOneChannelId.value = getPrefValue("settingPttOneChannel")
                        _pttTwoChannelId.value = getPrefValue("settingPttTwoChannel")
                    } else {
                        _pttOneChannelId.value = ""
                        _pttTwoChannelId.value = ""
                    }
                } else {
                    _pttOneChannelId.value = ""
                    _pttTwoChannelId.value = ""
                }

            }

            override fun onBLEConnectionSuccess(bleBluetoothDevice: BluetoothDevice?) {
                STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "bluetoothLEConnectionStatusChanged"),
                    TAG,
                    "onBLEConnectionSuccess"
                )
            }

            override fun notifyBLEDisconnected() {
                STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "bluetoothLEConnectionStatusChanged"),
                    TAG,
                    "notifyBLEDisconnected"
                )
            }

            override fun onBLEConnectionStopped() {
                STWLoggerHelper.LOGGER.w(Pair.create(CLASS_NAME, "bluetoothLEConnectionStatusChanged"),
                    TAG,
                    "onBLEConnectionStopped"
                )
            }
        }

    /**
     * A missing key and a null result both come back as an empty string, so the flows never hold
     * null.
     */
    private fun getPrefValue(key: String) = mainSharedPreferences.getString(key, "") ?: ""

    /**
     * Returns true only when a handler exists and either the Aina flag is set or the handler is a
     * TPL; a connected handler of any other type with no Aina gives false.
     */
    fun isBLEAccessoryConnected(): Boolean {
        val connectedBleDeviceHandler: BleDeviceHandler? =
            STWBLEManager.getInstance().connectedBleDeviceHandler
        return (connectedBleDeviceHandler != null
                && (STWBLEManager.getInstance().isAinaDeviceConnected
                || connectedBleDeviceHandler is TPL))
    }

    /**
     * After this call, connection changes no longer update the flows.
     */
    fun onCleared() {
        STWLoggerHelper.LOGGER.i(Pair.create(CLASS_NAME, "onCleared"), TAG,
            "onCleared is called unregister the ble status listener"
        )
        STWBLEManager.getInstance()
            .unregisterBluetoothLEStatusChanged(bluetoothLEConnectionStatusChanged)
    }

    /**
     * Registration is not done in the constructor, so the flows stay at their initial values until
     * this is called.
     */
    fun registerBleAccessoryStatusChangedListener() {
        STWLoggerHelper.LOGGER.i(Pair.create(CLASS_NAME, "registerBleAccessoryStatusChangedListener"),
            TAG,
            "register the BluetoothConnexionStatusChanged listener"
        )
        STWBLEManager.getInstance()
            .registerBluetoothConnexionStatusChanged(bluetoothLEConnectionStatusChanged)
    }

    /**
     * The value is always saved first. Only "settingPttOneChannel" updates the first id; any other
     * key, for example "settingPttTwoChannel" or "foo", publishes that key's stored value as the
     * second id.
     */
    fun setPrefValue(key: String, newValue: String?) {
        mainSharedPreferences.putString(key, newValue)
        if(isBLEAccessoryConnected()) {

            STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "setPrefValue"), "VOIP|VOIP_Channel",
                "BLEAccessory is connected and is aina device or TPL"
            )
            if (key.equals("settingPttOneChannel")) {
                _pttOneChannelId.value = getPrefValue(key)
                _pttTwoChannelId.value = (_pttTwoChannelId.value)
            } else {
                _pttTwoChannelId.value = getPrefValue(key)
                _pttOneChannelId.value = (_pttOneChannelId.value)
            }
        } else {
            STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "setPrefValue"), "VOIP|VOIP_Channel",
                "BLEAccessory is disconnected or is not aina device or TPL"
            )
            // The saved value is kept in preferences and is published again the next time status 2
            // arrives with an accessory connected.
            _pttOneChannelId.value = ""
            _pttTwoChannelId.value = ""
        }

    }


    companion object {

        @Volatile
        private var instance: VoipChannelPttButtonsRepository? = null

        private const val CLASS_NAME: String = "VoipChannelPttButtonsRepository"

        private const val TAG: String = "VOIP"

        /**
         * Double-checked locking: the field is checked again inside the lock, so two threads
         * racing on the first call still create only one instance.
         */
        fun getInstance() =
            instance ?: synchronized(this) {
                instance ?: VoipChannelPttButtonsRepository().also { instance = it }
            }
    }

}
