/*
 * Connects to a direct-mode channel for the given session and logs the result. It then reports
 * success to a confirmation callback and shows feedback for errors.
 */
package com.dormeren.smartms.voip.viewmodel

import com.dormeren.smartms.R

import android.content.Context
import android.util.Pair
import android.widget.Toast
import app.util.VoipCallUtil
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.ui.view.ConfirmationCallback

class ConnectToChannelBlock(
    private val context: Context,
    private val sessionId: String,
    private val toggleCallBack: ConfirmationCallback
) {

    /**
     * sessionId must be numeric text, because toLong throws NumberFormatException otherwise, and
     * that exception escapes this call.
     */
    suspend operator fun invoke() {
        val apiResult = STWCallApi.connectToDirectModeChannel(context, sessionId.toLong())
        STWLoggerHelper.LOGGER.i(
            Pair.create("VoipChannelViewModel", "connectToChannel"),
            "VOIP|VOIP_Channel",
            " result =  $apiResult"
        )

        // This runs before the error branches and passes true only for Success, so the callback
        // hears every outcome.
        toggleCallBack.onConfirmed(apiResult is ApiResult.Success<*>)

        when (apiResult) {
            is ApiResult.Success -> {}
            is ApiResult.Error -> apiResult.error?.code?.run {
                when (this) {
                    // Code 38 shows a long toast with the maximum-activated-channels message
                    // instead of the generic launch-failure handling.
                    38 -> {
                        Toast.makeText(
                            context,
                            context.getString(R.string.t_The_maximum_number_of_activated_channels_is_reached_),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    else -> {
                        VoipCallUtil.handleLaunchVoIPCallFailed(this, context)
                    }
                }
            }
            else -> {}
        }
    }
}
