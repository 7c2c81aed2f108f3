/*
 * Handles a result delivered to the live-call screen, with the branch fixed by caseIndex at
 * construction. Case 0 takes a session id and replaces this screen with the conference call
 * screen. Every other case reads a transfer target from an Intent's extras, logs it and starts a
 * transfer in the background.
 */
package app.livecall

import android.content.Intent
import voip.viewmodel.TransferCallCoroutine
import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.ui.activity.ConferenceCallActivity
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import android.util.Pair
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class CallResultLambda(
    private val caseIndex: Int,
    private val activity: BaseLiveCallActivity,
) : (Any?) -> Unit {
    override fun invoke(args: Any?) {
        when (caseIndex) {
            0 ->
                with(activity) {
                    // A non-String argument makes this cast throw.
                    val sessionId = args as String
                    val intent = Intent(this, ConferenceCallActivity::class.java).apply {
                        putExtra("call_id", sessionId)
                        // Assigning flags overwrites any earlier flags, so this must come before
                        // addFlags or CLEAR_TOP would be lost.
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    }
                    startActivity(intent)
                    finish()
                }

            else ->
                with(activity) {
                    // A null Intent, or one with no extras, gives null here, and nothing happens.
                    val extras = (args as Intent?)?.extras
                    if (extras != null) {
                        val phoneNumber = extras.getString("transfer_to_phone_number_result_extra")
                        val fqdn = extras.getString("transfer_to_fqdn_result_extra")
                        val isTransferToExternal =
                            extras.getBoolean("transfer_to_external_result_extra", false)
                        STWLoggerHelper.LOGGER.i(
                            Pair("BaseLiveCallActivity", "selectContactToTransferCall"),
                            "VOIP",
                            "select contact to transfer result : phoneNumber = $phoneNumber" +
                                " - isTransferToExternal = $isTransferToExternal",
                        )
                        // The target is logged even without a phone number, but only a present
                        // phone number starts the transfer; fqdn may still be null.
                        if (phoneNumber != null) {
                            // The transfer runs on Dispatchers.IO in viewModelScope, off the main
                            // thread, and is cancelled if the view model is cleared.
                            viewModel.viewModelScope.launch(
                                Dispatchers.IO,
                                block = { TransferCallCoroutine(
                                    viewModel,
                                    activity,
                                    isTransferToExternal,
                                    phoneNumber,
                                    fqdn,
                                ).run() },
                            )
                        }
                    }
                }
        }
    }
}
