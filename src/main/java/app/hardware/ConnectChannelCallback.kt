/*
 * Handles the result of a channel connect request. On success the returned call becomes
 * STWCallManager's active call, its local ID goes to SiyataDeviceHandler.activeChannelId, and
 * isConnecting is cleared. Every error also clears isConnecting. Code 14 additionally shows a
 * connected message on the Siyata LED display and adopts the existing group call, while other
 * codes are only logged.
 */
package app.hardware

import android.util.Pair
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.call.CallError
import com.dormeren.smartms.lib.core.api.call.CompletionCallback
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.STWVoipChannel
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.lib.hardware.api.devices.siyata.SiyataLedManagerApi

/**
 * mChannelPosition selects the channel whose text is drawn on the LED; currGroupId forms the call
 * ID that is looked up on code 14.
 */
class ConnectChannelCallback(private val mChannelPosition: Int, private val currGroupId: Long) :
    CompletionCallback {
    override fun onCompletion(vCall: STWVCall) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("SiyataDeviceHandler", "connectToChannelWithPosition"),
            "HARDWARE",
            "channel is connected and become active"
        )
        SiyataDeviceHandler.activeChannelId = vCall.localID
        STWCallManager.getInstance().activeCall = vCall
        SiyataDeviceHandler.isConnecting = false
    }

    override fun onError(error: CallError) {
        // Code 14 is the case logged as the channel already being connected, so the existing call
        // is reused instead of being treated as a failure.
        if (error.code == 14) {
           STWLoggerHelper.LOGGER.d(Pair.create("SiyataDeviceHandler", "connectToChannelWithPosition"),
               "HARDWARE","channel was already connected")
            SiyataLedManagerApi.drawMsgText((SiyataDeviceHandler.positionAndChannelMap[mChannelPosition] as STWVoipChannel?)?.channelSessionId?.toString(),
                (SiyataDeviceHandler.positionAndChannelMap[mChannelPosition] as STWVoipChannel?)?.channelDisplayName, MainApplication.context
                    .getString(R.string.public_notification_connected), false)
            // Example: currGroupId 42 looks up "group:42"; if no such call exists, the active
            // channel and active call are left unchanged.
            val call = STWCallApi.getCallWithId("group:$currGroupId")
            if (call != null) {
                SiyataDeviceHandler.activeChannelId = call.localID
                STWCallManager.getInstance().activeCall = call
            }
            SiyataDeviceHandler.isConnecting = false

        } else {
            STWLoggerHelper.LOGGER.w(
                Pair.create("SiyataDeviceHandler", "connectToChannelWithPosition"),
                "HARDWARE", "connect to channel failed with error code " +
                        error.code + " - message : " + error.message
            )
        }
        SiyataDeviceHandler.isConnecting = false
    }
}
