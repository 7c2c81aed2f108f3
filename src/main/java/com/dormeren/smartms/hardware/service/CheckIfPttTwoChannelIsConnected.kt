/*
 * Reads the groupId stored under the PTT2 preference key, checks that a group call for it is
 * active, and then has the connected TPL BLE device show that channel's name.
 * checkIfPttTwoChannelIsConnected runs its lookups on Dispatchers.Default and hands off to
 * writeChannelName. writeChannelName launches its own coroutine in the application scope, so the
 * device write can finish after the suspend function has returned.
 */
package com.dormeren.smartms.hardware.service

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.device.TPL
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.STWBLEManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.LogHelper
import preferences.PreferenceHelper

object TPLDeviceManager {

    /**
     * verify if the channel configured for PTT2 is connected and, if so,
     * write its channel name (or its groupId when it has none) to the connected TPL device
     * */
    internal suspend fun checkIfPttTwoChannelIsConnected(context: Context) {
        withContext(Dispatchers.Default) {
            // With no stored PTT2 channel, nothing is logged or written.
            val groupId = PreferenceHelper.getPreferences(context).getString(
                "settingPttTwoChannel",
                null
            ) ?: return@withContext

            // Active group calls are keyed as "group:" plus the groupId, so groupId 42 is looked
            // up as "group:42".
            if (STWCallManager.getInstance().getCallWithID("group:$groupId") == null) {
                LogHelper.logValue(
                    "channel configured for PTT2 is NOT connected : groupId = ",
                    groupId,
                    STWLoggerHelper.LOGGER,
                    Pair.create("TPLDeviceManager", "checkIfPttTwoChannelIsConnected"),
                    "HARDWARE_TPL"
                )
                return@withContext
            }

            LogHelper.logValue(
                "channel configured for PTT2 is connected : groupId = ",
                groupId,
                STWLoggerHelper.LOGGER,
                Pair.create("TPLDeviceManager", "checkIfPttTwoChannelIsConnected"),
                "HARDWARE_TPL"
            )

            writeChannelName(context, groupId)
        }
    }

    /**
     * This public entry does nothing, and logs nothing, unless the connected BLE handler is a TPL,
     * and it returns before the launched write runs.
     */
    fun writeChannelName(context: Context, groupId: String) {
        (STWBLEManager.getInstance().connectedBleDeviceHandler as? TPL)?.let { tpl ->
            MainApplication.mMainApplicationCoroutineScope.launch(Dispatchers.Default) {
                // An unknown groupId ends the coroutine without logging or writing anything.
                val voipGroup = STWCallApi.getVoipChannelByGroupId(context, groupId) ?: return@launch
                val write = voipGroup.channelDisplayName ?: groupId

                LogHelper.logValue(
                    "connected BLE device is TPL : write channel name = ",
                    write,
                    STWLoggerHelper.LOGGER,
                    Pair.create("TPLDeviceManager", "writeChannelName"),
                    "HARDWARE_TPL"
                )
                tpl.writeChannelName(write)
            }
        }
    }
}
