/*
 * Transfers the active one-to-one call to the given identifier. It stops when no call is active or
 * the session is on hold. It reads the anonymous call-out preference only when the feature flag
 * allows it, then makes an internal or external transfer and logs the ApiResult.
 */
package voip.viewmodel

import android.content.Context
import android.util.Pair
import androidx.lifecycle.viewModelScope
import preferences.PreferenceHelper
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle

class TransferCallCoroutine(
    val viewModel: BaseVoipOneToOneViewModel,
    val appContext: Context,
    val isInternalContact: Boolean,
    val identifier: String,
    val fqdn: String
) {

    suspend fun run() {
        val call = viewModel.getActiveCall() ?: return

        if (call.isSessionOnHold) {
            STWLoggerHelper.LOGGER.w(
                Pair.create("BaseVoipOneToOneViewModel", "transferCall"), "VOIP",
                "cannot Transfer call to this number: session is null "
            )
            return
        }


        // The flow's value is read once at this point, so a later change of the flag does not
        // affect this transfer. The subscription's disposable is registered on the view model.
        val featureAllowed = STWCallApi.getAllowedFeaturesAsFlow(
            "call.out.voip.feature.allowed",
            viewModel.viewModelScope,
            { viewModel.addDisposable(it) }
        ).value

        // This stays false when the feature is not allowed, so the transfer then never requests
        // anonymity, whatever the preference holds.
        var currentAnonymousCallOutSetting = false

        if (featureAllowed) {
            currentAnonymousCallOutSetting =
                PreferenceHelper.getPreferences(appContext).getBoolean(
                    "setting_anonymous_call_out",
                    false
                )
            STWLoggerHelper.LOGGER.d(
                Pair.create("BaseVoipOneToOneViewModel", "transferCall"), "VOIP",
                "currentAnonymousCallOutSetting : $currentAnonymousCallOutSetting"
            )
        }


        // An external contact, or any contact when smart routing is on, goes through transferCall
        // with its fqdn. Only an internal contact with smart routing off goes to
        // transferCallToExternal, with a null fqdn.
        val result = if (!isInternalContact || STWCallApi.isSmartRoutingEnabled(appContext)) {
            STWLoggerHelper.LOGGER.i(
                Pair.create("BaseVoipOneToOneViewModel", "transferCall"),
                "VOIP",
                "Call is transferred to an internal contact"
            )

            STWCallApi.transferCall(
                appContext,
                call,
                STWRecipientSingle(identifier, fqdn),
                currentAnonymousCallOutSetting
            )
        } else {
            STWLoggerHelper.LOGGER.i(
                Pair.create("BaseVoipOneToOneViewModel", "transferCall"),
                "VOIP",
                "Call is transferred to an external phone number"
            )
            STWCallApi.transferCallToExternal(
                appContext,
                call,
                STWRecipientSingle(identifier, null),
                currentAnonymousCallOutSetting
            )
        }

        // The outcome is only logged and nothing is returned. An Error whose error is null logs
        // nothing.
        when (result) {
            is ApiResult.Success<*> -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("BaseVoipOneToOneViewModel", "transferCall"), "VOIP",
                    "success to transfer call"
                )
            }
            is ApiResult.Error -> {
                result.error?.let {
                    STWLoggerHelper.LOGGER.d(
                        Pair.create("BaseVoipOneToOneViewModel", "transferCall"), "VOIP",
                        "failed to transfer call : ${it.message}"
                    )
                }
            }
        }


    }
}
