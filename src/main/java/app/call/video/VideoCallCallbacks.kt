/*
 * Handles three kinds of call-screen events in one function object, and type picks the kind. Type
 * 0 makes the quality icon clickable and sets the wide preview as the current call's preview
 * display. Type 1 applies a remote zoom. Any other value reads a transfer-target result intent and
 * starts a call transfer. Each branch casts the argument to the type it expects, so an argument of
 * the wrong type throws.
 */
package app.call.video

import android.content.Intent
import android.util.Pair
import androidx.lifecycle.viewModelScope
import app.callstate.Calling
import app.camera.ui.CallbackClickListener
import com.dormeren.smartms.call.features.videocall.view.VoIPVideoCallView
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.network.voip.STWFreeCall
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import voip.viewmodel.TransferCallCoroutine

class VideoCallCallbacks(private val context: BaseVideoCallActivity, private val type: Int) : Function1<Any?, Unit> { override fun invoke(i: Any?) { when (type) {
    // The cast throws unless the argument is a Calling state.
    0 -> { i as Calling
        with((context.getBaseVoipView() as VoIPVideoCallView).binding) {
            qualityIcon.isClickable = true
            qualityIcon.setOnClickListener(
                CallbackClickListener(
                    context.getBaseVoipView() as VoIPVideoCallView,
                    5
                )
            )
        }
        val widePreview = (context.getBaseVoipView() as VoIPVideoCallView).widePreview
        (context.videoCallViewModel.config.currentCall as STWFreeCall?)?.setPreviewDisplay(widePreview); return
    }
    // The integer is divided by 100.0 before it is passed on, so 150 becomes a factor of 1.5.
    // Nothing happens when there is no current call.
    1 -> { val iValue = i as Int
            (context.videoCallViewModel.config.currentCall as STWFreeCall?)?.remoteZoom(
                ((iValue / 100.0)),
                null,
                null
            ); return
    }
    else -> { val extras = (i as Intent?)?.extras
            // A null intent, or one without extras, ends here without logging anything.
            if (extras != null) {
                val phoneNumber = extras.getString("transfer_to_phone_number_result_extra")
                val fqdn = extras.getString("transfer_to_fqdn_result_extra")
                val isTransferToExternal = extras.getBoolean(
                    "transfer_to_external_result_extra",
                    false
                )
                STWLoggerHelper.LOGGER.i(
                    Pair("BaseVideoCallActivity", "selectContactToTransferCall"),
                    "VIDEO_CALL",
                    "select contact to transfer result : phoneNumber = " + phoneNumber + " - isTransferToExternal = " + isTransferToExternal
                )
                // A transfer starts only when a phone number came back. fqdn may still be null and
                // is passed on as it is.
                if (phoneNumber != null) {
                    val viewModel = context.videoCallViewModel
                    // The transfer runs on the IO dispatcher in the view model's scope, off the
                    // main thread, and it is cancelled when that scope is cancelled.
                    viewModel.viewModelScope.launch(
                        Dispatchers.IO,
                        block = { TransferCallCoroutine(
                            viewModel,
                            context,
                            isTransferToExternal,
                            phoneNumber,
                            fqdn
                        ).run() })
                }
            }
    }
}
}}
