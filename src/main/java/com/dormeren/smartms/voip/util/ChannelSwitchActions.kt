package com.dormeren.smartms.voip.util

import android.content.Context
import android.util.Pair
import app.util.VoipCallUtil
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.network.voip.STWPTTCall
import com.dormeren.smartms.ui.view.ConfirmationCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Connecting to and leaving a channel from its on/off switch. The switch waits on the callback:
 * false puts it back. The channel list (VoipChannelListViewModel) and the Java channel screens
 * (VoipChannelView, ChannelItemView rows) go through these.
 */
object ChannelSwitchActions {
    private const val CLASS_NAME = "VoipChannelViewModel"
    private const val LOG_MODULE = "VOIP|VOIP_Channel"

    /** Connects to the channel; a failure is also reported to the user as a failed VoIP launch. */
    suspend fun connectToChannel(context: Context, channelSessionId: String, isVisitorChannel: Boolean, toggleCallBack: ConfirmationCallback) {
        val result = STWCallApi.connectToChannel(context, channelSessionId.toLong(), isVisitorChannel)
        STWLoggerHelper.LOGGER.i(Pair.create(CLASS_NAME, "connectToChannel"), LOG_MODULE, " result =  $result")
        toggleCallBack.onConfirmed(result is ApiResult.Success<*>)
        if (result is ApiResult.Error<*>) {
            result.error?.code?.let { VoipCallUtil.handleLaunchVoIPCallFailed(it, context) }
        }
    }

    /** [connectToChannel] for callers without a coroutine scope (Java views): runs on the main thread. */
    @JvmStatic
    fun joinChannel(context: Context, channelSessionId: String, isVisitorChannel: Boolean, toggleCallBack: ConfirmationCallback) {
        MainApplication.mMainApplicationCoroutineScope.launch(Dispatchers.Main) {
            connectToChannel(context, channelSessionId, isVisitorChannel, toggleCallBack)
        }
    }

    /** An emergency channel is not left from its switch: the switch goes back on. */
    @JvmStatic
    fun leaveChannel(context: Context, channelSessionId: String, callBack: ConfirmationCallback) {
        val call = STWCallApi.getCallWithId("group:$channelSessionId")
        if (call is STWPTTCall && call.isEmergencyCall) {
            callBack.onConfirmed(false)
            return
        }
        call?.let { STWCallApi.stopCall(context, it) }
        callBack.onConfirmed(true)
    }
}
