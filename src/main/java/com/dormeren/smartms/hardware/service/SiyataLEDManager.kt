/*
 * Drives the LED display of a Siyata SD7 push-to-talk device from the app's call state and voice
 * channel list. updateLedDisplay turns a call event number into a line of text drawn through
 * SiyataLedManagerApi, or clears the screen when there is no channel PTT call. registerOnSiyataSD7
 * hands SiyataLedManagerApi the current channel list plus two lambdas that take a channel ID and
 * disconnect or connect that channel. onChannelListUpdated later pushes a refreshed list. Both
 * lambdas launch their work on the application coroutine scope with Dispatchers.IO, so they return
 * before the call work finishes.
 */
package com.dormeren.smartms.hardware.service

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.Error
import com.dormeren.smartms.lib.core.api.call.CallError
import com.dormeren.smartms.lib.core.api.call.CompletionCallback
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.lib.hardware.api.devices.siyata.Channel
import com.dormeren.smartms.lib.hardware.api.devices.siyata.SiyataLedManagerApi
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.teamontherun.R
import app.util.DeviceCompatibility
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object SiyataLEDManager {


    @JvmStatic
    fun updateLedDisplay(context: Context, call: STWVCall?, state: Int, clearScreen: Boolean) {

        if (DeviceCompatibility.isToronto()) {

            // 4 is the PTT call type; only channel calls are shown on the LED display
            if (call == null || call.currentCallType != 4
                || !(call as STWPTTCall).isChannel) {
                // Clears with 0 no matter what clearScreen was, so stale text never stays on the
                // display once the active call is gone or is not a channel.
                SiyataLedManagerApi.clearScreen(0)
                STWLoggerHelper.LOGGER.w (Pair.create("SiyataLEDManager", ::updateLedDisplay.name), "APPLICATION", "Call is null or it is not a PTT call")
                return
            }

            STWLoggerHelper.LOGGER.w (Pair.create("SiyataLEDManager", ::updateLedDisplay.name), "APPLICATION", "Session id = ${call.sessionID} event = $state")
            // States 1 and 4 both draw the connected_status string. Any other value outside 0 to 4
            // only logs, and the display keeps what it showed before.
            when (state) {
                0 -> {
                    // For state 0 the text is the participant name that getCurrentParticipantName
                    // resolves from the first element of floorOwnerNameAndType.
                    SiyataLedManagerApi.drawMsgText(
                        null,
                        null,
                        call.getCurrentParticipantName(call.floorOwnerNameAndType.first),
                        clearScreen
                    )
                }
                1 -> {
                    SiyataLedManagerApi.drawMsgText(
                        null,
                        null,
                        context.getString(R.string.connected_status),
                        clearScreen
                    )
                }
                2 -> {
                    SiyataLedManagerApi.drawMsgText(
                        null,
                        null,
                        context.getString(R.string.siayat_sd_floor_granted),
                        clearScreen
                    )
                }
                3 -> {
                    SiyataLedManagerApi.drawMsgText(
                        null,
                        null,
                        context.getString(R.string.voip_channel_connecting),
                        clearScreen
                    )
                }
                4 -> {
                    SiyataLedManagerApi.drawMsgText(
                        null,
                        null,
                        context.getString(R.string.connected_status),
                        clearScreen
                    )
                }
                else -> STWLoggerHelper.LOGGER.w (Pair.create("SiyataLEDManager", ::updateLedDisplay.name), "APPLICATION" ,"Event is not supported")
            }

        } else {
            STWLoggerHelper.LOGGER.w (Pair.create("SiyataLEDManager", ::updateLedDisplay.name), "APPLICATION", "device is not a SIYATA SD7")
        }
    }

    /**
     * Builds the call ID by prefixing the channel ID, so channel 42 looks up "group:42". If no
     * call has that ID, nothing is stopped and nothing is logged.
     */
    private val disconnectChannelAction:(Long) -> Unit = { channelID ->
        MainApplication.mMainApplicationCoroutineScope.launch(Dispatchers.IO) {
        STWCallApi.getCallWithId("group:$channelID")?.let { STWCallApi.stopCall(MainApplication.context, it) }
    }}

    /**
     * Connects to the chosen channel, then feeds the ApiResult into a local CompletionCallback, so
     * success and failure go through the same handlers.
     */
    private val connectChannelAction: (Long) -> Unit = { channelID ->
        MainApplication.mMainApplicationCoroutineScope.launch(Dispatchers.IO) {
            val callback = object : CompletionCallback {
            override fun onCompletion(vCall: STWVCall) {
                        STWLoggerHelper.LOGGER.w (Pair.create("SiyataLEDManager", "onChannelSelectedForSD7") , "APPLICATION", "channel is connected and become active" )
                val currentActiveCall = STWCallManager.getInstance().activeCall
                // The new call becomes the active call only if the current active call is itself a
                // channel PTT call. When there is no active call, or it is some other type, the
                // active call stays as it is.
                if ((currentActiveCall != null) && (currentActiveCall.currentCallType == 4) && (currentActiveCall as STWPTTCall).isChannel) {
                    //current active call is channel call so we can change the active call
                    STWCallManager.getInstance().activeCall = vCall
                }
            }

            override fun onError(error: CallError) {
                val callError = error
                when (callError.code) {
                    // Error code 14 draws connected_status without clearing the screen. Every
                    // other code is only logged.
                    14 -> {
                        SiyataLedManagerApi.drawMsgText(
                            null,
                            null,
                            MainApplication.context.getString(R.string.connected_status),
                            false
                        )
                    }
                    else -> {
                        STWLoggerHelper.LOGGER.w (Pair.create("SiyataLEDManager", "onChannelSelectedForSD7") , "APPLICATION","Erroe code is not supported " + callError.code)
                    }
                }
            }

        }
            // The callback runs right away, inside the same IO coroutine. An error with no code is
            // mapped to 0, which reaches the logging branch in onError.
            when (val result = STWCallApi.connectToChannel(MainApplication.context, channelID, false)) {
                is ApiResult.Success -> callback.onCompletion(result.data)
                is ApiResult.Error -> callback.onError(CallError(result.error?.code ?: 0, result.error?.message))
            }
        }
    }

    /**
     * Runs on Dispatchers.Main, so getAllVoipChannels is also called on the main thread.
     */
    suspend fun onChannelListUpdated (context: Context) = withContext(Dispatchers.Main) {
        // As in registerOnSiyataSD7, channels without a session id are dropped from the list
        // passed to updateChannelsList.
        val channelList = STWCallApi.getAllVoipChannels(context, false, false, null)?.mapNotNull {
            // Each entry becomes a Channel built from its display name and its session ID as a
            // Long. For example, "Ops" with session ID 7 becomes Channel("Ops", 7).
            it?.channelSessionId?.let { id -> Channel( it.channelDisplayName, id.toLong()) }
        }

        withContext(Dispatchers.Main) {
            // Only a null result from getAllVoipChannels reaches the "Empty channel list" warning.
            // A list that is empty but not null is still sent to updateChannelsList.
            channelList?.let {
                SiyataLedManagerApi.updateChannelsList(
                    it.toList()
                )
            } ?: STWLoggerHelper.LOGGER.w(Pair.create("SiyataLEDManager", "onChannelListUpdated") , "APPLICATION", "Empty channel list")
        }

    }

    suspend fun registerOnSiyataSD7 (context: Context) = withContext(Dispatchers.Main) {
        val channelList = STWCallApi.getAllVoipChannels(context, false, false, null)?.mapNotNull {
            it?.channelSessionId?.let { id -> Channel(it.channelDisplayName, id.toLong()) }
        }

        withContext(Dispatchers.Main) {
            channelList?.let {
                // The list is built the same way as in onChannelListUpdated. Every registration
                // passes the same two lambda instances held in this object.
                SiyataLedManagerApi.registerToSiyataSD7Event(context,
                    it ,disconnectChannelAction,
                    connectChannelAction)
            } ?: STWLoggerHelper.LOGGER.w(Pair.create("SiyataLEDManager", "onChannelListUpdated") , "APPLICATION","Empty channel list")
        }

    }
}
