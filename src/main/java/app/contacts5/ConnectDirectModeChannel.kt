/*
 * Joins a direct-mode channel and acts on the outcome. The confirmation callback first learns
 * whether the join worked. A success then opens the channel call screen, and an error shows a
 * message.
 */
package app.contacts5

import android.content.Context
import android.util.Pair
import android.widget.Toast
import app.util.VoipCallUtil
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.ui.view.ConfirmationCallback

internal suspend fun connectDirectModeChannel(
    context: Context,
    channelId: String,
    confirmationCallback: ConfirmationCallback,
) {
    // The channel ID must be a decimal number, or toLong throws NumberFormatException before any
    // request is made.
    val result = STWCallApi.connectToDirectModeChannel(context, channelId.toLong())
    STWLoggerHelper.LOGGER.i(
        Pair.create("ContactDetailViewModel", "connectDMChannel"),
        "VOIP|VOIP_Channel",
        " result =  $result",
    )
    // This runs before any toast or screen change, and it gets false for every error.
    confirmationCallback.onConfirmed(result is ApiResult.Success)
    when (result) {
        is ApiResult.Error -> {
            val apiError = result.error
            // An error that carries no details shows nothing to the user.
            if (apiError != null) {
                val code: Int = apiError.code
                // Code 38 gets its own fixed toast, and every other code goes to the shared
                // call-failure handling.
                if (code == 38) {
                    Toast.makeText(
                        context,
                        context.getString(R.string.impossible_to_start_call),
                        Toast.LENGTH_LONG,
                    ).show()
                } else {
                    VoipCallUtil.handleLaunchVoIPCallFailed(code, context)
                }
            }
        }

        is ApiResult.Success -> VoipCallUtil.startDMChannelCallActivity(context, channelId)
    }
}
