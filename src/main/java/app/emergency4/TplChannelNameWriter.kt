/*
 * Looks up the voice channel for a group and writes its name to the connected TPL device through
 * the BLE handler, logging the name it writes.
 */
package app.emergency4

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.contract.BleDeviceHandler
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.device.TPL

class TplChannelNameWriter(
    private val context: Context,
    private val groupId : String,
    private val handler: BleDeviceHandler
) {

    suspend fun writeChannelName(){
        // groupId is only the fallback for a found channel whose channelDisplayName is null; when
        // no channel is found, nothing is written.
        var currentChannelName: String = groupId
        STWCallApi.getVoipChannelByGroupId(context, groupId)?.let {currentChannel ->
            currentChannelName = currentChannel.channelDisplayName ?: currentChannelName
            STWLoggerHelper.LOGGER.d(
                Pair.create("TPLBleDeviceHandler", "writeChannelName"), "HARDWARE_TPL_BLE", "connected BLE device is TPL : write channel name = $currentChannelName"
            )
            (handler as TPL).writeChannelName(currentChannelName)
        }
    }
}
