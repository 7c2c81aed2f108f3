/*
 * Checks whether the PTT2 channel saved in preferences matches a live call. If it does and a BLE
 * device handler is present, writes the channel name to that device in the background. Nothing
 * happens when no channel is stored, and a stored channel without a call is only logged.
 */
package app.emergency4

import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope
import android.content.Context
import android.util.Pair
import com.google.android.gms.internal.auth.BleAccessoryHandler
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.contract.BleDeviceHandler
import preferences.PreferenceHelper
import kotlinx.coroutines.Dispatchers

suspend fun checkPttTwoChannel(context: Context) {
    val ptt2 = PreferenceHelper.getPreferences(context).getString("settingPttTwoChannel", null)
    if (ptt2 != null) {
        // Calls are looked up by the stored id with a group: prefix; for example, a stored 42
        // becomes group:42.
        val call = STWCallApi.getCallWithId("group:" + ptt2)
        if (call != null) {
            STWLoggerHelper.LOGGER.d(Pair.create("TPLBleDeviceHandler", "checkIfPttTwoChannelIsConnected"), "HARDWARE_TPL_BLE", "channel configured for PTT2 is connected : groupId = " + ptt2)
            // The write is launched on the IO dispatcher in the application scope, so this
            // function returns without waiting for it. If no device handler exists, the connected
            // channel is only logged.
            BleAccessoryHandler.deviceHandler?.let { gattServer: BleDeviceHandler ->
                MainApplication.mMainApplicationCoroutineScope.launch(Dispatchers.IO) { TplChannelNameWriter(context, ptt2, gattServer).writeChannelName() }
            }
        } else {
            STWLoggerHelper.LOGGER.d(Pair.create("TPLBleDeviceHandler", "checkIfPttTwoChannelIsConnected"), "HARDWARE_TPL_BLE", "channel configured for PTT2 is NOT connected : groupId = " + ptt2)
        }
    }
}
